/*
 * Applies two MineFragment responses, chosen by mode. Mode 0 stores the user payload in extraData
 * and writes the counts and money amounts into the text views. Any other mode replaces listData
 * with the response array, sizes the ad container, installs a fresh BannerPagerAdapter in the
 * middle of its endless range, rebuilds one indicator dot per item and restarts the auto-advance
 * task. Both paths do nothing unless the fragment's view is ready and the payload is a JSONObject.
 */
package app.callback3;

import android.os.Handler;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.frag.MineFragment;

import java.text.DecimalFormat;

/**
 * MineFragment 的网络回调。
 *
 * 根据 mode 选择处理：
 * - mode=0：用户信息回调，刷新人数、收益与金币显示
 * - 其它：轮播列表回调，重建轮播图和指示器
 */
public final class MineDataCallback implements api.request.ResultCallback {

    public final MineFragment fragment;
    public final int mode;

    public MineDataCallback(MineFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onSuccess(int type, Object data) {
        switch (mode) {
            case 0:
                // 用户信息回调。
                if (fragment.isViewReady() && data instanceof JSONObject) {
                    // Stored on the fragment first, and the labels below read their values from
                    // it.
                    fragment.extraData = (JSONObject) data;
                    fragment.balanceCountText.setText(String.valueOf(fragment.extraData.getIntValue("child_count")));
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Two fixed decimals, so 3.456 shows as "3.46" and a missing key shows "0.00".
                    fragment.balanceText.setText(df.format(fragment.extraData.getDoubleValue("child_money")));
                    fragment.coinCountText.setText(String.valueOf(fragment.extraData.getLongValue("coin")));
                    // The shown total is money + current_income + current_money, with missing keys
                    // counted as 0. For 1.2, 0.3 and 0.5 the label reads "2.00".
                    double coinMoney = fragment.extraData.getDoubleValue("money") + fragment.extraData.getDoubleValue("current_income");
                    double sum = coinMoney + fragment.extraData.getDoubleValue("current_money");
                    fragment.coinText.setText(df.format(sum));
                }
                break;
            default:
                // 轮播列表回调。
                JSONArray list = fragment.listData;
                if (fragment.isViewReady() && data instanceof JSONObject) {
                    JSONObject response = (JSONObject) data;
                    JSONArray dataArray = response.getJSONArray("data");
                    if (dataArray != null) {
                        // Replaced in place, so the adapter and page listener, which read
                        // fragment.listData, see the new items.
                        list.clear();
                        list.addAll(dataArray);
                        Runnable task = fragment.refreshTask;
                        Handler handler = fragment.mainHandler;
                        if (fragment.isViewReady()) {
                            if (list.isEmpty()) {
                                // An empty list hides the banner area and builds no adapter or
                                // dots.
                                fragment.adContainer.setVisibility(View.GONE);
                            } else {
                                fragment.adContainer.setVisibility(View.VISIBLE);
                                int screenWidth = fragment.getResources().getDisplayMetrics().widthPixels;
                                android.view.ViewGroup.LayoutParams layoutParams = fragment.adContainer.getLayoutParams();
                                if (layoutParams != null) {
                                    // Half of the screen width minus 24 dp. On a 1080 px screen
                                    // where 24 dp is 72 px, the height becomes round(1008 / 2) =
                                    // 504 px.
                                    layoutParams.height = Math.round((screenWidth - fragment.dpToPx(24)) / 2.0F);
                                    fragment.adContainer.setLayoutParams(layoutParams);
                                }
                                // A new adapter is set each time so the pager rebinds to the
                                // refreshed list.
                                fragment.bannerPager.setAdapter(new BannerPagerAdapter(fragment, 0));
                                // Starting at list.size() * 100 maps to item 0 and leaves many
                                // pages for swiping backwards; with 5 items the pager opens at
                                // page 500.
                                fragment.bannerPager.setCurrentItem(list.size() * 100, false);
                                // Clearing first keeps repeated refreshes from stacking page
                                // listeners.
                                fragment.bannerPager.clearOnPageChangeListeners();
                                fragment.bannerPager.addOnPageChangeListener(new MinePageChangeListener(fragment));
                                fragment.bannerIndicatorLayout.removeAllViews();
                                for (int index = 0; index < list.size(); index++) {
                                    View dot = new View(fragment.requireContext());
                                    android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(fragment.dpToPx(9), fragment.dpToPx(3));
                                    lp.setMargins(fragment.dpToPx(2), 0, fragment.dpToPx(2), 0);
                                    dot.setLayoutParams(lp);
                                    // The first dot starts in the active style to match item 0,
                                    // and MinePageChangeListener swaps styles as pages change.
                                    dot.setBackgroundResource(index == 0 ? 2131231027 : 2131231028);
                                    fragment.bannerIndicatorLayout.addView(dot);
                                }
                                // Any pending post is cancelled before rescheduling, so a refresh
                                // does not leave an earlier one queued beside the new one.
                                handler.removeCallbacks(task);
                                // A single item never auto-advances; with two or more, the task
                                // runs after 4 seconds.
                                if (list.size() > 1) {
                                    handler.postDelayed(task, 4000L);
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onError(int type, String message) {
    }
}
