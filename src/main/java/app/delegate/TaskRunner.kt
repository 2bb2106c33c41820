package app.delegate

import android.content.ContentProvider
import android.content.Context
import android.os.Build
import android.os.Message
import android.os.SystemClock
import android.util.Log
import androidx.camera.camera2.internal.w_2
import app.ads.bridge.AdCallbackRouter
import app.callback.ResultCallback
import locale.LocaleContextWrapper
import app.diag.DiagHelper
import app.display.AppLogUtils
import app.display.TaskLog
import app.feedback.ActionClickListener
import app.io.IoUtils
import app.kernel.TaskQueue
import app.telsanor.DrawAdHolder
import app.telsanor.KsDrawFeedHolder
import app.telsanor.KsFeedHolder
import app.telsanor.KsFullVideoHolder
import app.telsanor.KsInterstitialHolder
import app.telsanor.KsNativeAdBridge
import app.telsanor.KsNativeFeedHolder
import app.telsanor.KsRewardHolder
import app.monitor.Checker
import app.permission.FloatBall
import app.permission.PopupDialog2
import flow.FlowState
import app.text.StringHelper
import app.toollog.ToolLog
import app.tools.FileHelper
import app.tools.ToolsUtils
import app.upload.UploadMarker
import app.upload.UploadScheduler
import app.upload.UploadTrigger
import dialog.DialogUtil
import app.worker.DelayedMessage
import app.worker.DelegateWorker
import app.worker.MarkerFiles
import app.worker.MessageBuffer
import app.worker.WorkerConfig
import app.worker.WorkerState
import com.apm.insight.Npth
import com.bytedance.msdk.adapter.ks.base.utils.MediationApiLog
import com.bytedance.tools.ToolsProvider
import com.bytedance.tools.ui.FeedBackActivity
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

    private fun loadDrawView() {
        val holder = target as DrawAdHolder
        // This returns without a render callback when there is no ad or the context has been
        // collected.
        if (holder.drawAd == null) return
        val context = holder.contextRef.get() as Context? ?: return
        holder.drawView = holder.drawAd!!.getDrawView(context)
        // This reports the configured ad size, not a measured one.
        holder.notifyRenderSuccess(holder.adSize.width, holder.adSize.height)
    }

    private fun destroyFullVideo() {
        val holder = target as KsFullVideoHolder
        MediationApiLog.i("TMe", "ks_KsFullVideoLoader onDestroy")
        // The listener is removed before the reference is dropped, so no further callbacks reach
        // this holder.
        holder.ad?.setFullScreenVideoAdInteractionListener(null)
        holder.ad?.let { holder.ad = null }
    }

    private fun destroyInterstitial() {
        val holder = target as KsInterstitialHolder
        holder.ad?.setAdInteractionListener(null)
        holder.ad?.let { holder.ad = null }
    }

    override fun run() {
        when (kind) {
            0 -> {
                try {
                    (target as NativeCrashState).performCheck()
                } catch (th: Throwable) {
                    com.apm.insight.b_2.a
                    LocaleContextWrapper.report("NPTH_CATCH", th)
                }
            }
            1 -> {
                val crashRequest = target as CrashRequest
                // A cancelled request ends the 500 ms chain, because the next runner is posted
                // only from inside this check.
                if (!crashRequest.cancelled) {
                    val crashState = crashRequest.state as NativeCrashState
                    // The empty block only waits until no other thread holds crashState.lock, so
                    // the pending task never starts while that lock is held elsewhere.
                    synchronized(crashState.lock) {
                    }
                    crashState.pendingTask.run()
                    CrashRequest.lastTickTime = SystemClock.uptimeMillis()
                    AppLogUtils.check()
                    DelegateWorker.getInstance().postDelayed((target as CrashRequest).nextRunner as TaskRunner, 500L)
                    // The heartbeat file is rewritten at most once per 30 s of uptime. The write
                    // time is updated before writing, so a failed write is not retried until the
                    // next 30 s window.
                    if (CrashRequest.lastTickTime - DiagHelper.lastWriteTime >= 30000L) {
                        DiagHelper.lastWriteTime = CrashRequest.lastTickTime
                        try {
                            val file = DiagHelper.heartbeatFile()
                            // The content is wall-clock time, while the throttle above uses
                            // uptime.
                            IoUtils.writeText(System.currentTimeMillis().toString(), file, false)
                        } catch (ignored: IOException) {
                        }
                    }
                }
            }
            2 -> {
                try {
                    // This waits 60 s after start, then checks readiness every 5 s. Once ready,
                    // init runs exactly once whatever its outcome; a failure is logged and not
                    // retried.
                    Thread.sleep(60000L)
                } catch (e: InterruptedException) {
                    Log.w("TT_TOOLS", e)
                }
                while (true) {
                    val contentProvider: ContentProvider = target as ToolsProvider
                    val mApplication = ToolsProvider.a
                    if (ToolsUtils.isReady(contentProvider.getContext())) {
                        val context = contentProvider.getContext()
                        try {
                            if (!ToolLog.initialized) {
                                ToolLog.initialized = ToolLog.init(context)
                            }
                            if (!ToolLog.initialized) {
                                Log.w("TT_TOOLS", "init clog failed")
                            } else {
                                ToolLog.start()
                                ToolLog.initialized = true
                                Log.w("TT_TOOLS", "init tool log success!")
                            }
                        } catch (e: Exception) {
                            ToolLog.initialized = false
                            Log.w("TT_TOOLS", e)
                        }
                        Log.d("TT_TOOLS", "init tool finished!")
                        return
                    }
                    try {
                        Thread.sleep(5000L)
                    } catch (e: InterruptedException) {
                        Log.w("TT_TOOLS", e)
                    }
                }
            }
            3 -> {
                val listener = target as ActionClickListener
                val feedBackActivity = listener.target as FeedBackActivity
                FeedBackActivity.e_4
                val uuid = UUID.randomUUID().toString()
                val callback = ResultCallback(1, feedBackActivity, uuid)
                val view = feedBackActivity.a
                // An absent view or text sends an empty message rather than failing.
                var msg = if (view == null || view.text == null) "" else feedBackActivity.a!!.text.toString()
                var zipFile: File? = null
                val logDirPath = ToolLog.logDir
                val zipName = w_2.D(uuid, ".zip")
                var zipOutputStream: ZipOutputStream? = null
                try {
                    val logDir = File(logDirPath)
                    zipFile = File(logDir.parentFile, zipName)
                    if (logDir.exists() && logDir.isDirectory) {
                        zipOutputStream = ZipOutputStream(FileOutputStream(zipFile))
                        for (entryFile in logDir.listFiles()!!) {
                            zipOutputStream.putNextEntry(ZipEntry(entryFile.name))
                            FileHelper.copyFile(zipOutputStream, entryFile)
                            zipOutputStream.closeEntry()
                        }
                        zipOutputStream.flush()
                    }
                } catch (e: IOException) {
                    Log.w("TT_TOOLS", e)
                } finally {
                    // This runs on every path, so the zip stream is closed even when an entry copy
                    // fails halfway.
                    FileHelper.closeQuietly(zipOutputStream)
                }
                if (zipFile != null) {
                    try {
                        val params = JSONObject()
                        params.putOpt("app_name", ToolsProvider.a.getPackageName())
                        params.putOpt("app_id", ToolLog.getInfo(2))
                        params.putOpt("device", ToolLog.getInfo(3))
                        params.putOpt("os_api", Build.VERSION.SDK_INT)
                        params.putOpt("os_version", Build.VERSION.RELEASE)
                        params.putOpt("manufacturer", Build.MANUFACTURER)
                        params.putOpt("imei", ToolLog.getInfo(6))
                        params.putOpt("oaid", ToolLog.getInfo(7))
                        params.putOpt("android_id", ToolLog.getInfo(9))
                        params.putOpt("did", FileHelper.getDeviceId(ToolsProvider.a, 16))
                        params.putOpt("sdk_version", ToolsUtils.getSdkVersion("com.byted.pangle"))
                        params.putOpt("sdk_api_version", ToolsUtils.getSdkVersion("com.byted.pangle"))
                        params.putOpt("live_sdk_version", ToolsUtils.getSdkVersion("com.byted.live.lite"))
                        params.putOpt("live_sdk_api_version", ToolsUtils.getLiveSdkApiVersion())
                        params.putOpt("msg", msg)
                        params.putOpt("recordId", uuid)
                        // On success, msg is replaced by the request body built from params. If
                        // building throws JSONException, the user's raw text is sent instead.
                        msg = ToolsUtils.buildRequestBody(params).toString()
                    } catch (e: JSONException) {
                        Log.w("TT_TOOLS", e)
                    }
                }
                if (zipFile == null) {
                    callback.onFailure(-1, "zip file failed!")
                    return
                }
                var httpsURLConnection: HttpsURLConnection? = null
                var dataOutputStream: DataOutputStream? = null
                try {
                    val connection = URL("https://cloudapi.bytedance.net/faas/services/tty8am/invoke/user_alog_upload").openConnection() as HttpsURLConnection
                    httpsURLConnection = connection
                    connection.requestMethod = "POST"
                    connection.readTimeout = 20000
                    connection.connectTimeout = 10000
                    connection.doOutput = true
                    connection.doInput = true
                    connection.useCaches = false
                    val boundary = UUID.randomUUID().toString()
                    connection.setRequestProperty("Connection", "Keep-Alive")
                    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=$boundary")
                    connection.sslSocketFactory = IoUtils.getSslSocketFactory(IoUtils.getTrustManager())
                    connection.connect()
                    val outputStream = DataOutputStream(connection.outputStream)
                    dataOutputStream = outputStream
                    // The multipart body is the part header with the zip's name and length, the
                    // raw zip bytes, CRLF, the form fields from buildFormData, then the closing
                    // "--boundary--". A fresh random boundary for each request keeps it out of the
                    // payload.
                    outputStream.writeBytes("--$boundary\r\nContent-Disposition: form-data; name=\"logFile\"; filename=\"${zipFile.name}\"\r\nContent-Type: multipart/form-data\r\nContent-Length: ${zipFile.length()}\r\n\r\n")
                    outputStream.flush()
                    FileHelper.copyFile(outputStream, zipFile)
                    outputStream.writeBytes("\r\n")
                    outputStream.writeBytes(IoUtils.buildFormData(msg, boundary).toString())
                    outputStream.writeBytes("--$boundary--\r\n")
                    outputStream.flush()
                    outputStream.close()
                    val responseCode = connection.responseCode
                    // HttpURLConnection.getInputStream throws for 4xx and 5xx responses, so those
                    // land in the catch below with code -1. The else branch only sees other
                    // non-200 codes.
                    val inputStream = connection.inputStream
                    val reader = BufferedReader(InputStreamReader(inputStream))
                    val sb = StringBuilder()
                    while (true) {
                        val line = reader.readLine() ?: break
                        sb.append(line)
                    }
                    // Only a 200 removes the zip and the whole log directory. After any failure
                    // both stay on disk, and a retry zips the logs again under a new random name.
                    if (responseCode == 200) {
                        callback.onSuccess(sb.toString())
                        zipFile.delete()
                        FileHelper.deleteDir(File(ToolLog.logDir))
                    } else {
                        callback.onFailure(responseCode, sb.toString())
                    }
                    connection.disconnect()
                    FileHelper.closeQuietly(outputStream)
                } catch (e: Exception) {
                    Log.w("TT_TOOLS", e)
                    callback.onFailure(-1, e.message)
                    if (httpsURLConnection != null) {
                        httpsURLConnection.disconnect()
                    }
                    FileHelper.closeQuietly(dataOutputStream)
                } catch (th: Throwable) {
                    if (httpsURLConnection != null) {
                        httpsURLConnection.disconnect()
                    }
                    FileHelper.closeQuietly(dataOutputStream)
                    throw th
                }
            }
            4 -> {
                val elapsed = System.currentTimeMillis() - FlowState.getLong("progressStartTime", System.currentTimeMillis())
                val floatBall = target as FloatBall
                // This is the percentage of duration elapsed, clamped to 0..100: a duration of
                // 30000 ms with 4500 ms elapsed gives 15. Without a stored start time the fallback
                // is now, so progress starts at 0.
                floatBall.progress = Math.min(100L, Math.max(0L, (elapsed * 100) / floatBall.duration)).toInt()
                FlowState.putInt("adProcess", floatBall.progress)
                floatBall.refresh()
                if (floatBall.progress < 100) {
                    // This reposts about once per percent, never faster than every 10 ms: a
                    // duration of 30000 ms gives 300 ms. Posting stops once 100 is reached.
                    floatBall.handler.postDelayed(this, Math.max(10L, floatBall.duration / 100))
                }
            }
            5 -> {
                val popupDialog = target as PopupDialog2
                // The count is decremented before display, so a starting value of 5 shows 4 down
                // to 1 and then restores the button one second later.
                val remaining = popupDialog.countdown - 1
                popupDialog.countdown = remaining
                if (remaining > 0) {
                    popupDialog.claimButton.text = "立即领取(0" + popupDialog.countdown + "s)"
                    popupDialog.handler.postDelayed(this, 1000L)
                } else {
                    popupDialog.claimButton.text = "立即领取"
                    popupDialog.claimButton.setBackgroundResource(R.drawable.eight_item_shape)
                    // -1 is opaque white as an ARGB int.
                    popupDialog.claimButton.setTextColor(-1)
                    popupDialog.claimButton.isClickable = true
                }
            }
            6 -> while (true) {
                val queue = target as TaskQueue
                val task = synchronized(queue) {
                    // awaitNext runs while holding the queue's monitor. A null result ends this
                    // worker's loop.
                    queue.awaitNext()
                } ?: return
                val group = task.group!!
                val loggable = TaskQueue.logger.isLoggable(Level.FINE)
                val startNanos: Long
                if (loggable) {
                    group.runner.backend
                    startNanos = System.nanoTime()
                    TaskLog.log(task, group, "starting")
                } else {
                    startNanos = -1L
                }
                try {
                    TaskQueue.runTask(queue, task)
                } catch (th: Throwable) {
                    // 执行失败时把本 Runnable 重新交给线程池, 再抛出原异常
                    try {
                        // If a task throws, this same Runnable goes back to the thread pool so the
                        // queue keeps draining on another thread. The original exception is then
                        // rethrown from the inner catch after logging. If execute() itself throws,
                        // that exception is rethrown instead.
                        val backend = queue.backend
                        (backend.executor as ThreadPoolExecutor).execute(this)
                        throw th
                    } catch (failure: Throwable) {
                        if (loggable) {
                            group.runner.backend
                            TaskLog.log(task, group, "failed a run in " + TaskLog.formatDuration(System.nanoTime() - startNanos))
                        }
                        throw failure
                    }
                }
                if (loggable) {
                    group.runner.backend
                    TaskLog.log(task, group, "finished run in " + TaskLog.formatDuration(System.nanoTime() - startNanos))
                }
            }
            7 -> {
                (target as AdCallbackRouter).pending = false
            }
            8 -> {
                DialogUtil.log("Recheck uncaught exception handler.")
                val checker = target as Checker
                // The handler is reinstalled at most three times, 30 s apart. After that nothing
                // is reposted.
                if (checker.recheckCount < 3) {
                    checker.recheckCount = checker.recheckCount + 1
                    (target as Checker).installHandler()
                    DelegateWorker.getInstance().postDelayed((target as Checker).recheckTask, 30000L)
                }
            }
            9 -> {
                val bindMobileActivity = target as BindMobileActivity
                // This follows the same decrement-then-show pattern as the other send-code
                // countdowns. At zero the button gets its original label back and is enabled.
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
                // The remaining time is rounded up to whole seconds: 1001 ms left gives 2, 1000
                // gives 1, and anything at or past the deadline gives 0. Polling every 250 ms
                // keeps the shown value within a quarter second of each boundary.
                dramaPlayerActivity.unlockSeconds = Math.max(0L, (dramaPlayerActivity.unlockDeadline - System.currentTimeMillis() + 999) / 1000).toInt()
                if (dramaPlayerActivity.unlockSeconds <= 0) {
                    dramaPlayerActivity.unlockTimer = null
                    dramaPlayerActivity.stopUnlockTimer()
                    dramaPlayerActivity.unlockHint.text = "观看广告解锁" + dramaPlayerActivity.unlockEpisodes + "集"
                    dramaPlayerActivity.setUnlockReady(true)
                } else {
                    dramaPlayerActivity.updateUnlockCountdown()
                    dramaPlayerActivity.countdownView.postDelayed(this, 250L)
                }
            }
            11 -> {
                val dramaViewActivity = target as DramaViewActivity
                dramaViewActivity.retryCountdown = dramaViewActivity.retryCountdown - 1
                if (dramaViewActivity.retryCountdown > 0) {
                    val button = dramaViewActivity.unlockButton
                    button.setText("解锁失败，" + DramaViewActivity.formatDuration(dramaViewActivity.retryCountdown.toLong()) + "后重试")
                    dramaViewActivity.unlockButton.postDelayed(this, 1000L)
                } else {
                    dramaViewActivity.unlockFailed = false
                    dramaViewActivity.unlockButton.setClickable(true)
                    dramaViewActivity.resetUnlockButton()
                }
            }
            12 -> {
                val mobileLoginActivity = target as MobileLoginActivity
                mobileLoginActivity.retryCount = mobileLoginActivity.retryCount - 1
                if (mobileLoginActivity.retryCount > 0) {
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
                    tutelageActivity.actionButton.text = tutelageActivity.secondsLeft.toString() + "秒后发送"
                    tutelageActivity.handler.postDelayed(this, 1000L)
                } else {
                    tutelageActivity.actionButton.setText("发送验证码")
                    tutelageActivity.actionButton.isEnabled = true
                }
            }
            15 -> {
                val mineFragment = target as MineFragment
                // Reposting is unconditional, so the rotation keeps ticking with zero or one
                // banner and starts advancing once there are more.
                if (mineFragment.listData.size > 1 && mineFragment.bannerPager.getAdapter() != null) {
                    mineFragment.bannerPager.setCurrentItem(mineFragment.bannerPager.getCurrentItem() + 1, true)
                }
                mineFragment.mainHandler.postDelayed(this, 4000L)
            }
            16 -> {
                val theaterFragment = target as TheaterFragment
                if (theaterFragment.banners.size > 1 && theaterFragment.viewPager.getAdapter() != null) {
                    theaterFragment.viewPager.setCurrentItem(theaterFragment.viewPager.getCurrentItem() + 1, true)
                }
                theaterFragment.handler.postDelayed(this, 4000L)
            }
            17 -> {
                FloatBall.getInstance()
                // The remaining cooldown is read fresh on each tick rather than decremented here,
                // so the value stays correct even if ticks are delayed.
                val cooldown = FloatBall.getCooldownSeconds()
                val welfareFragment = target as WelfareFragment
                welfareFragment.watchCountdown = cooldown
                // At zero, the stored countdown flag and start time are cleared so the persisted
                // state no longer reports a running countdown.
                if (welfareFragment.watchCountdown <= 0) {
                    FloatBall.getInstance()
                    FlowState.putBoolean("shouldGoWatchCountdown", false)
                    FlowState.putLong("goWatchCooldownStart", 0L)
                    welfareFragment.updateWatchButton()
                } else {
                    welfareFragment.updateWatchButton()
                    welfareFragment.mainHandler.postDelayed(this, 250L)
                }
            }
            18 -> {
                // This is the same as kind 5, except the finished button is enabled rather than
                // made clickable.
                val popupDialog = target as PopupDialog2
                val i = popupDialog.countdown - 1
                popupDialog.countdown = i
                if (i > 0) {
                    popupDialog.claimButton.text = String.format(Locale.CHINA, "立即领取(0%ds)", i)
                    popupDialog.handler.postDelayed(this, 1000L)
                } else {
                    popupDialog.claimButton.text = "立即领取"
                    popupDialog.claimButton.setBackgroundResource(R.drawable.eight_item_shape)
                    popupDialog.claimButton.setTextColor(-1)
                    popupDialog.claimButton.isEnabled = true
                }
            }
            19 -> {
                val scheduler = target as UploadScheduler
                // Once uploads are stopped the 30 s repost is skipped, so this loop ends for good.
                if (!Npth.isStopUpload()) {
                    val pending = UploadScheduler.pendingFiles
                    // Pending files are flushed only when there are some and the worker is ready.
                    // The scan still runs every cycle.
                    if (!pending.isEmpty() && WorkerState.ready) {
                        UploadScheduler.flushPending()
                    }
                    scheduler.scan()
                    scheduler.worker.postDelayed(scheduler.task, 30000L)
                }
            }
            20 -> {
                // This is set before the try so the check time is recorded even when reading the
                // marker throws.
                UploadMarker.lastCheckTime = System.currentTimeMillis()
                try {
                    val markerFile = UploadMarker.getMarkerFile()
                    val lastModified = markerFile.lastModified()
                    val headUuid = StringHelper.stringOf(target)
                    WorkerConfig.version
                    if (!MarkerFiles.exists(headUuid)) {
                        MarkerFiles.create(headUuid)
                    }
                    // An upload is triggered when the marker file is more than one hour (3600000
                    // ms) old. File.lastModified returns 0 for a missing file, so a missing marker
                    // also triggers it.
                    if (lastModified + 3600000 < UploadMarker.lastCheckTime) {
                        UploadTrigger.reason = 40
                        DelegateWorker.getInstance().post(UploadTrigger.task)
                    }
                } catch (ignored: Throwable) {
                }
            }
            21 -> {
                val buffer = target as MessageBuffer
                while (!buffer.frontMessages.isEmpty()) {
                    if (buffer.handler != null) {
                        try {
                            // Each message is inserted ahead of the previous one, so front
                            // messages run in the reverse of their buffered order.
                            val dequeueMessage = buffer.frontMessages.poll() as Message
                            buffer.handler.sendMessageAtFrontOfQueue(dequeueMessage)
                        } catch (ignored: Throwable) {
                        }
                    }
                }
                // Delayed messages keep their recorded absolute time. They are polled and dropped
                // when there is no handler.
                while (!buffer.delayedMessages.isEmpty()) {
                    val delayed = buffer.delayedMessages.poll() as DelayedMessage
                    if (buffer.handler != null) {
                        try {
                            buffer.handler.sendMessageAtTime(delayed.message, delayed.time)
                        } catch (ignored: Throwable) {
                        }
                    }
                }
            }
            22 -> {
                loadDrawView()
            }
            23 -> {
                (target as KsNativeFeedHolder).release()
            }
            24 -> {
                (target as KsFeedHolder).release()
            }
            25 -> {
                val nativeAdBridge = target as KsNativeAdBridge
                nativeAdBridge.ad?.setVideoPlayListener(null)
                nativeAdBridge.ad?.let { nativeAdBridge.ad = null }
            }
            26 -> {
                destroyFullVideo()
            }
            27 -> {
                (target as KsDrawFeedHolder).release()
            }
            28 -> {
                destroyInterstitial()
            }
            else -> {
                // Every kind not matched above, including values outside 0..28, is treated as a
                // reward holder. The cast fails for any other target.
                val rewardHolder = target as KsRewardHolder
                rewardHolder.ad?.setRewardAdInteractionListener(null)
                rewardHolder.ad?.let { rewardHolder.ad = null }
            }
        }
    }
}
