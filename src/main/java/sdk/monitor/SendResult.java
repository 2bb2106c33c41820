/*
 * Outcome of a log upload: an int code and a JSON object.
 */
package sdk.monitor;

import org.json.JSONObject;

public final class SendResult {
    public int code;
    public JSONObject json;
}
