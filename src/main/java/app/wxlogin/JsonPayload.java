/*
 * An empty subclass of fastjson's JSONObject that adds no behavior of its own.
 */
package app.wxlogin;

import com.alibaba.fastjson.JSONObject;

public final class JsonPayload extends JSONObject {
}
