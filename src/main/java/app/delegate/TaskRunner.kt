/*
 * Runs self-rescheduling UI timers: run() casts target to the type that kind selects, then updates
 * a countdown label, a progress value or a banner page on it. Most branches decrement a counter on
 * the target and, while it stays positive, post this same runnable back to the target's handler or
 * view, so one instance repeats until the counter hits zero. Branches 10 and 17 recompute the
 * remaining time from a clock on each pass and poll every 250 ms. Branches 15 and 16 have no stop
 * condition and repost every 4 s. A kind with no branch does nothing.
 */
package app.delegate

import android.content.ContentProvider
import android.content.Context
import android.os.Build
import android.os.Message
import android.os.SystemClock
import android.util.Log
import app.ads.bridge.AdCallbackRouter
import app.callback.ResultCallback
import app.diag.DiagHelper
import app.display.AppLogUtils
import app.permission.FloatBall
import app.permission.PopupDialog2
import app.util3.PrefsStore as FlowState
import com.elsavel.drama.R
import com.elsavel.drama.ui.BindMobileActivity
import com.elsavel.drama.ui.DramaPlayerActivity
import com.elsavel.drama.ui.DramaViewActivity
import com.elsavel.drama.ui.MobileLoginActivity
import com.elsavel.drama.ui.MobilePhoneActivity
import com.elsavel.drama.ui.TutelageActivity
import com.elsavel.drama.ui.frag.MineFragment
import com.elsavel.drama.ui.frag.TheaterFragment
import com.elsavel.drama.ui.frag.WelfareFragment
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.net.ssl.HttpsURLConnection
import org.json.JSONException
import org.json.JSONObject

/**
 * 按 [kind] 分派执行对应任务的 Runnable, [target] 为该任务操作的对象。
 */
class TaskRunner(
    @JvmField val target: Any,
    @JvmField val kind: Int,
) : Runnable {

    override fun run() {
        // Each branch casts target unchecked, so a target whose type does not match kind throws
        // ClassCastException.
        when (kind) {
            4 -> {
                // The default is the current time, so a missing "progressStartTime" key gives an
                // elapsed time of 0.
                val elapsed = System.currentTimeMillis() - FlowState.getLong("progressStartTime", System.currentTimeMillis())
                val floatBall = target as FloatBall
                // Integer percent clamped to 0..100; for example, duration 30000 ms and elapsed
                // 15000 ms gives 1500000 / 30000 = 50.
                floatBall.progress = Math.min(100L, Math.max(0L, (elapsed * 100) / floatBall.duration)).toInt()
                // The computed percent is also saved under "adProcess" in the prefs store.
                FlowState.putInt("adProcess", floatBall.progress)
                floatBall.refresh()
                if (floatBall.progress < 100) {
                    // Ticks about once per percent, at least 10 ms apart; a 30000 ms duration
                    // repeats every 300 ms, and a 500 ms duration is raised to 10 ms.
                    floatBall.handler.postDelayed(this, Math.max(10L, floatBall.duration / 100))
                }
            }
            5 -> {
                val popupDialog = target as PopupDialog2
                // The counter is decremented before the check, so a starting value of 5 first
                // shows 4, and at 1 the branch goes straight to the final state.
                val remaining = popupDialog.countdown - 1
                popupDialog.countdown = remaining
                if (remaining > 0) {
                    // The "0" is a fixed prefix, so 4 renders as "(04s)".
                    popupDialog.claimButton.text = "立即领取(0" + popupDialog.countdown + "s)"
                    popupDialog.handler.postDelayed(this, 1000L)
                } else {
                    // At zero the button gets its plain label, a new background, white text (-1 is
                    // ARGB white) and becomes clickable again.
                    popupDialog.claimButton.text = "立即领取"
                    popupDialog.claimButton.setBackgroundResource(R.drawable.eight_item_shape)
                    popupDialog.claimButton.setTextColor(-1)
                    popupDialog.claimButton.isClickable = true
                }
            }
            7 -> {
                (target as AdCallbackRouter).pending = false
            }
            9 -> {
                val bindMobileActivity = target as BindMobileActivity
                // Verification-code resend countdown, one second per tick; the button is
                // re-enabled with its default label when the counter reaches 0.
                bindMobileActivity.countdown = bindMobileActivity.countdown - 1
                if (bindMobileActivity.countdown > 0) {
                    bindMobileActivity.sendCodeButton.text = bindMobileActivity.countdown.toString() + "秒后发送"
                    bindMobileActivity.handler.postDelayed(this, 1000L)
                } else {
                    bindMobileActivity.sendCodeButton.setText("发送验证码")
                    bindMobileActivity.sendCodeButton.isEnabled = true
                }
            }
            10 -> {
                val dramaPlayerActivity = target as DramaPlayerActivity
                // Rounds the remaining milliseconds up to whole seconds: 1500 ms gives (1500 +
                // 999) / 1000 = 2, 1000 ms gives 1, and a past deadline is clamped to 0.
                dramaPlayerActivity.unlockCountdownSeconds = Math.max(0L, (dramaPlayerActivity.unlockRetryAt - System.currentTimeMillis() + 999) / 1000).toInt()
                if (dramaPlayerActivity.unlockCountdownSeconds <= 0) {
                    // The activity's countdownTask reference is cleared before cancelCountdown
                    // runs, and then the unlock button is restored with the episode number.
                    dramaPlayerActivity.countdownTask = null
                    dramaPlayerActivity.cancelCountdown()
                    dramaPlayerActivity.unlockButton.text = "观看广告解锁" + dramaPlayerActivity.unlockEpisodeNum + "集"
                    dramaPlayerActivity.setUnlockButtonEnabled(true)
                } else {
                    dramaPlayerActivity.updateCountdownText()
                    // Polls every 250 ms rather than 1 s, so the shown seconds follow the wall
                    // clock even when a tick runs late.
                    dramaPlayerActivity.handler.postDelayed(this, 250L)
                }
            }
            11 -> {
                val dramaViewActivity = target as DramaViewActivity
                // Same decrement-first pattern as the code countdowns, applied to the unlock retry
                // wait.
                dramaViewActivity.retryCountdown = dramaViewActivity.retryCountdown - 1
                if (dramaViewActivity.retryCountdown > 0) {
                    val button = dramaViewActivity.unlockButton
                    // formatDuration turns the remaining seconds into the wait text shown on the
                    // button.
                    button.setText("解锁失败，" + DramaViewActivity.formatDuration(dramaViewActivity.retryCountdown.toLong()) + "后重试")
                    // This branch reposts through the button view rather than through a handler.
                    dramaViewActivity.unlockButton.postDelayed(this, 1000L)
                } else {
                    // At zero the failure flag is cleared and the button is made clickable before
                    // resetUnlockButton redraws it.
                    dramaViewActivity.unlockFailed = false
                    dramaViewActivity.unlockButton.setClickable(true)
                    dramaViewActivity.resetUnlockButton()
                }
            }
            12 -> {
                val mobileLoginActivity = target as MobileLoginActivity
                mobileLoginActivity.retryCount = mobileLoginActivity.retryCount - 1
                if (mobileLoginActivity.retryCount > 0) {
                    // Shows the seconds left and reposts after 1 s until retryCount reaches 0.
                    mobileLoginActivity.sendCodeView.text = mobileLoginActivity.retryCount.toString() + "秒后发送"
                    mobileLoginActivity.mainHandler.postDelayed(this, 1000L)
                } else {
                    mobileLoginActivity.sendCodeView.isEnabled = true
                    mobileLoginActivity.sendCodeView.setText("发送验证码")
                }
            }
            13 -> {
                val mobilePhoneActivity = target as MobilePhoneActivity
                mobilePhoneActivity.retryCount = mobilePhoneActivity.retryCount - 1
                if (mobilePhoneActivity.retryCount > 0) {
                    // Same resend countdown as kind 12, driven by this activity's retryCount and
                    // mainHandler.
                    mobilePhoneActivity.sendCodeView.text = mobilePhoneActivity.retryCount.toString() + "秒后发送"
                    mobilePhoneActivity.mainHandler.postDelayed(this, 1000L)
                } else {
                    mobilePhoneActivity.sendCodeView.setText("发送验证码")
                    mobilePhoneActivity.sendCodeView.isEnabled = true
                }
            }
            14 -> {
                val tutelageActivity = target as TutelageActivity
                tutelageActivity.secondsLeft = tutelageActivity.secondsLeft - 1
                if (tutelageActivity.secondsLeft > 0) {
                    // Same resend countdown, counting down secondsLeft on the action button.
                    tutelageActivity.actionButton.text = tutelageActivity.secondsLeft.toString() + "秒后发送"
                    tutelageActivity.handler.postDelayed(this, 1000L)
                } else {
                    tutelageActivity.actionButton.setText("发送验证码")
                    tutelageActivity.actionButton.isEnabled = true
                }
            }
            15 -> {
                val mineFragment = target as MineFragment
                // The banner only advances when there are at least two items and an adapter is
                // set, with a smooth scroll to the next index.
                if (mineFragment.listData.size > 1 && mineFragment.bannerPager.getAdapter() != null) {
                    mineFragment.bannerPager.setCurrentItem(mineFragment.bannerPager.getCurrentItem() + 1, true)
                }
                // Reposts even when no page change happened, so auto-scroll resumes once enough
                // items are loaded.
                mineFragment.mainHandler.postDelayed(this, 4000L)
            }
            16 -> {
                val theaterFragment = target as TheaterFragment
                // Same banner auto-advance as kind 15, using banners and viewPager.
                if (theaterFragment.banners.size > 1 && theaterFragment.viewPager.getAdapter() != null) {
                    theaterFragment.viewPager.setCurrentItem(theaterFragment.viewPager.getCurrentItem() + 1, true)
                }
                theaterFragment.handler.postDelayed(this, 4000L)
            }
            17 -> {
                FloatBall.getInstance()
                // The remaining seconds come from FloatBall rather than from a local decrement, so
                // each tick re-reads the current cooldown.
                val cooldown = FloatBall.getCooldownSeconds()
                val welfareFragment = target as WelfareFragment
                welfareFragment.watchCountdown = cooldown
                if (welfareFragment.watchCountdown <= 0) {
                    FloatBall.getInstance()
                    // When the cooldown has run out, both prefs keys are reset so the watch button
                    // no longer shows a cooldown, and no repost happens.
                    FlowState.putBoolean("shouldGoWatchCountdown", false)
                    FlowState.putLong("goWatchCooldownStart", 0L)
                    welfareFragment.updateWatchButton()
                } else {
                    welfareFragment.updateWatchButton()
                    welfareFragment.mainHandler.postDelayed(this, 250L)
                }
            }
            18 -> {
                val popupDialog = target as PopupDialog2
                // Same flow as kind 5, but the label is built with String.format in Locale.CHINA.
                val i = popupDialog.countdown - 1
                popupDialog.countdown = i
                if (i > 0) {
                    popupDialog.claimButton.text = String.format(Locale.CHINA, "立即领取(0%ds)", i)
                    popupDialog.handler.postDelayed(this, 1000L)
                } else {
                    popupDialog.claimButton.text = "立即领取"
                    popupDialog.claimButton.setBackgroundResource(R.drawable.eight_item_shape)
                    popupDialog.claimButton.setTextColor(-1)
                    // This branch re-enables the button through isEnabled, whereas kind 5 sets
                    // isClickable.
                    popupDialog.claimButton.isEnabled = true
                }
            }
        }
    }
}
