package app.display;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 请求体字段编码：ApiClient 把 data（业务参数 JSON）和 copies_data（controller / api_name /
 * request 的 JSON）各自编码成一个字符串放进请求体，后端按同样方式解码。
 */
public final class NetworkRequester {

    private NetworkRequester() {
    }

    /**
     * JSON 文本按 UTF-8 取字节后做标准 Base64（不换行）。null 当作空串。
     * 例如 {"a":1} 编码为 eyJhIjoxfQ==。
     */
    public static String encode(String json) {
        byte[] bytes = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
