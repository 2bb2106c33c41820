/*
 * Click handler bound to one DramaViewActivity and one mode, which reads and writes the activity's
 * public fields directly. Mode 2 gates an unlock behind a cooldown and a user binding and records
 * the attempt time. It then either requests an ad through AdControl with an AdRequestCallback or
 * logs an ad event, depending on the activity's advertisStatus. The default mode builds a playback
 * speed popup in code, sizes it for landscape or portrait, and gives each speed row a
 * SpeedOptionClickListener holding that popup.
 */
package app.drama.listeners;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.AdControl;
import app.device.DeviceChannelUtils;
import app.permission.PopupDialog;
import app.permission.ToastUtil;
import app.util3.PrefsStore;

import com.elsavel.drama.R;
import com.elsavel.drama.ui.DramaViewActivity;

// Click handler for DramaViewActivity controls; mode selects close, hide ad, unlock or the playback speed dialog.
public final class DramaViewClickListener implements View.OnClickListener {
    public final int mode;
    public final DramaViewActivity activity;
    public DramaViewClickListener(DramaViewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (this.mode) {
            case 0:
                activity.finish();
                break;
            case 1:
                activity.adContainer.setVisibility(View.GONE);
                break;
            case 2:
                // remainingCooldown is called twice, once for the test and once to format the wait
                // shown in the toast.
                if (activity.remainingCooldown() > 0) {
                    ToastUtil.showToast("请等待".concat(DramaViewActivity.formatDuration(activity.remainingCooldown())));
                } else if (!DeviceChannelUtils.isUserBound()) {
                    // Unbound users go to initAdSdkWithGuestCheck and no unlock time is stored, so
                    // the cooldown is not restarted.
                    DeviceChannelUtils.initAdSdkWithGuestCheck(activity);
                } else {
                    // The attempt time is stored in seconds since the epoch before any ad loads,
                    // so it is kept even if the ad path fails.
                    PrefsStore.putLong("unlock_lastTime", System.currentTimeMillis() / 1000);
                    if ("1".equals(activity.advertisStatus)) {
                        ToastUtil.showLoading("加载中···");
                        // With advertisStatus "1" but switch 101 off, the loading toast is shown
                        // and onUnlockFailed is called directly.
                        if (AdControl.isSwitchOn(101)) {
                            AdControl.loadAdControl("105", new AdRequestCallback(activity, 2));
                        } else {
                            activity.onUnlockFailed();
                        }
                    } else {
                        activity.addAdLog();
                    }
                }
                break;
            default: {
                PopupDialog popup = new PopupDialog(activity);
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                int orient = activity.getResources().getConfiguration().orientation;
                // Landscape needs both the configured orientation and a width greater than the
                // height.
                boolean isLand = orient == android.content.res.Configuration.ORIENTATION_LANDSCAPE
                        && dm.widthPixels > dm.heightPixels;
                popup.widthRatio = isLand ? 0.5f : 1.0f;
                View content = activity.getLayoutInflater().inflate(R.layout.dialog_playback_speed, null);
                int navPx = 0;
                WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
                // The bottom system inset is added to the content's bottom padding so the last
                // rows sit above the navigation bar; without insets it stays 0.
                if (insets != null) navPx = insets.getSystemWindowInsetBottom();
                content.setPadding(content.getPaddingLeft(), content.getPaddingTop(),
                        content.getPaddingRight(), content.getPaddingBottom() + navPx);
                // rowPadPx is in dp and goes through dpToPx below; in portrait itemHeight stays 56
                // and reaches setMinimumHeight as given, while in landscape it is recomputed in
                // pixels.
                int rowPadPx = isLand ? 2 : 6;
                int itemHeight = isLand ? 48 : 56;
                if (isLand) {
                    // Example: height 1080 px at 3 px per dp, navPx 0: availH = max(450, 1080 -
                    // 312) = 768 and itemHeight = max(96, 768 / 6 = 128) = 128.
                    int availH = Math.max(activity.dpToPx(150), (dm.heightPixels - activity.dpToPx(104)) - navPx);
                    itemHeight = Math.max(activity.dpToPx(32), availH / 6);
                }
                if (isLand) {
                    // Continuing the example: dialogH = 128 * 6 + 234 + 0 = 1002, and maxHeight =
                    // min(1080, 1002) = 1002, so the popup never exceeds the screen height.
                    int dialogH = itemHeight * 6 + activity.dpToPx(78) + navPx;
                    popup.maxHeight = Math.min(dm.heightPixels, dialogH);
                }
                popup.setContentView(content);
                content.findViewById(R.id.btn_close).setOnClickListener(new DialogDismissListener(popup, 2));
                LinearLayout optionContainer = content.findViewById(R.id.speed_options_container);
                // Six speeds from fastest to slowest; the count matches the divisor and multiplier
                // 6 in the landscape height math.
                float[] speeds = {3.0f, 2.0f, 1.5f, 1.25f, 1.0f, 0.75f};
                for (int i = 0; i < speeds.length; i++) {
                    float speed = speeds[i];
                    LinearLayout row = new LinearLayout(activity);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setGravity(android.view.Gravity.CENTER_VERTICAL);
                    row.setMinimumHeight(itemHeight);
                    row.setPadding(activity.dpToPx(20), activity.dpToPx(rowPadPx), activity.dpToPx(20), activity.dpToPx(rowPadPx));
                    TextView tvSpeed = new TextView(activity);
                    tvSpeed.setText(DramaViewActivity.formatNumber(speed) + "X");
                    tvSpeed.setTextSize(15);
                    tvSpeed.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                    row.addView(tvSpeed);
                    TextView tvCheck = new TextView(activity);
                    tvCheck.setText("✓");
                    tvCheck.setTextColor(0xFFFF6400);
                    tvCheck.setTextSize(18);
                    tvCheck.setTypeface(null, android.graphics.Typeface.BOLD);
                    LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(-2, -2);
                    checkParams.leftMargin = activity.dpToPx(4);
                    row.addView(tvCheck, checkParams);
                    // A tolerance compare avoids exact float equality; the other rows keep the
                    // tick INVISIBLE, so it still takes up its space and all rows line up.
                    if (Math.abs(speed - activity.playSpeed) < 0.001f) {
                        row.setBackgroundResource(R.drawable.speed_selected_bg);
                        tvSpeed.setTextColor(0xFFFF6400);
                        tvCheck.setVisibility(View.VISIBLE);
                    } else {
                        tvSpeed.setTextColor(0xFF000000);
                        tvCheck.setVisibility(View.INVISIBLE);
                    }
                    // Each row's listener receives its own speed value and the shared popup.
                    row.setOnClickListener(new SpeedOptionClickListener(activity, speed, popup, 1));
                    optionContainer.addView(row);
                }
                popup.show();
                break;
            }
        }
    }
}
