/*
 * Click listener for ParticularsActivity whose action code picks the effect: 0 closes the
 * activity, 1 opens the player, 2 toggles the story text, and any other value shows
 * recommendations.
 */
package app.drama.listeners;

import android.view.View;

import api.request.ApiClient;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.ParticularsActivity;

import java.util.ArrayList;

public final class ParticularsClickListener implements View.OnClickListener {
    public final int action;
    public final ParticularsActivity activity;

    public ParticularsClickListener(ParticularsActivity particularsActivity, int i) {
        this.action = i;
        this.activity = particularsActivity;
    }

    @Override
    public final void onClick(View v) {
        ParticularsActivity activity = this.activity;
        switch (this.action) {
            case 0:
                activity.finish();
                return;
            case 1: {
                // weigh is treated as a 1-based episode number and turned into a 0-based index.
                // For example, weigh 5 opens index 4, and a missing or non-positive weigh opens
                // index 0.
                int weigh = activity.currentVideo.getIntValue("weigh");
                activity.openPlayer(weigh > 0 ? weigh - 1 : 0);
                return;
            }
            case 2: {
                boolean expanded = activity.storyExpanded;
                activity.storyExpanded = !expanded;
                // Collapsed shows two lines and expanded removes the limit; the label and icon
                // follow the new state.
                activity.descView.setMaxLines(!expanded ? Integer.MAX_VALUE : 2);
                activity.expandToggleText.setText(activity.storyExpanded ? "\u6536\u8d77" : "\u5c55\u5f00");
                activity.expandToggleIcon.setImageResource(activity.storyExpanded ? 2131231350 : 2131231349);
                return;
            }
            default: {
                ArrayList pages = activity.recommendList;
                // With no cached pages, random video data is requested and
                // ParticularsResponseCallback mode 1 fills the cache. Otherwise the page index
                // advances and wraps; for example, with 3 pages, index 2 goes to 0.
                if (pages.isEmpty()) {
                    ApiClient.sendAfterSignatureCheck("pno", "videoDataRand", new JSONObject(), false,
                            new ParticularsResponseCallback(activity, 1));
                } else {
                    // cycle to the next cached page
                    activity.loadRecommend((JSONArray) pages.get(
                            activity.recommendPageIndex = (activity.recommendPageIndex + 1) % pages.size()));
                }
                return;
            }
        }
    }
}
