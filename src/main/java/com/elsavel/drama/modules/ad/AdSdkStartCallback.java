/*
 * Handles the result of TTAdSdk.start using state stored in TTAdManagerHolder. Success clears the
 * failure count and flushes queued callbacks. Failure either schedules another start on the main
 * handler or gives up.
 */
package com.elsavel.drama.modules.ad;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdSdk;

// TTAdSdk.start 回调：失败时延迟重试，超过次数后放弃并执行等待中的回调
class AdSdkStartCallback implements TTAdSdk.Callback {

        public static void retryStart() {
            TTAdManagerHolder.startSdk();
        }

        @Override
        public void success() {
            Log.i("TTAdManagerHolder", "TTAdSdk.start success, isSdkReady=" + TTAdSdk.isSdkReady());
            TTAdManagerHolder.setStartFailCount(0);
            TTAdManagerHolder.flushCallbacks();
        }

        @Override
        public void fail(int code, String msg) {
            Log.e("TTAdManagerHolder", "TTAdSdk.start fail code=" + code + " msg=" + msg);
            // Counts 0 and 1 schedule a retry; the failure that finds the count at 2 gives up.
            if (TTAdManagerHolder.getStartFailCount() < 2) {
                TTAdManagerHolder.setStartFailCount(TTAdManagerHolder.getStartFailCount() + 1);
                TTAdManagerHolder.getMainHandler().postDelayed(
                        () -> TTAdManagerHolder.startSdk(), 2000L);
            } else {
                Log.e("TTAdManagerHolder", "TTAdSdk.start 重试2次仍失败，停止重试");
                TTAdManagerHolder.setStartFailCount(0);
                // Clearing the request flag lets a later ensureStarted call start again; queued
                // callbacks still run, with the SDK not ready.
                TTAdManagerHolder.resetStartRequested();
                TTAdManagerHolder.flushCallbacks();
            }
        }
}
