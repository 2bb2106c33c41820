/*
 * RecyclerView adapter that shows the activity's children list, one JSONObject per row, with each
 * row's views built in code. onCreateViewHolder builds a horizontal row of a 44dp avatar, a
 * name/ID column and a time label, and keeps those views on a ChildrenViewHolder. onBindViewHolder
 * fills them from the item at the same position. The item count and the items are read live from
 * the activity's children list, so changes to that list must go with the matching adapter
 * notifications.
 */
package app.drama.listeners;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.elsavel.drama.ui.ChildrenListActivity;

import java.util.Date;

public final class ChildrenListAdapter extends RecyclerView.Adapter {
    public final ChildrenListActivity activity;

    public ChildrenListAdapter(ChildrenListActivity childrenListActivity) {
        this.activity = childrenListActivity;
    }

    @Override
    public final int getItemCount() {
        // Reads the activity's list on every call; this adapter keeps no copy of it.
        return this.activity.children.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ChildrenViewHolder chaseViewHolder2 = (ChildrenViewHolder) holder;
        ChildrenListActivity childrenListActivity = this.activity;
        JSONObject item = (JSONObject) childrenListActivity.children.get(i);
        chaseViewHolder2.nameView.setText(item.getString("nickname"));
        // The id is joined by string concatenation, so a missing id shows as "ID:null".
        chaseViewHolder2.idView.setText("ID:" + item.get("id"));
        TextView textView = chaseViewHolder2.timeView;
        StringBuilder sb = new StringBuilder("时间:");
        // createtime is taken as Unix seconds and multiplied by 1000 for Date. For example,
        // 1700000000 becomes 1700000000000 ms and is formatted with the activity's dateFormat. A
        // value that does not parse as a long is shown as it is, and a missing one leaves only the
        // label.
        Object obj = item.get("createtime");
        String time;
        if (obj == null) {
            time = "";
        } else {
            try {
                long seconds = Long.parseLong(String.valueOf(obj));
                time = childrenListActivity.dateFormat.format(new Date(seconds * 1000L));
            } catch (Exception e) {
                time = String.valueOf(obj);
            }
        }
        textView.setText(sb.append(time).toString());
        String string = item.getString("avatar");
        // Without an avatar URL, the pending Glide load is cleared and the image is emptied. This
        // stops a recycled row from keeping the previous item's avatar.
        if (!TextUtils.isEmpty(string)) {
            Glide.with(childrenListActivity).load(string).placeholder(android.R.color.darker_gray).circleCrop().into(chaseViewHolder2.avatarView);
        } else {
            Glide.with(childrenListActivity).clear(chaseViewHolder2.avatarView);
            chaseViewHolder2.avatarView.setImageDrawable(null);
        }
        // A new listener is created on each bind and carries this row's item, so clicks on a
        // recycled view act on the current item.
        chaseViewHolder2.itemView.setOnClickListener(new ActionClickListener(2, this, item));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ChildrenListActivity childrenListActivity = this.activity;
        // Row: horizontal and vertically centred, full width, with a 12dp bottom margin and
        // 16dp/12dp padding; all sizes go through the activity's dpToPx.
        LinearLayout linearLayout = new LinearLayout(childrenListActivity);
        linearLayout.setOrientation(0);
        linearLayout.setGravity(16);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(-1, -2);
        layoutParams.setMargins(0, 0, 0, ChildrenListActivity.dpToPx(childrenListActivity, 12));
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setBackgroundColor(-1);
        linearLayout.setPadding(ChildrenListActivity.dpToPx(childrenListActivity, 16), ChildrenListActivity.dpToPx(childrenListActivity, 12), ChildrenListActivity.dpToPx(childrenListActivity, 16), ChildrenListActivity.dpToPx(childrenListActivity, 12));
        ImageView imageView = new ImageView(childrenListActivity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundResource(2131231023);
        imageView.setOutlineProvider(new AvatarOutlineProvider());
        // Clipping to the outline makes the avatar take the shape given by AvatarOutlineProvider.
        imageView.setClipToOutline(true);
        linearLayout.addView(imageView, new LinearLayout.LayoutParams(ChildrenListActivity.dpToPx(childrenListActivity, 44), ChildrenListActivity.dpToPx(childrenListActivity, 44)));
        LinearLayout linearLayout2 = new LinearLayout(childrenListActivity);
        linearLayout2.setOrientation(1);
        // Zero width with weight 1 makes the name/ID column take all the space left after the
        // avatar and the time label.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, -2, 1.0f);
        layoutParams2.leftMargin = ChildrenListActivity.dpToPx(childrenListActivity, 12);
        linearLayout.addView(linearLayout2, layoutParams2);
        TextView textView = new TextView(childrenListActivity);
        textView.setTextSize(14.0f);
        textView.setTextColor(-13421773);
        linearLayout2.addView(textView);
        TextView textView2 = new TextView(childrenListActivity);
        textView2.setTextSize(11.0f);
        textView2.setTextColor(-6710887);
        linearLayout2.addView(textView2);
        TextView textView3 = new TextView(childrenListActivity);
        textView3.setTextSize(11.0f);
        textView3.setTextColor(-6710887);
        // The time label is added to the row itself, not to the column, so it sits at the right
        // end after the weighted column.
        linearLayout.addView(textView3);
        // Views are attached to the holder here so that binding needs no findViewById lookups.
        ChildrenViewHolder chaseViewHolder = new ChildrenViewHolder(linearLayout);
        chaseViewHolder.avatarView = imageView;
        chaseViewHolder.nameView = textView;
        chaseViewHolder.idView = textView2;
        chaseViewHolder.timeView = textView3;
        return chaseViewHolder;
    }
}
