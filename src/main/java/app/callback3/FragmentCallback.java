/*
 * Handles the result of a network request made for one of two fragments, chosen by mode. Mode 0
 * treats the data as an ad signature for a HomeFragment. A missing signature skips or ends the ad
 * flow, a signature for the reward-video type goes to showRewardAd, and any other type is stored
 * before a full-screen ad starts. Any other mode treats the data as a TheaterFragment list page,
 * collecting its shortplay ids and either filling the page directly or first fetching the dramas
 * through DramaMergeCallback. Errors follow the same split, and code 401 in mode 0 triggers a
 * guest-check SDK setup instead of a toast.
 */
package app.callback3;

import app.drama.listeners.AdEventCallback;

import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.modules.ad.AdManager;
import com.elsavel.drama.modules.drama.CSJDJModule;
import com.elsavel.drama.ui.frag.HomeFragment;
import com.elsavel.drama.ui.frag.TheaterFragment;

import api.request.ResultCallback;
import tracker.AdTracker2;
import app.callback.AdControl;
import config.AppConstants;
import app.device.DeviceChannelUtils;
import app.permission.ToastUtil;

import java.util.ArrayList;

/**
 * 合并 HomeFragment / TheaterFragment 中的 ResultCallback。
 *
 * mode=0  HomeFragment — 广告签名回调
 * 其余    TheaterFragment — 列表回调
 */
public final class FragmentCallback implements ResultCallback {
    /**
     * 0 selects the HomeFragment ad-signature branches. Any other value selects the
     * TheaterFragment list branches, and f must be of the matching type or the casts throw.
     */
    public final int mode;
    public final Fragment f;

    // mode=0 专用
    public final String adType;
    /**
     * Ad slot position in mode 0; in list mode it is passed unchanged to onPageLoaded and
     * DramaMergeCallback.
     */
    public final int position;

    public FragmentCallback(int position, Fragment host, String adType, int mode) {
        this.mode = mode;
        this.f = host;
        // In list mode adType serves as a key: loading is cleared and the list updated only when
        // it equals f.cacheKey().
        this.adType = adType;
        this.position = position;
    }

    @Override
    public final void onSuccess(int code, Object data) {
        switch (mode) {

            case 0: {
                HomeFragment f = (HomeFragment) this.f;
                // String.valueOf turns null data into the text "null", which is why that literal
                // is tested alongside the empty case.
                String adSign = String.valueOf(data);
                if (TextUtils.isEmpty(adSign) || "null".equals(adSign)) {
                    f.getContext();
                    AdTracker2.setLoading(false);
                    // Only a failed interstitial request outside a reward flow is skipped through
                    // onAdFinished; every other failure ends the ad flow through finishAdFlow.
                    if ("插全屏广告".equals(adType) && !f.isRewardAd) {
                        ToastUtil.show("插屏广告请求失败，已跳过");
                        f.onAdFinished();
                    } else {
                        ToastUtil.show("广告请求失败，请稍后再试！");
                        f.finishAdFlow();
                    }
                } else if ("激励视频广告".equals(adType)) {
                    f.showRewardAd(this.position, adType, adSign);
                } else {
                    f.adSign = adSign;
                    f.resetAdState();
                    String splashId = AppConstants.value;
                    String adId = AdControl.getAdId(108);
                    // Ad id 108 is looked up from AdControl, and the ad's events are routed back
                    // to this HomeFragment through an AdEventCallback built with the same
                    // position.
                    AdManager.getInstance().FullScreenAd(adId, this.position, new AdEventCallback(this.position, 1, f));
                }
                break;
            }

            default: {
                TheaterFragment f = (TheaterFragment) this.f;
                if (data instanceof JSONObject) {
                    JSONObject response = (JSONObject) data;
                    int lastPage = response.getIntValue("last_page");
                    JSONArray dataArr = response.getJSONArray("data");
                    if (dataArr != null) {
                        ArrayList<Long> dramaIds = new ArrayList<>();
                        for (int i = 0; i < dataArr.size(); i++) {
                            JSONObject item = dataArr.getJSONObject(i);
                            // Entries whose shortplay_id reads as 0, including entries without the
                            // field, are left out of the drama request. Example: ids [900, 0, 901]
                            // yield [900, 901].
                            if (item.getIntValue("shortplay_id") != 0) {
                                dramaIds.add(item.getLongValue("shortplay_id"));
                            }
                        }
                        if (dramaIds.isEmpty()) {
                            // 无 shortplay_id，不需要 CSJDrama，直接走原有列表填充
                            f.onPageLoaded(dataArr, adType, position, lastPage);
                        } else {
                            // 批量获取 CSJDrama，就绪后合并字段再填充
                            try {
                                // The request is wrapped so that any Throwable still delivers the
                                // unmerged entries to onPageLoaded.
                                CSJDJModule.requestDrama(dramaIds, new DramaMergeCallback(f, dataArr, adType, position, lastPage));
                            } catch (Throwable t) {
                                Log.e("####", "requestDrama 失败，保留接口封面", t);
                                f.onPageLoaded(dataArr, adType, position, lastPage);
                            }
                        }
                        // Returns after dispatching, so the loading reset below runs only when the
                        // data was not a JSONObject or had no data array.
                        return;
                    }
                }
                if (adType.equals(f.cacheKey())) {
                    f.loading = false;
                    f.updateList();
                }
                break;
            }
        }
    }

    @Override
    public final void onError(int code, String msg) {
        switch (mode) {

            case 0: {
                HomeFragment f = (HomeFragment) this.f;
                f.getContext();
                AdTracker2.setLoading(false);
                // A 401 is excluded so that even an interstitial failure with that code reaches
                // the branch that sets up the ad SDK with a guest check.
                if ("插全屏广告".equals(adType) && !f.isRewardAd && code != 401) {
                    ToastUtil.show("插屏广告请求失败，已跳过");
                    f.onAdFinished();
                } else {
                    if (code == 401) {
                        DeviceChannelUtils.initAdSdkWithGuestCheck(f.getContext());
                    } else {
                        ToastUtil.show("广告请求失败，请稍后再试！");
                    }
                    f.finishAdFlow();
                }
                break;
            }

            default: {
                TheaterFragment f = (TheaterFragment) this.f;
                String cacheKey = f.cacheKey();
                // The same key guard as onSuccess: the loading flag is cleared and the list
                // updated only when adType matches the fragment's current cache key.
                if (adType.equals(cacheKey)) {
                    f.loading = false;
                    f.updateList();
                }
                break;
            }
        }
    }
}
