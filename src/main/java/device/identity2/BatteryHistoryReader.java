/*
 * Returns the most recent battery readings that BatteryLevelRecorder stored in the shared
 * BatteryInfo history. They come back as an int array of at most ten entries, copied while holding
 * the BatteryInfo lock; an empty history gives an empty array.
 */
package device.identity2;

import java.util.ArrayList;
import java.util.List;

final class BatteryHistoryReader extends HandlerRegistry.BaseHandler {

    public BatteryHistoryReader() {
    }

    @Override
    public final Object handle(int i, long j, String str, Object obj) {
        int[] iArr;
        BatteryInfo batteryInfo = BatteryInfo.getInstance(AppContextHolder.holder.context);
        // Locking the same BatteryInfo instance keeps the list from changing mid-copy by writers
        // that also lock it.
        synchronized (batteryInfo) {
            int size = batteryInfo.history.size();
            if (size > 0) {
                if (size == 1) {
                    return new int[]{(Integer) batteryInfo.history.get(0)};
                }
                try {
                    ArrayList history = batteryInfo.history;
                    // With 14 entries the start is 4, giving the last ten; with 7 entries it is
                    // clamped to 0, giving all seven.
                    int i2 = size - 10;
                    List subList = history.subList(i2 <= 0 ? 0 : i2, size);
                    iArr = new int[subList.size()];
                    for (int i3 = 0; i3 < subList.size(); i3++) {
                        iArr[i3] = ((Integer) subList.get(i3)).intValue();
                    }
                    return iArr;
                } catch (Throwable unused) {
                    return new int[0];
                }
            }
            iArr = new int[0];
        }
        return iArr;
    }
}
