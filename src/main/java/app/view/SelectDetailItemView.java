/*
 * Detail row whose content lets the user pick an aid and then one of its cid entries from list
 * dialogs at the bottom of the screen. bind restores the earlier choice by matching the config
 * model against the candidate list, the two row listeners open the dialogs, and validity, config
 * and image mode come from the selected pair.
 */
package app.view;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bytedance.tools.R;
import com.bytedance.tools.ui.ui.ToolRitDetailActivity;

import java.util.ArrayList;
import java.util.List;

import app.model.AdSlotItem;

import app.model.AdnItem;

import app.feedback.ActionClickListener;

import app.adapter.ItemActionListener;

public final class SelectDetailItemView extends BaseDetailItemView {
    public View aidRow;
    public View cidRow;
    public TextView aidText;
    public TextView cidText;
    /**
     * Candidate matched or picked for the aid row; null until one is chosen.
     */
    public AdSlotItem selectedAid;
    /**
     * Entry of selectedAid's cidList chosen for the cid row; its id and imageMode feed
     * getConfigModel and getImageMode.
     */
    public AdnItem selectedCid;

    public SelectDetailItemView(ToolRitDetailActivity activity, RadioGroup radioGroup, AdSlotItem adSlotItem, ArrayList list) {
        super(activity, radioGroup, adSlotItem, list);
    }

    /**
     * Shows the list in a Dialog pinned to the bottom at full screen width; cancel goes to
     * ActionClickListener and confirm to an ItemActionListener wrapping the given listener and the
     * dialog.
     */
    public static void showSelectDialog(SelectDetailItemView selectDetailItemView, BaseAdapter baseAdapter, AdapterView.OnItemClickListener onItemClickListener, View.OnClickListener onClickListener) {
        Dialog dialog = new Dialog(selectDetailItemView.getContext(), R.style.Theme_Dialog_Light);
        View inflate = LayoutInflater.from(selectDetailItemView.getContext()).inflate(R.layout.select_detail_dialog_view, null);
        ListView listView = inflate.findViewById(R.id.select_detail_dialog_list_view);
        listView.setAdapter(baseAdapter);
        listView.setOnItemClickListener(onItemClickListener);

        inflate.findViewById(R.id.select_detail_dialog_cancel).setOnClickListener(new ActionClickListener(dialog, 3));

        inflate.findViewById(R.id.select_detail_dialog_confirm).setOnClickListener(new ItemActionListener(onClickListener, dialog));

        dialog.setContentView(inflate);
        // Layout params are read only after setContentView, because a view inflated with a null
        // parent has none until the dialog attaches it.
        ViewGroup.LayoutParams layoutParams = inflate.getLayoutParams();
        layoutParams.width = selectDetailItemView.getResources().getDisplayMetrics().widthPixels;
        inflate.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.Animation_Bottom);
        dialog.show();
    }

    @Override
    public final void bind(RadioGroup radioGroup, AdSlotItem adSlotItem, List list) {
        super.bind(radioGroup, adSlotItem, list);

        inflate(getContext(), R.layout.item_select_detail_layout, this.contentLayout);

        this.aidRow = this.findViewById(R.id.layout_detail_aid);
        this.cidRow = this.findViewById(R.id.layout_detail_cid);
        this.aidText = this.findViewById(R.id.tv_detail_aid);
        this.cidText = this.findViewById(R.id.tv_detail_cid);

        // The first candidate matching the config model becomes selectedAid, and the search ends
        // at the cid whose id equals the config's cid. A later matching candidate may replace
        // selectedAid; one with an empty or null cidList ends the search with no cid selected.
        if (items != null && items.size() != 0) {
            outer:
            for (int i = 0; i < items.size(); i++) {
                if (((AdSlotItem) items.get(i)).matches(this.configModel)) {
                    this.selectedAid = (AdSlotItem) items.get(i);
                    this.aidText.setText(selectedAid.getDisplayName());

                    if (selectedAid.cidList != null && selectedAid.cidList.size() != 0) {
                        for (int j = 0; j < selectedAid.cidList.size(); j++) {
                            if (((AdnItem) selectedAid.cidList.get(j)).id.equals(this.configModel.cid)) {
                                selectedCid = (AdnItem) selectedAid.cidList.get(j);
                                this.cidText.setText(selectedCid.getDisplayName());
                                break outer;
                            }
                        }
                        // no matching cid under this aid: keep looking at the following items
                        continue;
                    }
                    break;
                }
            }
        }

        // Both dialogs draw from the same candidate list; the last argument picks aid (0) or cid
        // (1) handling.
        this.aidRow.setOnClickListener(new SelectItemClickListener(this, list, 0));
        this.cidRow.setOnClickListener(new SelectItemClickListener(this, list, 1));
    }

    @Override
    public final boolean isInvalid() {
        String aid = this.selectedAid != null ? this.selectedAid.aid : "";
        String cid = this.selectedCid != null ? this.selectedCid.id : "";

        // Both ids must be present with a trimmed length of exactly 16.
        return TextUtils.isEmpty(aid) || TextUtils.isEmpty(cid) || TextUtils.getTrimmedLength(aid) != 16 || TextUtils.getTrimmedLength(cid) != 16;
    }

    @Override
    public AdSlotItem getConfigModel() {
        String aid = this.selectedAid != null ? this.selectedAid.aid : "";
        String cid = this.selectedCid != null ? this.selectedCid.id : "";

        // Missing selections become empty ids; unlike KeyPairItemView this leaves configModel
        // unchanged.
        return new AdSlotItem(aid, cid);
    }

    @Override
    public String getImageMode() {
        return this.selectedCid != null ? this.selectedCid.imageMode : "";
    }
}
