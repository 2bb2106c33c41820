/*
 * Opens an editor when a sub-option row is clicked: labelled text fields for items of type 1, a
 * switch for every other type. The dialog gets the item's title and a ReportHelper built from this
 * listener, the dialog and the value the item held before editing.
 */
package app.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import java.util.ArrayList;

import app.editor.PairEditDialog;
import app.editor.SwitchEditDialog;
import app.editor.ValueEditDialog;

import app.model.GroupItem;

import app.report.ReportHelper;

public final class ItemClickListener implements View.OnClickListener {
    public final OptionSpinnerView spinnerView;
    public final GroupItem item;
    public final View itemView;

    public ItemClickListener(OptionSpinnerView optionSpinnerView, GroupItem groupItem, View view) {
        this.spinnerView = optionSpinnerView;
        this.item = groupItem;
        this.itemView = view;
    }

    @Override
    public final void onClick(View view) {
        ValueEditDialog editDialog;
        Context context = this.spinnerView.context;
        GroupItem groupItem = this.item;
        // Type 1 items hold text values; the fields offered depend on optionId, and an id not
        // listed below gets an empty field list.
        if (groupItem.type == 1) {
            PairEditDialog pairDialog = new PairEditDialog(context, 2131558491);
            editDialog = pairDialog;
            pairDialog.inputViews = new ArrayList();
            int optionId = groupItem.optionId;
            String str = groupItem.value;
            ArrayList arrayList = new ArrayList();
            switch (optionId) {
                case 8: {
                    String latitude = "";
                    String longitude = "";
                    // Option 8 keeps "latitude,longitude" in one string: "31.2,121.5" gives
                    // Latitude "31.2" and Longitude "121.5", "31.2" alone leaves Longitude empty,
                    // and an empty value leaves both empty.
                    String[] split = !TextUtils.isEmpty(str) ? str.split(",") : null;
                    if (split != null) {
                        latitude = split.length > 0 ? split[0] : "";
                        longitude = split.length > 1 ? split[1] : "";
                    }
                    arrayList.add(new Pair("Latitude", latitude));
                    arrayList.add(new Pair("Longitude", longitude));
                    break;
                }
                case 10:
                    arrayList.add(new Pair("IMEI", str));
                    break;
                case 13:
                    arrayList.add(new Pair("OAID", str));
                    break;
                case 18:
                    arrayList.add(new Pair("MAC", str));
                    break;
                default:
                    break;
            }
            pairDialog.pairs = arrayList;
        } else {
            SwitchEditDialog switchDialog = new SwitchEditDialog(context, 2131558490);
            editDialog = switchDialog;
            switchDialog.checked = false;
            // The switch starts on only when the stored value is exactly "1"; null or any other
            // text leaves it off.
            switchDialog.checked = "1".equals(groupItem.value);
        }
        // Read before show, so ReportHelper receives the value as it stood when the editor opened.
        String value = groupItem.value;
        editDialog.title = groupItem.title;
        editDialog.confirmListener = new ReportHelper(this, editDialog, value);
        editDialog.show();
    }
}
