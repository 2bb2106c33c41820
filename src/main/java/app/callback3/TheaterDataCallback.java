/*
 * Applies three theater data responses to a TheaterFragment, chosen by kind: 0 fills the banner
 * carousel, 1 fills the top-level types, and any other kind fills the full category list. Kind 1
 * and the other kinds set bannerLoaded or categoryLoaded on both success and error, then call
 * startIfReady. The fragment can therefore move on once both requests finish, whichever comes last
 * and even if one fails. Kind 0 ignores errors and leaves the current banners in place.
 */
package app.callback3;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.frag.TheaterFragment;

import api.request.ResultCallback;
import app.util.ValueHelper;

public final class TheaterDataCallback implements ResultCallback {
    public final int kind;
    public final TheaterFragment fragment;

    public TheaterDataCallback(TheaterFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(int code, Object result) {
        switch (kind) {
            case 0: {
                TheaterFragment theater = fragment;
                // The fragment's own banners array is cleared and refilled in place rather than
                // replaced.
                JSONArray lookupBanners = theater.banners;
                if (result instanceof JSONObject) {
                    JSONArray dataArr = ((JSONObject) result).getJSONArray("data");
                    // A non-object result or a missing data array keeps the previous banners, so a
                    // failed reload still shows the old ones.
                    if (dataArr != null) {
                        lookupBanners.clear();
                        lookupBanners.addAll(dataArr);
                    }
                }
                if (lookupBanners.isEmpty()) {
                    // 8 is View.GONE and 0 is View.VISIBLE.
                    theater.specialNavContainer.setVisibility(8);
                } else {
                    theater.specialNavContainer.setVisibility(0);
                    // The banner height is half of the screen width minus 24 dp; if widthPixels is
                    // 1080 and dpToPx(24) returns 72, the width is 1008 and the height
                    // round(504.0) = 504.
                    int screenWidth = theater.getResources().getDisplayMetrics().widthPixels - theater.dpToPx(24);
                    ViewGroup.LayoutParams p = theater.specialNavContainer.getLayoutParams();
                    if (p != null) {
                        p.height = Math.round(screenWidth / 2.0F);
                        theater.specialNavContainer.setLayoutParams(p);
                    }

                    theater.viewPager.setAdapter(new BannerPagerAdapter(theater, 1));
                    // Old listeners are cleared before one is added, so repeated loads do not
                    // stack page-change listeners.
                    theater.viewPager.clearOnPageChangeListeners();
                    theater.viewPager.addOnPageChangeListener(new TheaterPageChangeListener(theater));
                    // One indicator dot per banner, 9 by 3 dp with 2 dp side margins; the first
                    // dot gets a different background from the rest.
                    theater.topTabLayout.removeAllViews();
                    int index = 0;
                    int size = lookupBanners.size();
                    while (index < size) {
                        int i2 = index;
                        View dot = new View(theater.requireContext());
                        Object lp2Obj = new LinearLayout.LayoutParams(theater.dpToPx(9), theater.dpToPx(3));
                        // LinearLayout.LayoutParams extends MarginLayoutParams, so this cast holds
                        // and allows setMargins.
                        ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) lp2Obj;
                        lp2.setMargins(theater.dpToPx(2), 0, theater.dpToPx(2), 0);
                        dot.setLayoutParams((ViewGroup.LayoutParams) lp2Obj);
                        int dotIndex = i2;
                        if (dotIndex == 0) {
                            dot.setBackgroundResource(2131231027);
                        } else {
                            dot.setBackgroundResource(2131231028);
                        }
                        theater.topTabLayout.addView(dot);
                        index = dotIndex + 1;
                    }

                    Handler handler = theater.handler;
                    Runnable bannerRunnable = theater.bannerRunnable;
                    // Any pending auto-scroll is removed first, so at most one bannerRunnable is
                    // queued after each load.
                    handler.removeCallbacks(bannerRunnable);
                    // A single banner stays on item 0 with no auto-scroll; with 3 banners the
                    // pager starts at item 300 and bannerRunnable is posted after 4000 ms.
                    if (lookupBanners.size() > 1) {
                        // start far from the first page so the banner can be swiped in both directions
                        theater.viewPager.setCurrentItem(lookupBanners.size() * 100, false);
                        handler.postDelayed(bannerRunnable, 4000);
                    }
                }
                break;
            }
            case 1: {
                TheaterFragment theater = fragment;
                if (result instanceof JSONArray) {
                    JSONArray typesArr = (JSONArray) result;
                    Log.e("#### \u5267\u573a\u4e00\u7ea7\u76ee\u5f55", "\u540e\u7aef\u8fd4\u56de\u6570\u91cf=" + typesArr.size());
                    theater.types.clear();
                    int index = 0;
                    int size = typesArr.size();
                    while (index < size) {
                        int i2 = index;
                        Object itemObj = typesArr.getJSONObject(i2);
                        JSONObject item = (JSONObject) itemObj;
                        // Items whose nav is 7 are dropped and the rest keep their order; the logs
                        // show the counts before and after filtering.
                        if (item.getIntValue("nav") != 7) {
                            theater.types.add(item);
                        }
                        Log.e("#### \u5267\u573a\u4e00\u7ea7\u76ee\u5f55", ValueHelper.buildIntString(i2, "item[", "] nav=").append(item.getIntValue("nav")).append(" name=").append(item.getString("name")).toString());
                        index = i2 + 1;
                    }
                    Log.e("#### \u5267\u573a\u4e00\u7ea7\u76ee\u5f55", "\u8fc7\u6ee4\u540e\u6570\u91cf=" + theater.types.size());
                }
                // Set even when the result is not an array, so startIfReady is not left waiting.
                theater.bannerLoaded = true;
                TheaterFragment.startIfReady(theater);
                break;
            }
            default: {
                TheaterFragment theater = fragment;
                if (result instanceof JSONArray) {
                    // The list is replaced only when an array arrives; otherwise the old
                    // categories stay.
                    theater.allCategories.clear();
                    theater.allCategories.addAll((JSONArray) result);
                }
                theater.categoryLoaded = true;
                TheaterFragment.startIfReady(theater);
                break;
            }
        }
    }

    /**
     * Kind 0 errors change nothing; other kinds mark their request loaded so startIfReady still
     * gets its flag.
     */
    @Override
    public final void onError(int code, String errMsg) {
        switch (kind) {
            case 0:
                break;
            case 1:
                fragment.bannerLoaded = true;
                TheaterFragment.startIfReady(fragment);
                break;
            default:
                fragment.categoryLoaded = true;
                TheaterFragment.startIfReady(fragment);
                break;
        }
    }
}
