/*
 * Starts a search from the keyboard: the IME search action always searches, and any other action
 * searches only when it comes with an Enter key event.
 */
package app.drama.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import com.elsavel.drama.ui.SearchActivity;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final SearchActivity activity;

    public SearchEditorActionListener(SearchActivity activity) {
        this.activity = activity;
    }

    public final boolean onEditorAction(android.widget.TextView v, int a, android.view.KeyEvent e) {
        SearchActivity acticity = this.activity;
        if (a != android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) {
            int n = SearchActivity.defaultCode;
            acticity.getClass();
            // 非搜索动作时仅响应回车键
            if (e == null || e.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                // Returning false leaves the event to default handling, while the true below marks
                // it consumed.
                return false;
            }
        }
        String k = acticity.searchInput.getText().toString().trim();
        acticity.startSearch(k);
        return true;
    }
}
