/*
 * Receives a location result from the Baidu location SDK and turns it into a JSON object. A
 * success carries code 1 and the location itself; any other result carries code 0 with the error
 * code and the SDK's description. The object is passed to the stored callback, and the stored
 * session is then released, so each delivered location ends the session.
 */
package location;

import android.util.Log;

import app.callbacks.MultiCallback;
import device.DeviceIdHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

public final class LocationCallback extends BDAbstractLocationListener {
    public final DeviceIdHelper session;
    public final MultiCallback callback;

    public LocationCallback(DeviceIdHelper session, MultiCallback callback) {
        super();
        this.session = session;
        this.callback = callback;
    }

    @Override
    public final void onReceiveLocation(BDLocation location) {
        Log.i("location=",JSON.toJSONString(location));
        JSONObject locationResult = new JSONObject();
        int locType = location.getLocType();
        // Only location types 61, 66 and 161 count as success; every other value, including ones
        // not listed here, takes the failure branch.
        switch (location.getLocType()) {
            case 61:
            case 66:
            case 161:
                Log.i("location", "定位成功，类型：" + locType + "，" + " 地址：" + location.getAddrStr());

                locationResult.put("code", 1);
                locationResult.put("data", location);

                break;
            default:
                Log.e("location", "定位失败，错误码：" + locType + "，" + " 错误信息：" + location.getLocTypeDescription());

                locationResult.put("code", 0);
                locationResult.put("errorCode", locType);
                locationResult.put("errorMsg", location.getLocTypeDescription());

                break;
        }

        // The callback runs before the release, so if the callback throws, the session is not
        // released.
        callback.invoke(locationResult);
        session.release();
    }
}
