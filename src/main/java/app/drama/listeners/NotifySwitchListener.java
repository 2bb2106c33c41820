/*
 * Saves the notification switch's new checked state under notify_switch on every change; the
 * button itself is not read.
 */
package app.drama.listeners;

import android.widget.CompoundButton;

import com.elsavel.drama.ui.AppSetActivity;

import app.util3.PrefsStore;

public final class NotifySwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final void onCheckedChanged(android.widget.CompoundButton b, boolean c) {
        int requestCode = AppSetActivity.requestCode;
        PrefsStore.putBoolean("notify_switch", c);
    }
}
