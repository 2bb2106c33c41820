/*
 * Base for one expandable row of a detail screen: it inflates a title, a radio button and a hidden
 * content area, then binds a config model and a candidate list. Subclasses fill the content area
 * in bind and derive validity, config and image mode from their own inputs, while setChecked opens
 * the content and checks the radio together.
 */
package app.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bytedance.tools.R;
import com.bytedance.tools.ui.ui.ToolRitDetailActivity;

import java.util.ArrayList;
import java.util.List;

import app.model.AdSlotItem;

import app.feedback.ActionClickListener;

public abstract class BaseDetailItemView extends LinearLayout {
    public AdSlotItem configModel;
    public RadioGroup group;
    public TextView titleView;
    public RadioButton radioButton;
    public LinearLayout contentLayout;
    public List items;

    public BaseDetailItemView(ToolRitDetailActivity activity, RadioGroup radioGroup, AdSlotItem adSlotItem, ArrayList list) {
        super(activity);
        inflate(activity, R.layout.item_detail_layout, this);
        // Width MATCH_PARENT (-1), height WRAP_CONTENT (-2).
        setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        // bind runs from this constructor, so an override runs before the subclass's own field
        // initializers; subclass fields set in bind must not have initializers or they would be
        // reset afterwards.
        bind(radioGroup, adSlotItem, list);
    }

    public void bind(RadioGroup group, AdSlotItem adSlotItem, List list) {
        this.group = group;

        titleView = this.findViewById(R.id.item_detail_title);
        radioButton = this.findViewById(R.id.item_detail_radio_btn);

        contentLayout = this.findViewById(R.id.item_detail_content_layout);
        contentLayout.setVisibility(View.GONE);

        this.configModel = adSlotItem;
        this.items = list;

        this.setOnClickListener(new ActionClickListener(this, 2));
    }

    public abstract boolean isInvalid();

    public abstract AdSlotItem getConfigModel();

    public abstract String getImageMode();

    public void setChecked(boolean isOpen) {
        contentLayout.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        radioButton.setChecked(isOpen);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
