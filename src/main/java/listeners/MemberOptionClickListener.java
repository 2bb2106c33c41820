package listeners;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsavel.drama.ui.MemberActivity;

/**
 * 会员页支付方式选项：选中后记下支付方式（itemType：4 微信，6 支付宝），
 * 并把同一列表里各选项的标记改为 ●（选中）/○（未选中）。
 */
public final class MemberOptionClickListener implements View.OnClickListener {
    public final MemberActivity activity;
    public final int index;
    public final LinearLayout layout;
    public final TextView optionView;
    public final String text;

    public MemberOptionClickListener(MemberActivity activity, int index, LinearLayout layout, TextView optionView, String text) {
        this.activity = activity;
        this.index = index;
        this.layout = layout;
        this.optionView = optionView;
        this.text = text;
    }

    @Override
    public final void onClick(View v) {
        activity.itemType = index;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (!(child instanceof TextView) || !(child.getTag() instanceof Integer)) continue;
            TextView option = (TextView) child;
            String label = option.getText().toString();
            // 选项文字末尾是 4 个空格加标记
            if (label.endsWith("    ●") || label.endsWith("    ○")) {
                label = label.substring(0, label.length() - 5);
            }
            boolean checked = option == optionView;
            option.setText(label.concat(checked ? "    ●" : "    ○"));
        }
    }
}
