/*
 * JsonTask whose parse step reads the app key from the application's manifest meta-data and puts
 * it into the outgoing JSON under "appkey". The context field must be assigned before parse runs.
 * parse returns true even when the package lookup fails or there is no meta-data, and in those
 * cases json is left unchanged.
 */
package device.identity2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class NetResponse extends JsonTask {
    public Context context;

    public NetResponse(boolean first, boolean second) {

        super(first, second);
    }

    @Override
    public final boolean parse(JSONObject json) throws JSONException {
        // get appkey
        Context context = this.context;
        ApplicationInfo info;
        String packageName = context.getPackageName();
        try {
            info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle userData = info.metaData;
            if (userData != null) {
                String appkey = userData.getString("UMENG_APPKEY");
                json.put("appkey", appkey);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
}
