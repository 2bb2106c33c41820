/*
 * Foldable list showing one row per child of a GroupItem, each with the child's title, an icon for
 * whether it holds a usable value, and an editor on click when the child is editable. The fold
 * state is written back to the model through b.
 */
package app.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.tools.R;
import com.bytedance.tools.ui.view.FoldSpinnerView;

import app.model.GroupItem;

public final class OptionSpinnerView extends FoldSpinnerView {
    public static final int DEFAULT_VALUE = 0;

    public GroupItem model;
    /**
     * Set by the caller together with model before populateItems; the constructor does not fill
     * it, and ItemClickListener reads it to build dialogs.
     */
    public Context context;

    public OptionSpinnerView(Context context) {
        super(context);
    }

    /**
     * Type 0 counts only "1"; type 1 counts if any comma piece is non-empty and not the text
     * "null", so "null,null" fails and ",121.5" passes; a null value and every other type give
     * false.
     */
    public static boolean hasValidValue(GroupItem groupItem) {
        switch (groupItem.type) {
            case 0:
                return "1".equals(groupItem.value);
            case 1:
                String str = groupItem.value;
                String[] split = str != null ? str.split(",") : null;
                if (split != null && split.length != 0) {
                    for (String str2 : split) {
                        if (!"null".equals(str2) && !TextUtils.isEmpty(str2)) {
                            return true;
                        }
                    }
                }
            default:
                return false;
        }
    }

    @Override
    public final void b(boolean z) {
        this.model.expanded = z;
    }

    public final void populateItems() {
        Context context = this.context;
        int i = 0;
        while (i < this.model.children.size()) {
            GroupItem groupItem = (GroupItem) this.model.children.get(i);
            View inflate = LayoutInflater.from(context).inflate(R.layout.item_sub_option, this, false);
            ((TextView) inflate.findViewById(R.id.sub_option_title)).setText(groupItem.title);
            if (hasValidValue(groupItem)) {
                ((ImageView) inflate.findViewById(R.id.sub_option_image)).setImageResource(R.drawable.ic_option_valid_value);
            } else {
                ((ImageView) inflate.findViewById(R.id.sub_option_image)).setImageResource(R.drawable.ic_option_null_value);
            }
            // Only editable children open an editor when tapped.
            if (groupItem.editable) {
                inflate.setOnClickListener(new ItemClickListener(this, groupItem, inflate));
            } else {
                inflate.setOnClickListener(null);
            }
            addView(inflate);
            i++;
        }
        a();
    }
}
