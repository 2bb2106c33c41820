/*
 * Binds the recharge activity's shared records list to rows built entirely in code. Each row has a
 * weighted left column holding the memo and the time, with the amount on the right. The three
 * TextViews are stored on the holder when the row is created, so binding only sets text.
 */
package app.drama.listeners;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.RechargeRecordActivity;

import java.util.Date;

/**
 * 充值记录列表：每行为说明（memo）、时间（createtime 秒）和金额（money）。
 */
public final class RechargeRecordAdapter extends RecyclerView.Adapter<ItemTextViewHolder> {
    public final RechargeRecordActivity activity;

    public RechargeRecordAdapter(RechargeRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        // Reads the activity's list live, so whoever changes records must notify the adapter.
        return activity.records.size();
    }

    @Override
    public final void onBindViewHolder(ItemTextViewHolder holder, int position) {
        JSONObject item = (JSONObject) activity.records.get(position);
        String memo = item.getString("memo");
        // An empty or missing memo shows the default label instead.
        holder.nameText.setText(TextUtils.isEmpty(memo) ? "充值" : memo);
        // createtime is read as a raw object so that both numeric and string values can be parsed.
        Object time = item.get("createtime");
        String timeText = "";
        if (time != null) {
            try {
                // The value is in seconds and is scaled to milliseconds, e.g. 90 becomes 90000 ms.
                // A value that cannot be parsed falls back to its raw text.
                timeText = activity.dateFormat.format(new Date(Long.parseLong(String.valueOf(time)) * 1000));
            } catch (Exception e) {
                timeText = String.valueOf(time);
            }
        }
        holder.timeText.setText(timeText);
        // A missing money field shows ¥0; otherwise its string form is shown unchanged.
        holder.countText.setText("¥" + (item.get("money") == null ? "0" : item.getString("money")));
    }

    @Override
    public final ItemTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RechargeRecordActivity a = this.activity;
        LinearLayout row = new LinearLayout(a);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(RechargeRecordActivity.dp(a, 14), RechargeRecordActivity.dp(a, 12),
                RechargeRecordActivity.dp(a, 14), RechargeRecordActivity.dp(a, 12));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row is full width with wrapped
        // height.
        row.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        LinearLayout column = new LinearLayout(a);
        column.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 lets the text column take all the space left after the amount.
        row.addView(column, new LinearLayout.LayoutParams(0, -2, 1.0f));
        TextView name = new TextView(a);
        name.setTextSize(14.0f);
        name.setTextColor(0xFF333333);
        column.addView(name);
        TextView time = new TextView(a);
        time.setTextSize(11.0f);
        time.setTextColor(0xFF999999);
        column.addView(time);
        TextView money = new TextView(a);
        money.setTextSize(16.0f);
        money.setTextColor(0xFFFF6400);
        row.addView(money, new LinearLayout.LayoutParams(-2, -2));
        // The holder fields are assigned right after construction, and onBindViewHolder relies on
        // them being set here.
        ItemTextViewHolder holder = new ItemTextViewHolder(row);
        holder.nameText = name;
        holder.timeText = time;
        holder.countText = money;
        return holder;
    }
}
