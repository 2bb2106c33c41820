/*
 * Opens the choice dialog for a detail row: type 0 lists every aid candidate, any other type lists
 * the cid entries of the candidate matching the selected aid. The adapter starts with row 0
 * marked, and its confirm action is an ItemActionListener given this listener and the adapter,
 * with code 1 for aids and 2 for cids.
 */
package app.view;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ChoiceAdapter;
import app.adapter.ItemActionListener;

import app.model.AdSlotItem;

public final class SelectItemClickListener implements View.OnClickListener {
    public final SelectDetailItemView detailView;
    public final List items;
    public final int type;

    public SelectItemClickListener(SelectDetailItemView selectDetailItemView, List list, int i) {
        this.type = i;
        this.detailView = selectDetailItemView;
        this.items = list;
    }

    @Override
    public final void onClick(View view) {
        ChoiceAdapter choiceAdapter;

        switch (type) {
            case 0: {
                Context context = this.detailView.getContext();
                choiceAdapter = new ChoiceAdapter(0);
                // Row 0 is preselected each time, whatever was chosen before.
                choiceAdapter.selectedPosition = 0;
                choiceAdapter.context = context;
                choiceAdapter.items = this.items;
                SelectDetailItemView.showSelectDialog(this.detailView, choiceAdapter, new AdapterItemClickListener(choiceAdapter, 0), new ItemActionListener(1, this, choiceAdapter));
                return;
            }
            default: {
                Context context = this.detailView.getContext();
                List arrayList = new ArrayList();
                choiceAdapter = new ChoiceAdapter(1);
                choiceAdapter.selectedPosition = 0;
                choiceAdapter.context = context;
                choiceAdapter.items = arrayList;
                // Scans for the candidate matching selectedAid; if none matches, a message asking
                // to choose an aid first goes to h_2.a and no dialog opens.
                int i = 0;
                while (true) {
                    if (i >= items.size()) {
                        com.bytedance.sdk.a.b.h_2.a(detailView.getContext(), "请先选中aid，再选择cid", 0);
                        return;
                    } else if (((AdSlotItem) items.get(i)).matches(this.detailView.selectedAid)) {
                        // The adapter switches from the empty placeholder list to that candidate's
                        // cidList before the dialog shows it.
                        choiceAdapter.items = ((AdSlotItem) items.get(i)).cidList;
                        choiceAdapter.notifyDataSetChanged();
                        SelectDetailItemView.showSelectDialog(this.detailView, choiceAdapter, new AdapterItemClickListener(choiceAdapter, 1), new ItemActionListener(2, this, choiceAdapter));
                        return;
                    } else {
                        i++;
                    }
                }
            }
        }
    }
}
