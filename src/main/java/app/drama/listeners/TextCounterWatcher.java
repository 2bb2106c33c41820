/*
 * Keeps a character counter of the form "n/500" up to date while text is edited in the view this
 * watcher is attached to.
 */
package app.drama.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public final class TextCounterWatcher implements TextWatcher {
    public final TextView counter;

    public TextCounterWatcher(TextView textView) {
        this.counter = textView;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        // Counts every character in the editable, spaces included: 12 characters show "12/500".
        // The other two callbacks are left empty.
        StringBuilder sb = new StringBuilder();
        sb.append(editable.length());
        sb.append("/500");
        this.counter.setText(sb.toString());
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
