/*
 * Detail row whose content is two free-text fields, filled from the config model's aid and cid and
 * read back as a new AdSlotItem.
 */
package app.view;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.bytedance.tools.R;
import com.bytedance.tools.ui.ui.ToolRitDetailActivity;

import java.util.ArrayList;
import java.util.List;

import app.model.AdSlotItem;

public final class KeyPairItemView extends BaseDetailItemView {
    public KeyPairItemView(ToolRitDetailActivity activity, RadioGroup radioGroup, AdSlotItem adSlotItem, ArrayList list) {
        super(activity, radioGroup, adSlotItem, list);
    }

    @Override
    public final void bind(RadioGroup group, AdSlotItem item, List items) {
        super.bind(group, item, items);

        // Attaches the two-field layout to the content area; this must happen before the
        // findViewById calls below can find the fields.
        inflate(getContext(), R.layout.item_key_pair_layout, contentLayout);

        EditText keyEdit = findViewById(R.id.key_edit_key);
        EditText valueEdit = findViewById(R.id.key_edit_value);

        // With no config model the fields stay empty, and isInvalid reports true until both are
        // filled.
        if (this.configModel != null) {
            keyEdit.setText(configModel.aid);
            valueEdit.setText(configModel.cid);
        }
    }

    @Override
    public final boolean isInvalid() {
        // Invalid when either field is empty or either trimmed length is not exactly 16: "
        // 0123456789abcdef " passes, a 15-character key fails.
        EditText keyEdit = findViewById(R.id.key_edit_key);
        EditText valueEdit = findViewById(R.id.key_edit_value);

        String key = keyEdit.getText().toString();
        String val = valueEdit.getText().toString();
        // Length is checked on trimmed text, and getConfigModel stores the trimmed text.
        return TextUtils.isEmpty(key) || TextUtils.isEmpty(val) || TextUtils.getTrimmedLength(key) != 16 || TextUtils.getTrimmedLength(val) != 16;
    }

    @Override
    public AdSlotItem getConfigModel() {
        EditText keyEdit = findViewById(R.id.key_edit_key);
        EditText valueEdit = findViewById(R.id.key_edit_value);

        // Replaces the stored config model with one built from the current field text, so later
        // reads of configModel see the edit.
        configModel = new AdSlotItem(keyEdit.getText().toString().trim(), valueEdit.getText().toString().trim());

        return configModel;
    }

    @Override
    public String getImageMode() {
        return "";
    }
}
