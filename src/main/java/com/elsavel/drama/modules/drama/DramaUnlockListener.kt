/*
 * Handles the SDK's unlock callbacks for DramaDetailActivity. unlockFlowStart either shows the
 * activity's continuous-unlock dialog or confirms an ad unlock of lockSet episodes right away.
 * showCustomAd shows the loading dialog, requests a reward video by rewardAdId, and sends each ad
 * event through dispatchCustomAdEvent, which hides the loading dialog and reports show, error or
 * reward results back to the SDK. unlockFlowEnd only logs.
 */
package com.elsavel.drama.modules.drama

import com.alibaba.fastjson.JSONObject
import com.bytedance.sdk.djx.DJXRewardAdResult
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo
import com.bytedance.sdk.djx.model.DJXDramaUnlockMethod
import com.bytedance.sdk.djx.model.DJXUnlockModeType
import com.elsavel.drama.modules.ad.AdManager

/**
 * 短剧解锁流程：
 * - unlockFlowStart：开启连续解锁且 SDK 标记为连续解锁时弹出确认框，否则直接按 lockSet 广告解锁
 * - showCustomAd：用 rewardAdId 加载激励视频，并把广告事件回传给 SDK
 */
class DramaUnlockListener(private val dramaDetailActivity: DramaDetailActivity) : IDJXDramaUnlockListener {
    override fun showCustomAd(drama: DJXDrama, customAdCallback: IDJXDramaUnlockListener.CustomAdCallback) {
        val rewardAdId = dramaDetailActivity.rewardAdId
        if (rewardAdId.isNotEmpty()) {
            // The loading dialog stays up until dispatchCustomAdEvent sees onError, onAdShow or
            // onRewardArrived.
            dramaDetailActivity.showUnlockLoading()
            val callback: (JSONObject) -> Unit = { obj ->
                dispatchCustomAdEvent(dramaDetailActivity, customAdCallback, obj)
            }
            // A registered unlock ad provider takes precedence; otherwise the request goes to the
            // AdManager instance with fixed extra arguments.
            val adProvider = AdManager.getDJXUnlockAdProvider()
            if (adProvider != null) {
                adProvider.loadRewardVideoAd(rewardAdId, callback)
            } else {
                AdManager.getInstance().RewardVideoAd(rewardAdId, "", "{}", 101, callback)
            }
        } else {
            customAdCallback.onError()
        }
    }

    override fun unlockFlowEnd(
        drama: DJXDrama,
        unlockErrorStatus: IDJXDramaUnlockListener.UnlockErrorStatus?,
        map: Map<String, *>?
    ) {
        DemoLog.d("DramaDetailActivity", "unlockFlowEnd: $drama, code: $unlockErrorStatus, map: $map")
    }

    override fun unlockFlowStart(
        drama: DJXDrama,
        unlockCallback: IDJXDramaUnlockListener.UnlockCallback,
        map: Map<String, *>?
    ) {
        // The map value must be the Boolean true; any other value, or a missing map, falls through
        // to a single default unlock.
        if (dramaDetailActivity.enableContinuesUnlock && map?.get("is_continuity_unlock") == true) {
            dramaDetailActivity.showContinuesDialog(
                dramaDetailActivity,
                dramaDetailActivity.lockSet,
                drama,
                unlockCallback,
                map,
                drama.index,
                map?.get("first_unlock_index") as? Int
            )
        } else {
            // Default path: confirms an ad unlock of lockSet episodes at once, with no dialog.
            unlockCallback.onConfirm(
                DJXDramaUnlockInfo(
                    drama.id, dramaDetailActivity.lockSet,
                    DJXDramaUnlockMethod.METHOD_AD,
                    false, null, false,
                    DJXUnlockModeType.UNLOCKTYPE_DEFAULT
                )
            )
        }
    }

    companion object {
        /** 按广告回调的 eventType 更新加载框，并通知 SDK 展示、失败或奖励结果 */
        fun dispatchCustomAdEvent(activity: DramaDetailActivity, callback: IDJXDramaUnlockListener.CustomAdCallback, obj: JSONObject) {
            // onRewardVideoAdLoad leaves the loading dialog up and starts playback; event types
            // not listed here are ignored.
            when (obj.getString("eventType")) {
                "onError" -> { activity.hideUnlockLoading(); callback.onError() }
                "onAdShow" -> { activity.hideUnlockLoading(); callback.onShow("") }
                "onRewardVideoAdLoad" -> AdManager.getInstance().showRewardVideoAd()
                "onRewardArrived" -> {
                    activity.hideUnlockLoading()
                    // A missing isRewardValid reads as false, so the SDK is told the reward failed
                    // verification.
                    val ok = obj.getBooleanValue("isRewardValid")
                    callback.onRewardVerify(DJXRewardAdResult(ok))
                }
            }
        }
    }
}
