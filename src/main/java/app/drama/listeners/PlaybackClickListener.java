/*
 * Click handler for PlayerActivity controls. Mode 0 builds and shows the playback-speed dialog,
 * mode 1 moves back one episode, and any other mode runs the unlock flow. The unlock flow checks,
 * in order: user closed ad, binding, remaining unlock time, ad status, ad switch.
 */
package app.drama.listeners;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsavel.drama.R;
import com.elsavel.drama.ui.PlayerActivity;

import app.callback.AdControl;
import app.device.DeviceChannelUtils;
import app.permission.PopupDialog;
import app.permission.ToastUtil;

public final class PlaybackClickListener implements View.OnClickListener {
    public final int mode;
    public final PlayerActivity activity;

    public PlaybackClickListener(PlayerActivity playerActivity, int i) {
        this.mode = i;
        this.activity = playerActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                PlayerActivity playerActivity = this.activity;
                int i2 = PlayerActivity.DEFAULT_VALUE;
                PopupDialog popupDialog = new PopupDialog(playerActivity);
                DisplayMetrics displayMetrics = playerActivity.getResources().getDisplayMetrics();
                // Landscape needs both the landscape orientation value (2) and a width greater
                // than the height; the dialog then takes half the width.
                boolean z = playerActivity.getResources().getConfiguration().orientation == 2 && displayMetrics.widthPixels > displayMetrics.heightPixels;
                popupDialog.widthRatio = z ? 0.5f : 1.0f;
                View inflate = playerActivity.getLayoutInflater().inflate(R.layout.dialog_rate, null);
                WindowInsets rootWindowInsets = playerActivity.getWindow().getDecorView().getRootWindowInsets();
                // Bottom system inset is added as padding so the rows clear the navigation bar; it
                // is 0 when insets are not available yet.
                int systemWindowInsetBottom = rootWindowInsets != null ? rootWindowInsets.getSystemWindowInsetBottom() : 0;
                inflate.setPadding(inflate.getPaddingLeft(), inflate.getPaddingTop(), inflate.getPaddingRight(), inflate.getPaddingBottom() + systemWindowInsetBottom);
                // Minimum row height: 56 in portrait, and 48 in landscape before being replaced by
                // the share computed below.
                int dp = z ? 48 : 56;
                if (z) {
                    // in landscape the six rows share the available screen height
                    int i3 = Math.max(playerActivity.dp(150), (displayMetrics.heightPixels - playerActivity.dp(104)) - systemWindowInsetBottom);
                    dp = Math.max(playerActivity.dp(32), i3 / 6);
                }
                int i4 = dp * 6;
                if (z) {
                    // Continuing the example: 234 + 768 + 0 = 1002, under the 1080 cap, so the
                    // dialog is 1002 px tall.
                    popupDialog.height = Math.min(displayMetrics.heightPixels, playerActivity.dp(78) + i4 + systemWindowInsetBottom);
                }
                popupDialog.setContentView(inflate);
                inflate.findViewById(R.id.tv_close).setOnClickListener(new DialogDismissListener(popupDialog, 5));
                LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.layout_items);
                // Six rates, one row each, which is why heights above are computed for six rows.
                float[] fArr = {3.0f, 2.0f, 1.5f, 1.25f, 1.0f, 0.75f};
                for (float f : fArr) {
                    LinearLayout linearLayout2 = new LinearLayout(playerActivity);
                    linearLayout2.setOrientation(0);
                    linearLayout2.setGravity(16);
                    linearLayout2.setMinimumHeight(dp);
                    linearLayout2.setPadding(playerActivity.dp(20), z ? playerActivity.dp(2) : playerActivity.dp(6), playerActivity.dp(20), z ? playerActivity.dp(2) : playerActivity.dp(6));
                    TextView textView2 = new TextView(playerActivity);
                    textView2.setText(PlayerActivity.formatFloat(f) + "X");
                    textView2.setTextSize(15.0f);
                    textView2.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                    linearLayout2.addView(textView2);
                    TextView textView = new TextView(playerActivity);
                    textView.setText("✓");
                    textView.setTextColor(-39936);
                    textView.setTextSize(18.0f);
                    textView.setTypeface(null, 1);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                    layoutParams.leftMargin = playerActivity.dp(4);
                    linearLayout2.addView(textView, layoutParams);
                    // Compared with a 0.001 tolerance instead of float equality. The matching row
                    // gets the selected background, highlight color and a visible check. Other
                    // rows keep an invisible check (4) that still takes space, so labels stay
                    // aligned.
                    if (Math.abs(f - playerActivity.playbackRate) < 0.001f) {
                        linearLayout2.setBackgroundResource(R.drawable.bg_selected_rate);
                        textView2.setTextColor(-39936);
                        textView.setVisibility(0);
                    } else {
                        textView2.setTextColor(-16777216);
                        textView.setVisibility(4);
                    }
                    // Each row carries its own rate and the dialog to close.
                    linearLayout2.setOnClickListener(new SpeedOptionClickListener(playerActivity, f, popupDialog, 2));
                    linearLayout.addView(linearLayout2);
                }
                popupDialog.show();
                return;
            case 1:
                PlayerActivity playerActivity2 = this.activity;
                int i5 = PlayerActivity.DEFAULT_VALUE;
                // 8 hides the lock container; forward scrolling in the pager is unblocked again.
                playerActivity2.lockContainer.setVisibility(8);
                if (playerActivity2.videoPager != null) {
                    playerActivity2.videoPager.setBlockScrollForward(false);
                }
                int i6 = playerActivity2.currentIndex;
                // Goes back one episode only when not on the first; at index 0, nothing moves.
                if (i6 > 0) {
                    if (playerActivity2.videoPager != null) {
                        playerActivity2.videoPager.setCurrentIndex(i6 - 1);
                        return;
                    }
                    return;
                }
                return;
            default:
                // Ignored while userClosedAd is set; AdEventCallback clears it on ad error and
                // close.
                if (this.activity.userClosedAd) {
                    return;
                }
                // Users who are not bound go through the guest check instead of unlocking.
                if (!DeviceChannelUtils.isUserBound()) {
                    DeviceChannelUtils.initAdSdkWithGuestCheck(this.activity);
                    return;
                }
                // isVip is set before any ad shows, so AdEventCallback's onAdShow will store
                // unlock_lastTime.
                this.activity.isVip = true;
                // If unlock time remains, only a remaining-time toast shows; otherwise the ad
                // status must be "1" and switch 101 on before ad control "105" loads, with
                // PlayerCallback in mode 3.
                if (this.activity.getRemainingUnlockTime() > 0) {
                    ToastUtil.show("剩余：".concat(PlayerActivity.formatDuration(this.activity.getRemainingUnlockTime())));
                } else if (!"1".equals(this.activity.advertisStatus)) {
                    this.activity.reportAdLog();
                } else if (!AdControl.isSwitchOn(101)) {
                    this.activity.startRetryCountdown();
                } else {
                    AdControl.loadAdControl("105", new PlayerCallback(this.activity, 3));
                }
                return;
        }
    }
}
