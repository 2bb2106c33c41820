/*
 * Lets one BroadcastReceiver class serve several listeners, with the kind fixed at construction
 * choosing how the untyped target is cast and updated on each broadcast. Kinds 0 and 1 react to
 * BATTERY_CHANGED, and kinds 2 and 4 set a boolean field on the target from USER_PRESENT and
 * SCREEN_OFF. Kind 3 forwards the intent to the receivers registered on the target whose filter
 * matches, and the remaining kinds call a method on the target. A target of the wrong type throws
 * ClassCastException, except under kind 0, whose try block swallows it.
 */
package app.receiver;

import app.drama.listeners.DispatchRunnable;

import battery.BatteryInfo;
import power.PowerMonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.google.android.gms.internal.ads.M5;
import com.google.android.gms.internal.ads.Yk;
import com.google.android.gms.internal.ads.Yo;
import com.google.android.gms.internal.ads.dl;
import com.google.android.gms.internal.ads.h5;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class DispatchReceiver extends BroadcastReceiver {
    public final Object target;
    public final int kind;
    public DispatchReceiver(Object target, int kind) {
        this.kind = kind;
        this.target = target;

    }

    @Override
    public final void onReceive(Context ctx, Intent intent) {
        // kind decides how target is interpreted
        switch (kind) {
            case 0:
                    // Any Throwable here, including a wrong target type, is swallowed, so a bad
                    // broadcast leaves the stored level unchanged.
                    try {
                        if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                            // Level becomes a percentage of scale: level 45 with scale 50 gives
                            // 4500 / 50 = 90; absent extras default to 0 and 100.
                            int rawlevel = intent.getIntExtra("level", 0);
                            int scale = intent.getIntExtra("scale", 100);
                            ((BatteryInfo) this.target).level = (int) ((rawlevel * 100.0F) / (scale));
                        }
                    } catch (Throwable e) {
                    }
                    break;
            case 1:
                {
                    if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    // The plugged extra defaults to -1, so the flag is true when the value is 0 or
                    // below, including when it is missing. The result is posted to the target's
                    // handler as DispatchRunnable route 3 instead of being handled on the receiver
                    // thread.
                    boolean isCharging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) <= 0;
                    ((PowerMonitor) this.target).handler.post(new DispatchRunnable(3, this, isCharging));
                }
            }
                    break;
            case 2:
                {
                    if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
                    ((h5) this.target).c = true;
                } else if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                    ((h5) this.target).c = false;
                }
            }
                    break;
            case 3:
                {
                    // The target's lock is held while iterating, so code that locks the same
                    // object cannot change the map mid-loop. Each receiver whose filter lists this
                    // action is called synchronously with the same context and intent.
                    synchronized (((M5) this.target)) {
                    WeakHashMap weakHashMap = (WeakHashMap) ((M5) this.target).d;
                    for (Map.Entry entry : (Set<Map.Entry>) weakHashMap.entrySet()) {
                        if (((IntentFilter) entry.getValue()).hasAction(intent.getAction())) {
                            ((BroadcastReceiver) entry.getKey()).onReceive(ctx, intent);
                        }
                    }
                }
            }
                    break;
            case 4:
                {
                    // Like kind 2 but on another target type; actions other than these two leave
                    // the flag unchanged.
                    if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
                    ((Yk) this.target).q = true;
                } else if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                    ((Yk) this.target).q = false;
                }
            }
                    break;
            case 5:
                    ((dl) this.target).b();
                    break;
            default:
                ((Yo) this.target).c(3);
                    break;
        }
    }

}
