/*
 * A JSON task that holds an app-trait callback and accepts every object it is asked to parse,
 * logging one message each time.
 */
package device.identity2;

import android.content.Context;

import org.json.JSONObject;

import device.identity2.AppTraitCallback;
import sdk.Logger;

final class AppTraitTask extends JsonTask {

    public final AppTraitCallback callback;

    public AppTraitTask(Context context, AppTraitCallback appTraitCallback) {
        super(true, false);
        this.callback = appTraitCallback;
    }

    @Override
    public final boolean parse(JSONObject jSONObject) {
        // getClass() on a null callback throws NullPointerException, so parse fails before logging
        // when no callback was given.
        callback.getClass();
        Logger.log("IAppTraitCallback = null");
        return true;
    }
}
