/*
 * Lists WalletActivity's transaction records, each a JSON object with memo, createtime and money,
 * and can add one footer row saying there is no more data. Rows are built in code. The adapter
 * reads activity.records directly, and the hasMore flag decides whether the footer counts as an
 * item. Callers must therefore notify the adapter after changing either one.
 */
package app.drama.listeners;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.WalletActivity;

import java.util.Date;

public final class WalletRecordAdapter extends RecyclerView.Adapter {
    public final WalletActivity activity;
    /**
     * When true, getItemCount adds one slot after the records for the footer row.
     */
    public boolean hasMore = false;

    public WalletRecordAdapter(WalletActivity walletActivity) {
        this.activity = walletActivity;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        // With 10 records and hasMore true there are 11 items, and the last one, at position 10,
        // is the footer.
        return (this.hasMore ? 1 : 0) + this.activity.records.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemViewType(int i) {
        // Only the position equal to the record count gets footer type 1, and that position exists
        // only when hasMore adds the slot.
        return i == this.activity.records.size() ? 1 : 0;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Footer holders have fixed text, so binding returns before the record lookup, which would
        // be out of range at that position.
        if (viewHolder instanceof DramaViewHolder) {
            return;
        }
        ItemTextViewHolder itemTextViewHolder = (ItemTextViewHolder) viewHolder;
        WalletActivity walletActivity = this.activity;
        JSONObject jSONObject = (JSONObject) walletActivity.records.get(i);
        itemTextViewHolder.nameText.setText(jSONObject.getString("memo"));
        TextView textView = itemTextViewHolder.timeText;
        // createtime is read as seconds and multiplied by 1000 for Date, so 60 becomes 60000 ms. A
        // non-numeric value is shown as it is, and a missing one shows an empty string.
        Object obj = jSONObject.get("createtime");
        String str = "";
        if (obj != null) {
            try {
                str = walletActivity.timeFormat.format(new Date(Long.parseLong(String.valueOf(obj)) * 1000));
            } catch (Exception unused) {
                str = String.valueOf(obj);
            }
        }
        textView.setText(str);
        itemTextViewHolder.countText.setText(jSONObject.getString("money"));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        WalletActivity walletActivity = this.activity;
        // View type 1 builds the footer text view; onBindViewHolder checks for this holder type to
        // skip binding.
        if (i == 1) {
            TextView textView = new TextView(walletActivity);
            textView.setText("没有更多数据了~~~~~");
            textView.setTextSize(12.0f);
            textView.setTextColor(-13421773);
            textView.setGravity(17);
            textView.setPadding(WalletActivity.dpToPx(walletActivity, 10), WalletActivity.dpToPx(walletActivity, 10), WalletActivity.dpToPx(walletActivity, 10), WalletActivity.dpToPx(walletActivity, 10));
            textView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            return new DramaViewHolder(textView);
        }
        LinearLayout linearLayout = new LinearLayout(walletActivity);
        linearLayout.setOrientation(1);
        linearLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        // Row layout: a horizontal line with 14dp side and 12dp vertical margins. It holds a
        // weighted column, name above time, and the amount text on the right.
        LinearLayout linearLayout2 = new LinearLayout(walletActivity);
        linearLayout2.setOrientation(0);
        linearLayout2.setGravity(16);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.setMargins(WalletActivity.dpToPx(walletActivity, 14), WalletActivity.dpToPx(walletActivity, 12), WalletActivity.dpToPx(walletActivity, 14), WalletActivity.dpToPx(walletActivity, 12));
        linearLayout.addView(linearLayout2, layoutParams);
        LinearLayout linearLayout3 = new LinearLayout(walletActivity);
        linearLayout3.setOrientation(1);
        // Width 0 with weight 1 lets the column fill whatever width the amount text leaves.
        linearLayout2.addView(linearLayout3, new LinearLayout.LayoutParams(0, -2, 1.0f));
        TextView textView2 = new TextView(walletActivity);
        textView2.setTextSize(14.0f);
        textView2.setTextColor(-13421773);
        textView2.setTypeface(null, 1);
        textView2.setMaxLines(1);
        textView2.setEllipsize(TextUtils.TruncateAt.END);
        linearLayout3.addView(textView2);
        TextView textView3 = new TextView(walletActivity);
        textView3.setTextSize(11.0f);
        textView3.setTextColor(-6710887);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams2.topMargin = WalletActivity.dpToPx(walletActivity, 4);
        linearLayout3.addView(textView3, layoutParams2);
        TextView textView4 = new TextView(walletActivity);
        textView4.setTextSize(16.0f);
        textView4.setTextColor(-39936);
        textView4.setTypeface(null, 1);
        textView4.setGravity(16);
        // The amount fills the row height, so vertical centring lines it up with the two-line
        // column.
        linearLayout2.addView(textView4, new LinearLayout.LayoutParams(-2, -1));
        View view = new View(walletActivity);
        view.setBackgroundColor(-3355444);
        // A one-pixel-high divider under each row.
        linearLayout.addView(view, new LinearLayout.LayoutParams(-1, 1));
        // Holder fields are set after construction; onBindViewHolder needs all three.
        ItemTextViewHolder itemTextViewHolder = new ItemTextViewHolder(linearLayout);
        itemTextViewHolder.nameText = textView2;
        itemTextViewHolder.timeText = textView3;
        itemTextViewHolder.countText = textView4;
        return itemTextViewHolder;
    }
}
