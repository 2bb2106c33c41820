package logging;

import org.json.JSONObject;

/** 日志上报的头信息：应用 ID 与 header 内容。 */
public class HeaderInfo {
    private final String appId;
    private final JSONObject header;

    public HeaderInfo(String appId, JSONObject header) {
        this.appId = appId;
        this.header = header;
    }

    public String getAppId() {
        return appId;
    }

    public JSONObject getHeader() {
        return header;
    }
}
