/*
 * Root view of the coin float ball. Its progress ring, content and close label are assigned from
 * outside, and it also holds the close action. Progress is clamped and remembered even before the
 * ring is attached. The count label is looked up by id on each call.
 */
package app.floatball;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elsavel.drama.R;

/**
 * 金币悬浮球的根视图：进度环、每日次数文字和关闭按钮。
 * action 是关闭按钮要执行的动作（ClickDispatcher 取出来运行），由 setCloseCallback 设置。
 */
public class CallbackHolder extends FrameLayout {

    public ProgressBar progressView;
    public TextView tvCloseLabel;
    public LinearLayout llBallContent;
    public Runnable action;
    public int process;

    public CallbackHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 进度 0..100，超出范围按边界处理。 */
    public void setProcess(int value) {
        // Out-of-range values are clamped, e.g. 130 stores 100 and -5 stores 0.
        process = Math.max(0, Math.min(100, value));
        if (progressView != null) {
            // The max is reset on every call so the ring always scales to 0..100.
            progressView.setMax(100);
            progressView.setProgress(process);
        }
    }

    /** 进度满时显示的次数文字，如「每日3/5次」；空文字时隐藏。 */
    public void setCountText(String text) {
        TextView countView = findViewById(R.id.tv_countdown);
        // Does nothing if the layout has no count label.
        if (countView == null) {
            return;
        }
        countView.setText(text == null ? "" : text);
        countView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setCloseCallback(Runnable callback) {
        this.action = callback;
    }
}
