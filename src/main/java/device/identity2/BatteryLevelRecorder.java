/*
 * Takes one battery reading per call, appends it to the shared BatteryInfo history and trims that
 * history so it stays bounded; BatteryHistoryReader reads the result.
 */
package device.identity2;

import java.util.ArrayList;

final class BatteryLevelRecorder extends HandlerRegistry.BaseHandler {

    public BatteryLevelRecorder() {
    }

    @Override
    public final Object handle(int i, long j, String str, Object obj) {
        BatteryInfo batteryInfo = BatteryInfo.getInstance(AppContextHolder.holder.context);
        batteryInfo.getClass();
        // Stays -10001 if a reading throws an Exception, the same value that status -1 and level
        // -1 pack to.
        int batteryStatus = -10001;
        try {
            // Status 2 with level 87 packs to 2*10000+87 = 20087.
            synchronized (batteryInfo) {
                // Pack status and level into one value
                batteryStatus = (batteryInfo.getBatteryStatus() * 10000) + batteryInfo.getBatteryLevel();
            }
        } catch (Exception unused) {
        } catch (Throwable e) {
            throw e;
        }
        Integer value = batteryStatus;
        batteryInfo.history.add(value);
        try {
            int size = batteryInfo.history.size();
            // Trimming waits for the 21st entry and then cuts back to ten, so after each add the
            // list holds between eleven and twenty entries.
            if (size > 20) {
                // Keep only the ten most recent entries
                ArrayList<Integer> arrayList = new ArrayList<>(batteryInfo.history.subList(size - 10, size));
                batteryInfo.history.clear();
                batteryInfo.history = arrayList;
            }
        } catch (Throwable unused2) {
        }
        return null;
    }
}
