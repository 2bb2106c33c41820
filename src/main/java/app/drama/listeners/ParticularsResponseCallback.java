/*
 * Handles responses to ParticularsActivity requests: mode 0 fills the detail screen and any other
 * mode fills the recommendation cache. Mode 0 stores the detail object on the activity, rebuilds
 * the episode list and picks the current video. It then sets the text fields and cover images,
 * builds one range tab per page of episodes, and installs an EpisodeGridAdapter. The other mode
 * keeps each nested array of the response as one page and passes all pages, merged into one array,
 * to loadRecommend. Errors go to private handlers with empty bodies.
 */
package app.drama.listeners;

import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.elsavel.drama.ui.ParticularsActivity;

import api.request.ResultCallback;
import app.util.ValueHelper;

import java.util.ArrayList;

public final class ParticularsResponseCallback implements ResultCallback {
    public final int mode;
    public final ParticularsActivity activity;

    public ParticularsResponseCallback(ParticularsActivity particularsActivity, int i) {
        this.mode = i;
        this.activity = particularsActivity;
    }

    private final void reportError(int i, String str) {
    }

    private final void reportStatus(int i, String str) {
    }

    @Override
    public final void onError(int i, String str) {
        switch (this.mode) {
            case 0:
                reportStatus(i, str);
                return;
            default:
                reportError(i, str);
                return;
        }
    }

    @Override
    public final void onSuccess(int i, Object obj) {
        switch (this.mode) {
            case 0: {
                ParticularsActivity activity = this.activity;
                ArrayList episodes = activity.pendingItems;
                if (obj instanceof JSONObject) {
                    // detailJson is assigned first so that the fields below read from this
                    // response. The episode list is cleared even when video_data is absent.
                    JSONArray videoData = (activity.detailJson = (JSONObject) obj).getJSONArray("video_data");
                    episodes.clear();
                    if (videoData != null) {
                        for (int i1 = 0; i1 < videoData.size(); i1++) {
                            JSONObject video = videoData.getJSONObject(i1);
                            // The episode whose id equals the activity's videoId becomes current,
                            // and if several match, the last one wins. currentVideo is not reset
                            // beforehand, so its earlier value stays when nothing matches.
                            if (video.getLongValue("id") == activity.videoId) {
                                activity.currentVideo = video;
                            }
                            episodes.add(video);
                        }
                    }
                    // Falls back to the first episode only when currentVideo has no fields, which
                    // needs currentVideo to be non-null before the first response.
                    if (activity.currentVideo.isEmpty() && !episodes.isEmpty()) {
                        activity.currentVideo = (JSONObject) episodes.get(0);
                    }
                    activity.titleView.setText(activity.detailJson.getString("name"));
                    TextView typeView = activity.subtitleView;
                    JSONArray types = activity.detailJson.getJSONArray("type_data");
                    String typeText;
                    if (types == null) {
                        typeText = "";
                    } else {
                        StringBuilder builder = new StringBuilder();
                        // Types are joined with single spaces, so ["a","b"] gives "a b"; a missing
                        // array gives an empty subtitle.
                        for (int i1 = 0; i1 < types.size(); i1++) {
                            if (i1 > 0) {
                                builder.append(" ");
                            }
                            builder.append(types.getString(i1));
                        }
                        typeText = builder.toString();
                    }
                    typeView.setText(typeText);
                    activity.tagView.setText(activity.detailJson.getIntValue("views") + "\u6b21\u89c2\u770b");
                    String story = activity.detailJson.getString("story");
                    // An empty or missing story shows a fixed placeholder text instead.
                    activity.descView.setText(TextUtils.isEmpty(story) ? "\u6682\u65e0\u7b80\u4ecb" : story);
                    activity.countView.setText("\u5168" + activity.detailJson.getIntValue("sum") + "\u96c6");
                    String image = activity.detailJson.getString("img");
                    if (!TextUtils.isEmpty(image)) {
                        // Relative image paths are prefixed with the activity's imageBaseUrl, and
                        // anything starting with "http" is used directly. The same image loads
                        // into both the cover and the background views.
                        if (!image.startsWith("http")) {
                            image = ValueHelper.concat(new StringBuilder(), activity.imageBaseUrl, image);
                        }
                        Glide.with(activity).load(image).placeholder(android.R.color.darker_gray).centerCrop().into(activity.coverImage);
                        Glide.with(activity).load(image).placeholder(android.R.color.darker_gray).centerCrop().into(activity.backImage);
                    }
                    int rangeSize = activity.maxItems;
                    if (!episodes.isEmpty()) {
                        // Ceiling division, which needs maxItems to be positive. For example, 25
                        // episodes with maxItems 10 give 3 tabs: the first labelled through
                        // ValueHelper.concatInt, then "11-20" and "21-25". With a single page the
                        // first-tab branch is taken, so its label is built from maxItems, not from
                        // the episode count.
                        int pageCount = (episodes.size() + rangeSize - 1) / rangeSize;
                        // Old tabs are removed only when there are episodes, so an empty response
                        // leaves the previous tabs and adapter in place.
                        activity.tabContainer.removeAllViews();
                        for (int i3 = 0; i3 < pageCount; i3++) {
                            LinearLayout layout = new LinearLayout(activity);
                            layout.setOrientation(0);
                            layout.setGravity(16);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                            params.rightMargin = activity.dpToPx(10);
                            layout.setLayoutParams(params);
                            TextView view = new TextView(activity);
                            view.setText(i3 == 0 ? ValueHelper.concatInt(rangeSize, "1-")
                                    : i3 == pageCount - 1 ? i3 * rangeSize + 1 + "-" + episodes.size()
                                    : i3 * rangeSize + 1 + "-" + (i3 + 1) * rangeSize);
                            view.setTextSize(14.0F);
                            view.setPadding(activity.dpToPx(12), 0, activity.dpToPx(6), 0);
                            layout.addView(view);
                            TextView divider = new TextView(activity);
                            divider.setText("|");
                            divider.setTextColor(-5263181);
                            divider.setTextSize(14.0F);
                            divider.setPadding(0, 0, activity.dpToPx(6), 0);
                            layout.addView(divider);
                            // Each tab's listener carries its page index, so tapping a tab selects
                            // that range.
                            layout.setOnClickListener(new IndexedClickListener(activity, i3, 1));
                            activity.tabContainer.addView(layout);
                        }
                        // Tab colours are updated only after all tabs exist.
                        activity.updateTabColors();
                        activity.recyclerView.setAdapter(new EpisodeGridAdapter(activity));
                    }
                }
                return;
            }
            default: {
                ParticularsActivity activity = this.activity;
                ArrayList pages = activity.recommendList;
                // Pages are replaced only when the response is an array, and elements that are not
                // arrays are skipped.
                if (obj instanceof JSONArray) {
                    JSONArray array = (JSONArray) obj;
                    pages.clear();
                    for (int i2 = 0; i2 < array.size(); i2++) {
                        Object item = array.get(i2);
                        if (item instanceof JSONArray) {
                            pages.add((JSONArray) item);
                        }
                    }
                    // Pages are merged in order, so pages of 3 and 2 items give a 5-item array.
                    // The separate pages stay cached for the click listener to cycle through
                    // later.
                    if (!pages.isEmpty()) {
                        JSONArray merged = new JSONArray();
                        int size = pages.size();
                        for (int i2 = 0; i2 < size; i2++) {
                            JSONArray page = (JSONArray) pages.get(i2);
                            for (int i3 = 0; i3 < page.size(); i3++) {
                                merged.add(page.getJSONObject(i3));
                            }
                        }
                        activity.loadRecommend(merged);
                    }
                }
                return;
            }
        }
    }
}
