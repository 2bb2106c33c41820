/*
 * Feeds a ListView whose row form depends on type. Type 0 binds a GroupItem's name and value to a
 * two-text row. Type 1 shows each GroupItem either as a toggle row with an on/off icon or as a
 * foldable OptionSpinnerView, chosen by the item's viewType. Any other type lists RitItem ids, and
 * each row's container opens details through ItemActionListener type 0. Rows are reused through
 * convertView, with a holder kept in each view's tag so a reused row is rebound without new
 * lookups; context and items must be set before the list asks for rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.GroupItem;
import app.model.RitItem;
import app.view.OptionSpinnerView;

import java.util.ArrayList;

/* Type 0 shows group rows, type 1 mixes toggle rows with foldable option rows, other types show rit rows. */
public final class MixedListAdapter extends BaseAdapter {

    /**
     * Fixed at construction; it decides the row form and, for type 1, that two view types are
     * reported.
     */
    public final int type;

    public Context context;

    /**
     * Holds GroupItem elements for types 0 and 1 and RitItem elements otherwise; getView casts
     * them without checking.
     */
    public ArrayList items;

    public MixedListAdapter(int type) {
        this.type = type;
    }

    @Override
    public final int getCount() {
        switch (this.type) {
            case 0:
                return this.items.size();
            case 1:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public final Object getItem(int position) {
        switch (this.type) {
            case 0:
                return this.items.get(position);
            case 1:
                return this.items.get(position);
            default:
                return this.items.get(position);
        }
    }

    @Override
    public final long getItemId(int position) {
        switch (this.type) {
            case 0:
                return (long) position;
            case 1:
                return (long) position;
            default:
                return (long) position;
        }
    }

    @Override
    public int getItemViewType(int position) {
        switch (this.type) {
            case 1:
                // Each GroupItem's own viewType is returned, so the list hands back only a
                // convertView of the same kind. The value must be 0 or 1 to fit the count from
                // getViewTypeCount.
                return ((GroupItem) this.items.get(position)).viewType;
            default:
                return super.getItemViewType(position);
        }
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        // Stays 0, so rit rows use ItemActionListener's rit-detail branch.
        int clickType = 0;
        switch (this.type) {
            case 0:
                GroupItem groupItem = (GroupItem) this.items.get(position);
                // On first use the row is inflated and a TextViewHolder is stored in its tag;
                // later uses only rebind the two texts.
                if (view == null) {
                    view = LayoutInflater.from(this.context).inflate(2131558783, viewGroup, false);
                    TextViewHolder holder = new TextViewHolder();
                    holder.titleView = (TextView) view.findViewById(2131362535);
                    holder.subtitleView = (TextView) view.findViewById(2131362529);
                    holder.titleView.setText(groupItem.name);
                    holder.subtitleView.setText(groupItem.value);
                    view.setTag(holder);
                } else {
                    TextViewHolder holder2 = (TextViewHolder) view.getTag();
                    holder2.titleView.setText(groupItem.name);
                    holder2.subtitleView.setText(groupItem.value);
                }
                return view;
            case 1:
                Context context = this.context;
                int itemViewType = getItemViewType(position);
                GroupItem groupItem2 = (GroupItem) this.items.get(position);
                if (view != null) {
                    // A reused view keeps the holder it was built with: an ImageHolder for view
                    // type 0 and an ExpandHolder for view type 1.
                    if (itemViewType != 0) {
                        if (itemViewType == 1) {
                            OptionSpinnerView optionSpinnerView = ((ExpandHolder) view.getTag()).foldView;
                            String title = groupItem2.name;
                            boolean folded = groupItem2.folded;
                            // The reused spinner is pointed at the new item before its fold state
                            // and title are reset.
                            optionSpinnerView.groupItem = groupItem2;
                            optionSpinnerView.setIsFold(folded);
                            optionSpinnerView.setTitleText(title);
                            // keep only the header child before adding the options again
                            for (int childCount = optionSpinnerView.getChildCount() - 1; childCount >= 1; childCount--) {
                                optionSpinnerView.removeView(optionSpinnerView.getChildAt(childCount));
                            }
                            // Without the removal loop above, options from the previously bound
                            // item would remain beside the new ones.
                            optionSpinnerView.addOptionViews();
                        }
                    } else if ("1".equals(groupItem2.value)) {
                        ((TextView) view.findViewById(2131362535)).setText(groupItem2.name);
                        ((ImageHolder) view.getTag()).iconView.setImageDrawable(context.getResources().getDrawable(2131231393));
                    } else {
                        ((TextView) view.findViewById(2131362535)).setText(groupItem2.name);
                        ((ImageHolder) view.getTag()).iconView.setImageDrawable(context.getResources().getDrawable(2131231394));
                    }
                } else if (itemViewType != 0) {
                    if (itemViewType == 1) {
                        String title2 = groupItem2.name;
                        boolean folded2 = groupItem2.folded;
                        // Title and fold state are set before setupHeader, and groupItem and
                        // context are set before addOptionViews, the same order the reuse path
                        // uses when it rebuilds options.
                        OptionSpinnerView optionSpinnerView2 = new OptionSpinnerView(context);
                        optionSpinnerView2.title = title2;
                        optionSpinnerView2.folded = folded2;
                        optionSpinnerView2.setupHeader();
                        optionSpinnerView2.groupItem = groupItem2;
                        optionSpinnerView2.context = context;
                        optionSpinnerView2.addOptionViews();
                        ExpandHolder expandHolder = new ExpandHolder();
                        expandHolder.foldView = optionSpinnerView2;
                        // The spinner itself becomes the row view, tagged with an ExpandHolder so
                        // a later reuse finds it through getTag.
                        view = optionSpinnerView2;
                        view.setTag(expandHolder);
                    }
                } else {
                    // Toggle rows keep only the icon in the ImageHolder; the title TextView is
                    // looked up again each time the row is reused.
                    View inflate = LayoutInflater.from(context).inflate(2131558784, viewGroup, false);
                    ImageHolder imageHolder = new ImageHolder();
                    TextView textView = (TextView) inflate.findViewById(2131362535);
                    imageHolder.iconView = (ImageView) inflate.findViewById(2131363783);
                    textView.setText(groupItem2.name);
                    if ("1".equals(groupItem2.value)) {
                        // Same "1" rule as the reuse branch, but the icon is set by resource id
                        // instead of through getDrawable.
                        imageHolder.iconView.setImageResource(2131231393);
                    } else {
                        imageHolder.iconView.setImageResource(2131231394);
                    }
                    inflate.setTag(imageHolder);
                    view = inflate;
                }
                return view;
            default:
                RitItem ritItem = (RitItem) this.items.get(position);
                ItemHolder itemHolder;
                // Rit rows reuse the ItemHolder from the tag, then rebind the label and attach a
                // new click listener, so the container opens the row's current item and not the
                // one it was first built for.
                if (view != null) {
                    itemHolder = (ItemHolder) view.getTag();
                } else {
                    view = LayoutInflater.from(this.context).inflate(2131558778, viewGroup, false);
                    itemHolder = new ItemHolder();
                    itemHolder.container = view.findViewById(2131362534);
                    itemHolder.label = (TextView) view.findViewById(2131362533);
                    view.setTag(itemHolder);
                }
                itemHolder.label.setText(ritItem.ritId);
                itemHolder.container.setOnClickListener(new ItemActionListener(clickType, this, ritItem));
                return view;
        }
    }

    @Override
    public int getViewTypeCount() {
        switch (this.type) {
            case 1:
                return 2;
            default:
                return super.getViewTypeCount();
        }
    }
}
