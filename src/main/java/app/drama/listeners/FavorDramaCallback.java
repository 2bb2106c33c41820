package app.drama.listeners;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.core.modules.ModuleCallback;
import com.elsavel.drama.ui.DramaPlayerActivity;

/**
 * DJX 收藏结果：成功保持新状态；失败时回退到点击前的收藏状态并刷新按钮。
 */
public final class FavorDramaCallback implements ModuleCallback {
    public final DramaPlayerActivity activity;
    public final boolean previousFavor;

    public FavorDramaCallback(DramaPlayerActivity activity, boolean previousFavor) {
        this.activity = activity;
        this.previousFavor = previousFavor;
    }

    @Override
    public void invoke(JSONObject data) {
        // type 0 is success; a null result or any other type counts as a failure
        if ((data == null ? -1 : data.getIntValue("type")) == 0) return;
        Log.e("####", "DJX播放器 收藏失败，回退 isFavor=" + previousFavor);
        DramaPlayerActivity a = activity;
        a.favorite = previousFavor;
        a.ourFollowed = previousFavor;
        a.djxDrama.put("isFavor", previousFavor);
        a.runOnUiThread(new DramaPlayerTask(a, 6));
    }
}
