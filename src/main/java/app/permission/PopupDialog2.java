/*
 * Reward dialog built in code, with a claim button that starts out unusable. show posts a
 * TaskRunner on the main-thread handler one second later, and dismiss removes it. The runner's
 * mode, 5 or 18, tells it which flag to restore on the button for each constructor. Coin claims go
 * through ActionClickListener carrying the given action, while text claims go through
 * ClickDispatcher mode 1.
 */
package app.permission;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.delegate.TaskRunner;
import app.drama.listeners.ActionClickListener;

import com.elsavel.drama.R;

/**
 * 金币奖励弹窗：标题、奖励文字、"立即领取"按钮。按钮先倒计时 5 秒（TaskRunner 每秒刷新），
 * 倒计时结束后才可点。
 * - PopupDialog2(ctx, coins, onClaim)：广告结束后的金币弹窗，领取时关闭弹窗并执行 onClaim（TaskRunner 5：置为可点击）；
 * - PopupDialog2(ctx, title, desc, tag)：签到/任务奖励提示，领取即关闭（TaskRunner 18：置为可用）。
 */
public class PopupDialog2 extends Dialog {
    /** 领取按钮剩余倒计时秒数（TaskRunner 递减）。 */
    public int countdown = 5;
    /** 领取按钮。 */
    public TextView claimButton;
    /** 倒计时所用主线程 Handler。 */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final String tag;
    public TextView titleView;
    public TextView descView;
    private final TaskRunner ticker;

    /**
     * build must run first, because it creates claimButton, which the next lines configure.
     */
    public PopupDialog2(Context context, int coins, Runnable onClaim) {
        super(context);
        this.tag = "CoinPopup";
        build(context, "恭喜获得", coins + "金币");
        claimButton.setOnClickListener(new ActionClickListener(-1, this, onClaim));
        // Must come after setOnClickListener, because setting a click listener makes a view
        // clickable again.
        claimButton.setClickable(false);
        ticker = new TaskRunner(this, 5);
    }

    public PopupDialog2(Context context, String title, String desc, String tag) {
        super(context);
        this.tag = tag;
        build(context, title, desc);
        claimButton.setOnClickListener(new ClickDispatcher(this, 1));
        // This path disables the button rather than making it unclickable, which matches runner
        // mode 18.
        claimButton.setEnabled(false);
        ticker = new TaskRunner(this, 18);
    }

    /**
     * requestWindowFeature has to precede setContentView, which is why both happen here in that
     * order.
     */
    private void build(Context context, String title, String desc) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses cannot close the dialog; only a claim click closes it.
        setCancelable(false);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        // Converts dp to pixels, e.g. density 3 gives 72 px of padding.
        int pad = Math.round(24 * density);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(12 * density);
        box.setBackground(bg);

        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18f);
        titleView.setTextColor(0xFF333333);
        titleView.setGravity(Gravity.CENTER);
        box.addView(titleView);

        descView = new TextView(context);
        descView.setText(desc);
        descView.setTextSize(24f);
        descView.setTextColor(0xFFFF6A00);
        descView.setGravity(Gravity.CENTER);
        descView.setPadding(0, Math.round(16 * density), 0, Math.round(16 * density));
        box.addView(descView);

        claimButton = new TextView(context);
        claimButton.setGravity(Gravity.CENTER);
        claimButton.setTextSize(16f);
        claimButton.setTextColor(0xFF999999);
        claimButton.setBackgroundResource(R.drawable.bg_btn_grey);
        // With countdown 5 the label reads 立即领取(05s).
        claimButton.setText("立即领取(0" + countdown + "s)");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(44 * density));
        box.addView(claimButton, lp);
        setContentView(box);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog is 80% of the screen width, e.g. 864 px on a 1080 px screen.
            int width = Math.round(getContext().getResources().getDisplayMetrics().widthPixels * 0.8f);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Removing the runner first prevents two tickers if show is called again while the dialog
        // is showing.
        handler.removeCallbacks(ticker);
        handler.postDelayed(ticker, 1000L);
    }

    @Override
    public void dismiss() {
        // Stops the countdown before closing, so it no longer updates this dialog.
        handler.removeCallbacks(ticker);
        super.dismiss();
    }
}
