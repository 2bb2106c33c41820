package flow;

import android.util.Log;

import com.elsavel.drama.core.event.Bus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * 首页金币广告流程的状态：流程开始时调用方置 active = true（并发 adFlowStart），
 * 结束时走 finish()/reset()，这里发 adFlowFinish，让金币透明页关闭、各播放页恢复播放。
 */
public final class FlowState {
    private FlowState() {
    }

    /** 流程进行中（广告或金币弹窗还没结束）。 */
    public static volatile boolean active;
    /** 上一次流程是否正常走完。 */
    public static volatile boolean completed;

    public static boolean isActive() {
        return active;
    }

    /** 流程走完：清掉进行中标记并通知结束。 */
    public static void finish() {
        end(true);
    }

    /** 流程中途放弃（未拿到奖励就关了广告）：同样结束，但不算走完。 */
    public static void reset() {
        end(false);
    }

    private static void end(boolean done) {
        boolean wasActive = active;
        active = false;
        completed = done;
        if (wasActive) {
            Log.e("####", "金币流程结束 completed=" + done);
            Bus.post("adFlowFinish", null);
        }
    }

    /** gzip 压缩一段文本（UTF-8）；text 为 null 时返回 null。 */
    public static byte[] encode(String text) {
        if (text == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }
}
