package logging;

import java.util.HashSet;
import java.util.Set;

/**
 * 日志发送状态（AppLogUtils.sendLogAndUpdateConfig）：发送配置，以及服务端回复里的退避、
 * 频率、事件间隔和屏蔽事件名单。
 */
public class LogSendState {
    public final Config config;
    public int backoffRatio;
    public int maxRequestFrequency = 27;
    public long backoffWindowStartTime;
    public int backoffWindowSendCount;
    public long eventIntervalFromLogResp;
    public final Set<String> blockSetV1 = new HashSet<>();
    public final Set<String> blockSetV3 = new HashSet<>();

    public LogSendState(Config config) {
        this.config = config;
    }

    /** 发送配置 */
    public static class Config {
        private final String token;
        private final String aid;
        private final boolean congestionControlEnable;

        public Config(String token, String aid, boolean congestionControlEnable) {
            this.token = token;
            this.aid = aid;
            this.congestionControlEnable = congestionControlEnable;
        }

        public String getToken() {
            return token;
        }

        public String getAid() {
            return aid;
        }

        /** 开启时，服务端 5xx（拥塞）即停止向其余地址发送 */
        public boolean isCongestionControlEnable() {
            return congestionControlEnable;
        }
    }
}
