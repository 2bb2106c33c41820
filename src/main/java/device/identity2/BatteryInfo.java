/*
 * Keeps one process-wide BatteryInfo with an application context and a list of recorded battery
 * values, and reads the current battery state from the sticky intent returned when registering a
 * null receiver. getInstance creates it once with double-checked locking, and later calls ignore
 * their context argument.
 */
package device.identity2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

public class BatteryInfo {
    public static BatteryInfo instance;
    public Context context;
    public ArrayList history;

    public static BatteryInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (BatteryInfo.class) {
                if (instance == null) {
                    BatteryInfo batteryInfo = new BatteryInfo();
                    batteryInfo.context = null;
                    batteryInfo.history = new ArrayList();
                    batteryInfo.context = context;
                    instance = batteryInfo;
                }
            }
        }
        return instance;
    }

    public final int getBatteryLevel() {
        // Registering a null receiver subscribes to nothing; it only returns the last sticky
        // broadcast matching the filter, or null if there is none.
        Intent registerReceiver = this.context.registerReceiver(null, new IntentFilter((String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{})));
        if (registerReceiver == null) {
            return -1;
        }
        int intExtra = registerReceiver.getIntExtra((String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{}), -1);
        // Divides the first extra by the second, scales to percent, multiplies by ten and divides
        // back; e.g. 37 over 100 gives 370, then 37 after integer division.
        return Math.round((((float) intExtra / registerReceiver.getIntExtra((String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{}), -1)) * 100.0f) * 10.0f) / 10;
    }

    public final int getBatteryStatus() {
        Intent registerReceiver = this.context.registerReceiver(null, new IntentFilter((String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{})));
        if (registerReceiver == null) {
            return -1;
        }
        // Returns -1 when there is no sticky intent or the extra is absent.
        return registerReceiver.getIntExtra((String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{}), -1);
    }
}
