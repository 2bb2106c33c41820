/*
 * Base for tasks that parse a JSON object; two flags are fixed by the constructor and the result
 * hook does nothing by default.
 */
package device.identity2;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonTask {

    public boolean valid;
    public boolean sysEnabled;
    public boolean cacheEnabled;

    public JsonTask(boolean doesDeviceChange, boolean useDeviceIdCache) {
        this.sysEnabled = doesDeviceChange;
        this.cacheEnabled = useDeviceIdCache;
    }

    public void onResult(JSONObject deviceIdResult) {
    }

    public abstract boolean parse(JSONObject jSONObject) throws JSONException;

    /**
     * Leaves all three flags false.
     */
    public JsonTask() {
    }
}
