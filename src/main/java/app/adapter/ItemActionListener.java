/*
 * Handles clicks for several lists in one class: the constructor stores a type code plus an owner
 * and an item, and onClick casts both according to that code. Type 0 turns a RitItem into JSON and
 * opens ToolRitDetailActivity. Types 1 and 2 copy the chosen ad slot or adn from a ChoiceAdapter
 * into a SelectDetailItemView. Type 3 forwards the click to another listener and then dismisses a
 * dialog. Types 4 and 5 open detail screens for a waterfall or adn config, and any other type
 * toggles a slot row's detail section. An owner or item of the wrong class for the type fails with
 * a ClassCastException when the click happens.
 */
package app.adapter;

import app.config.AdnConfig;
import app.config.SlotConfig;
import app.config.WaterfallConfig;
import app.list.AdnViewHolder;
import app.list.SlotConfigViewHolder;
import app.list.WaterfallViewHolder;
import app.model.AdSlotItem;
import app.model.AdnItem;
import app.model.RitItem;
import app.view.SelectDetailItemView;
import app.view.SelectItemClickListener;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bytedance.mtesttools.act.AdRitDetailActivity;
import com.bytedance.mtesttools.act.AdSlotDetailActivity;
import com.bytedance.mtesttools.act.AdnDetailActivity;
import com.bytedance.mtesttools.act.AdnMainActivity;
import com.bytedance.tools.ui.ui.ToolRitDetailActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/* One listener shared by several lists; the type selects what owner and item are. */
public final class ItemActionListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick, so the caller must pair it with owner and item of the
     * matching classes.
     */
    public final int type;

    public final Object owner;

    public final Object item;

    public ItemActionListener(int type, Object owner, Object item) {
        this.type = type;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        switch (this.type) {
            case 0:
                Context context = ((MixedListAdapter) this.owner).context;
                // MixedListAdapter passes type 0 with itself as owner and the row's RitItem as
                // item.
                RitItem ritItem = ((RitItem) this.item);
                JSONObject jsonObject = new JSONObject();
                // A JSONException from put is only printed, so the activity still starts with
                // whatever fields were added before the failure.
                try {
                    jsonObject.put("ritId", ritItem.ritId);
                    jsonObject.put("imgWidth", ritItem.imgWidth);
                    jsonObject.put("imgHeight", ritItem.imgHeight);
                    jsonObject.put("expressWidth", ritItem.expressWidth);
                    jsonObject.put("expressHeight", ritItem.expressHeight);
                    jsonObject.put("adCount", ritItem.adCount);
                    jsonObject.put("previewAid", ritItem.previewAid);
                    jsonObject.put("previewCid", ritItem.previewCid);
                    jsonObject.put("previewExt", ritItem.previewExt);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent = new Intent(context, ToolRitDetailActivity.class);
                intent.putExtra("rit_info", jsonObject.toString());
                context.startActivity(intent);
                return;
            case 1:
                // The owner is the selection listener and the item is the ad-slot ChoiceAdapter.
                // The choice is read at selectedIndex, so that index must be within items.
                SelectDetailItemView selectDetailItemView = ((SelectItemClickListener) this.owner).detailView;
                ChoiceAdapter choiceAdapter = (ChoiceAdapter) this.item;
                List list = choiceAdapter.items;
                if (!((AdSlotItem) list.get(choiceAdapter.selectedIndex) == null)) {
                    // a different slot clears the chosen adn
                    if (!((AdSlotItem) list.get(choiceAdapter.selectedIndex)).isSame(selectDetailItemView.selectedSlot)) {
                        selectDetailItemView.selectedSlot = (AdSlotItem) list.get(choiceAdapter.selectedIndex);
                        selectDetailItemView.selectedAdn = null;
                        selectDetailItemView.adnTextView.setText("");
                    }
                    // This also runs when the same slot is picked again, refreshing the label from
                    // the unchanged selectedSlot.
                    selectDetailItemView.slotTextView.setText(selectDetailItemView.selectedSlot.getName());
                    return;
                }
                return;
            case 2:
                SelectDetailItemView selectDetailItemView2 = ((SelectItemClickListener) this.owner).detailView;
                ChoiceAdapter choiceAdapter2 = (ChoiceAdapter) this.item;
                // Unlike the slot case, the adn choice is stored without comparing it to the
                // previous one; it simply replaces any earlier adn.
                if ((AdnItem) choiceAdapter2.items.get(choiceAdapter2.selectedIndex) != null) {
                    selectDetailItemView2.selectedAdn = (AdnItem) choiceAdapter2.items.get(choiceAdapter2.selectedIndex);
                    selectDetailItemView2.adnTextView.setText(selectDetailItemView2.selectedAdn.getName());
                    return;
                }
                return;
            case 3:
                // The wrapped listener may be null, in which case the click only closes the
                // dialog.
                View.OnClickListener onClickListener = (View.OnClickListener) this.item;
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
                ((Dialog) this.owner).dismiss();
                return;
            case 4:
                WaterfallViewHolder waterfallHolder = (WaterfallViewHolder) this.owner;
                // The holder's adapter activity is cast to AdRitDetailActivity, so this type works
                // only inside that screen.
                AdRitDetailActivity adRitDetailActivity = (AdRitDetailActivity) waterfallHolder.adapter.activity;
                intent = new Intent((AdRitDetailActivity) waterfallHolder.adapter.activity, AdSlotDetailActivity.class);
                intent.putExtra("water_fall_config", (WaterfallConfig) this.item);
                // Request code 22 identifies this launch when the result is delivered back to
                // AdRitDetailActivity.
                adRitDetailActivity.startActivityForResult(intent, 22);
                return;
            case 5:
                AdnViewHolder adnHolder = (AdnViewHolder) this.owner;
                AdnMainActivity adnMainActivity = (AdnMainActivity) adnHolder.adapter.activity;
                // Unlike type 4, this launch asks for no result.
                intent = new Intent((AdnMainActivity) adnHolder.adapter.activity, AdnDetailActivity.class);
                intent.putExtra("adn_config", (AdnConfig) this.item);
                adnMainActivity.startActivity(intent);
                return;
            default:
                SlotConfigViewHolder slotHolder = (SlotConfigViewHolder) this.owner;
                // Clicks do nothing while the select icon is not visible (0 is View.VISIBLE).
                if (slotHolder.selectIcon.getVisibility() == 0) {
                    ImageView selectIcon = slotHolder.selectIcon;
                    // Flips the icon's selected state, then shows the detail layout (0) when it is
                    // selected, or sets it to 8 (View.GONE) when it is not.
                    selectIcon.setSelected(!selectIcon.isSelected());
                    slotHolder.detailLayout.setVisibility(slotHolder.selectIcon.isSelected() ? 0 : 8);
                    // The config is redrawn only while the config layout is visible.
                    if (slotHolder.configLayout.getVisibility() == 0) {
                        slotHolder.showConfig((SlotConfig) this.item);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Shortcut constructor for type 3: the wrapped click listener goes into item and the dialog to
     * dismiss goes into owner.
     */
    public ItemActionListener(View.OnClickListener onClickListener, Dialog dialog) {
        this.type = 3;
        this.item = onClickListener;
        this.owner = dialog;
    }
}
