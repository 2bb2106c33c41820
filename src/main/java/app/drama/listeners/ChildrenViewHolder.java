package app.drama.listeners;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 下级成员列表的一行：头像、昵称、ID 和时间；由 ChildrenListAdapter 创建时赋值。
 */
public final class ChildrenViewHolder extends RecyclerView.ViewHolder {
    public ImageView avatarView;
    public TextView nameView;
    public TextView idView;
    public TextView timeView;

    public ChildrenViewHolder(View view) {
        super(view);
    }
}
