package device;

import android.content.Context;
import android.util.Log;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.Map;

import app.callbacks.MultiCallback;
import location.LocationCallback;
import location.LocationHolder;

/**
 * One class serving two uses, picked by kind:
 * 2 - a one-shot location session: start() asks the location client for one fix and hands the
 *     result to the callback through LocationCallback, which then calls release();
 * 5 - the reply of a diagnostics POST (DiagHelper.postRequest): headers and body.
 */
public class DeviceIdHelper {
    public final int kind;

    // kind 2
    public LocationClient client;

    // kind 5
    public Map<String, String> headers;
    public byte[] body;

    public DeviceIdHelper(char unused, int kind) {
        this.kind = kind;
    }

    /** Starts one location fix; the result goes to callback. Needs the privacy consent context. */
    public void start(MultiCallback callback) throws Exception {
        Context context = LocationHolder.context;
        if (context == null) throw new IllegalStateException("location consent not given");
        client = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        // 0: a single fix
        option.setScanSpan(0);
        client.setLocOption(option);
        client.registerLocationListener(new LocationCallback(this, callback));
        client.start();
    }

    /** Ends the session: stops the client so the next start builds a new one. */
    public void release() {
        if (client != null) {
            client.stop();
            client = null;
            Log.i("location", "session released");
        }
    }
}
