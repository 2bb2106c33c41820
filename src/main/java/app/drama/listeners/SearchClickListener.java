/*
 * Handles taps on the search screen: close it, search with the typed text, reset the search state,
 * or ask before clearing the history.
 */
package app.drama.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.callback.DialogClickListener;
import com.elsavel.drama.ui.SearchActivity;

public final class SearchClickListener implements View.OnClickListener {

    public final int action;
    public final SearchActivity activity;

    public SearchClickListener(SearchActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    public final void onClick(android.view.View view) {
        int a = this.action;
        SearchActivity acticity = this.activity;
        switch(a){
            case 0:
                int i = SearchActivity.defaultCode;
                acticity.finish();
                break;
            case 1:
                // Leading and trailing spaces are trimmed, and the text is passed on even when
                // empty, so any such check is left to startSearch.
                String keyword = acticity.searchInput.getText().toString().trim();
                acticity.startSearch(keyword);
                break;
            case 2:
                // The reset increments requestSeq and sets loading to false, keyword to empty and
                // both page counters to 1 before any view changes.
                acticity.requestSeq++;
                acticity.loading = false;
                acticity.keyword = "";
                acticity.page = 1;
                acticity.startPage = 1;
                acticity.searchInput.setText("");
                acticity.searchInput.setSelection(0);
                acticity.resultItems.clear();
                // The adapter is notified only if one is attached, so a reset before any adapter
                // exists does not fail on null.
                if (acticity.resultList.getAdapter() != null) {
                    acticity.resultList.getAdapter().notifyDataSetChanged();
                }
                // After the reset the loading view is shown and the result list and empty hint are
                // hidden. The input then takes focus and the keyboard is requested, which is
                // skipped if no input service is returned.
                acticity.loadingView.setVisibility(View.VISIBLE);
                acticity.resultList.setVisibility(View.GONE);
                acticity.emptyHint.setVisibility(View.GONE);
                acticity.refreshHistoryTags();
                acticity.searchInput.requestFocus();
                android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) acticity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(acticity.searchInput, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
                break;
            default:
                int j = SearchActivity.defaultCode;
                // Any action other than 0 to 2 asks for confirmation first. The clear runs through
                // DialogClickListener with code 1, and the negative button has no listener, so it
                // only closes the dialog.
                new AlertDialog.Builder(acticity).setMessage("确定清空历史记录？").setPositiveButton("确定", new DialogClickListener(acticity, 1)).setNegativeButton("取消", null).show();
                break;
        }
    }
}
