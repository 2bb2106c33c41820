/*
 * Routes upload results and a few helper calls to one `target` object and reads it as a different
 * type in each method. `onSuccess` treats it as a DatumActivity, `construct` as a no-argument
 * Constructor, `dump` as a PrintWriter and `isValidCrashInfo` as a map of crash fields. Every
 * method casts `target` at the moment it is called. The secondary constructors either leave
 * `target` null or fill it from `initialTarget`. The companion holds one shared router in
 * `instance`.
 */
package app.ads.bridge

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import android.os.RemoteException
import android.text.TextUtils
import android.util.Pair
import android.util.SparseArray
import android.view.View
import app.callback.ResultCallback
import app.permission.ToastUtil
import com.bumptech.glide.Glide
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.elsavel.drama.ui.DatumActivity
import org.json.JSONException
import org.json.JSONObject
import java.io.PrintWriter
import java.io.Serializable
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * `kind` decides which type `target` is cast to: kind 5 is the avatar upload callback of
 * DatumActivity. A kind paired with the wrong target type fails with ClassCastException on the
 * first callback that reads it, not at construction.
 */
class AdCallbackRouter(@JvmField var target: Any?, @JvmField val kind: Int) : ResultCallback {

    /** Set while a task for this router is queued; TaskRunner clears it when the task runs. */
    @JvmField
    var pending: Boolean = false

    /**
     * The flag argument is ignored and `target` starts null, so every casting method except
     * `isValidCrashInfo` throws until `target` is assigned.
     */
    constructor(kind: Int, flag: Boolean) : this(null, kind)

    /**
     * Fills `target` from `initialTarget`: kind 17 gives an empty ArrayList and kind 13 gives a
     * US-locale millisecond date formatter.
     */
    constructor(kind: Int) : this(initialTarget(kind), kind)

    /**
     * These private handlers all have empty bodies, so the ad and video events they name cause no
     * action.
     */
    private fun skipAdClicked() {}
    private fun skipAdClosed() {}
    private fun skipAdExposed() {}
    private fun skipAdExposure() {}
    private fun skipAdLeftApplication() {}
    private fun skipAdOpened() {}
    private fun skipAdReceive() {}
    private fun skipVideoReadyAt(code: Long) {}
    private fun skipAdStatusChanged() {}
    private fun skipVideoReadyAfter(code: Long) {}
    private fun skipRenderFail() {}
    private fun skipRenderSuccess() {}
    private fun skipVideoCached() {}
    private fun skipVideoClicked() {}
    private fun skipVideoComplete() {}

    private fun skipVideoCompleted() {}
    private fun skipVideoInit() {}
    private fun skipVideoLoading() {}

    private fun skipVideoPageClose() {}
    private fun skipVideoPageOpen() {}
    private fun skipVideoPause() {}
    private fun skipVideoReadyState() {}
    private fun skipVideoLoaded(code: Int) {}
    private fun skipButtonClick(code: Int) {}
    private fun skipVideoResume() {}
    private fun skipVideoStart() {}
    private fun skipVideoStop() {}

    /**
     * Hides the loading indicator before showing the failure toast; `target` is not read, so this
     * works for any kind.
     */
    override fun onError() {
        ToastUtil.hideLoading()
        ToastUtil.showMessage("上传失败，请稍后重试")
    }

    /**
     * Stores the returned url on the activity and has Glide render it circle-cropped into
     * `avatarView`, with a gray placeholder; a null url is stored as it is.
     */
    override fun onSuccess(url: String?) {
        ToastUtil.hideLoading()
        (target as DatumActivity).apply {
            avatar = url
            Glide.with(this).load(url)
                .placeholder(android.R.color.darker_gray)
                .circleCrop()
                .into(avatarView)
        }
        ToastUtil.showMessage("头像上传成功，点击确认修改保存")
    }

    fun construct(): Any? {
        val ctor = target as Constructor<*>
        // Any exception thrown inside the constructor is rethrown with that exception as the cause
        // rather than the reflection wrapper, and an access failure is raised as AssertionError.
        return try {
            ctor.newInstance()
        } catch (e: InstantiationException) {
            throw RuntimeException("Failed to invoke $ctor with no args", e)
        } catch (e: InvocationTargetException) {
            throw RuntimeException("Failed to invoke $ctor with no args", e.targetException)
        } catch (e: IllegalAccessException) {
            throw AssertionError(e)
        }
    }

    /**
     * Prints the text form of `arg`, or "null", on its own line through the target writer.
     */
    fun dump(arg: Serializable?) {
        (target as PrintWriter).println(arg)
    }

    companion object {
        @JvmField
        @Volatile
        var instance: AdCallbackRouter? = null

        // Default target object for the given kind
        private fun initialTarget(kind: Int): Any {
            // Any other kind gets a bare Any, which none of the casting methods accept.
            return when (kind) {
                17 -> ArrayList<Any?>()
                13 -> {
                    java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", java.util.Locale.US)
                }
                else -> Any()
            }
        }
    }

    /**
     * Returns true only for a non-empty map whose seven crash keys all hold non-empty strings; a
     * missing key reads as null, which TextUtils.isEmpty counts as empty, so a map lacking only
     * "tid" gives false; a null `target` gives false, but a `target` of another type throws
     * ClassCastException.
     */
    fun isValidCrashInfo(): Boolean {
        val info = target as HashMap<String?, String?>?
        return info != null && !info.isEmpty() &&
                !TextUtils.isEmpty(info["process_name"]) &&
                !TextUtils.isEmpty(info["crash_thread_name"]) &&
                !TextUtils.isEmpty(info["pid"]) &&
                !TextUtils.isEmpty(info["tid"]) &&
                !TextUtils.isEmpty(info["start_time"]) &&
                !TextUtils.isEmpty(info["crash_time"]) &&
                !TextUtils.isEmpty(info["signal_line"])
    }
}
