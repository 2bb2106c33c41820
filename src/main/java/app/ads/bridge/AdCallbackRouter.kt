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
import androidx.camera.camera2.internal.w_2
import app.ads.AdEventListener
import app.callback.ResultCallback
import app.callbacks.MultiCallback
import app.callbacks.ThreadFactoryWrapper
import app.delegate.ErrorInfo
import app.delegate.TypedDelegate
import app.device.DeviceChannelUtils
import app.deviceid.DeviceIdManager
import app.deviceid.DeviceIdManagerProxy
import app.deviceid.DeviceIdSupport
import app.gson.GsonHolder
import device.identifier.OaidResult
import locale.LocaleContextWrapper
import app.mediation.MediationHolder
import app.net.task.AppInfo
import app.net.task.HttpPoster
import app.net.task.LocalDataStore
import app.net.task.ReportItem
import app.net.task.SessionRecord
import app.net.task.TaskDispatcher
import app.oaid.AsyncSupplier
import app.oaid.BindParentCallback
import app.oaid.ContextHolder as NativeContextHolder
import app.permission.ToastUtil
import app.report.NativeAdItem
import app.result.ResultSink
import app.stats.StatsCallback
import app.sync.SyncHandler
import app.udid.UdidSource
import app.util.ValueHelper
import task.dispatch.TaskRunnable
import ads.task.AccountActionListener
import ads.task.GdtAdBridge
import ads.task.InitConfigHolder
import ads.task.NetResponse
import ads.nativeexpress.ExpressAdError
import ads.nativeexpress.ExpressAdHolder
import ads.nativeexpress.ExpressFullAd
import ads.nativeexpress.ExpressNativeLoader
import ads.nativeexpress.ExpressRewardAd
import ads.nativeexpress.ExpressVideoLoader
import ads.nativeexpress.NativeExpressAd
import ad.mediation.bridge.MediationLoadHandler
import com.bumptech.glide.Glide
import com.bytedance.bdinstall.oaid.d
import com.bytedance.bdinstall.oaid.h_2
import com.bytedance.bdinstall.oaid.o_2
import com.bytedance.bdinstall.oaid.p_2
import com.bytedance.msdk.adapter.gdt.base.utils.MediationApiLog
import com.bytedance.tools.ui.webview.MediationRitDetailActivity
import com.bytedance.tools.ui.webview.MediationRitInfoActivity
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.kwad.components.ad.feed.widget.s_2
import com.elsavel.drama.ui.DatumActivity
import com.qq.e.ads.dfa.GDTAppDialogClickListener
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeADMediaListener
import com.qq.e.ads.nativ.NativeADUnifiedListener
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.comm.util.AdError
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
 * One object serves many unrelated callback interfaces. `kind` decides which type `target` is cast
 * to and which branch runs. A kind paired with the wrong target type fails with ClassCastException
 * on the first callback that reads it, not at construction.
 */
class AdCallbackRouter(@JvmField var target: Any?, @JvmField val kind: Int) :
    NativeAdItem,
    JsonSerializationContext,
    JsonDeserializationContext,
    ResultCallback,
    AdEventListener,
    StatsCallback,
    BindParentCallback,
    p_2,
    UdidSource,
    ResultSink,
    GDTAppDialogClickListener,
    NativeADEventListener,
    UnifiedInterstitialMediaListener,
    NativeADUnifiedListener,
    NativeADMediaListener,
    UnifiedInterstitialADListener {

    /**
     * `target` stays null, so only methods that never read `target` work on this instance.
     */
    constructor(kind: Int, flag: Boolean) : this(null, kind)

    constructor(context: Context?) : this(ContextBinding(context), 0)

    /**
     * With zero core threads, no bound and a SynchronousQueue, each task is handed straight to a
     * thread. A new thread starts when none is idle, and idle threads end after 60 seconds.
     */
    constructor(factory: ThreadFactoryWrapper) : this(
        ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue(), factory),
        3
    )

    constructor(kind: Int) : this(initialTarget(kind), kind)

    /**
     * The provider is queried with "oaid" as selection arguments, and the first row's "value"
     * column is read. A missing provider, a closed cursor or an absent column yields no id. Any
     * thrown error returns null. The cursor is closed on every path.
     */
    override fun fetchOaidInfo(context: Context): OaidResult? {
        val oaidUri = Uri.parse("content://com.meizu.flyme.openidsdk/")
        val resolver: ContentResolver = context.contentResolver
        var cursor: Cursor? = null
        return try {
            cursor = resolver.query(oaidUri, null, null, arrayOf("oaid"), null)
            if (cursor == null) return null
            val result = OaidResult(2)
            val oaid: String? = if (cursor.isClosed) null else {
                // On an empty cursor, moveToFirst leaves no current row, so getString throws and
                // the catch returns null.
                cursor.moveToFirst()
                val idx = cursor.getColumnIndex("value")
                if (idx >= 0) cursor.getString(idx) else null
            }
            result.oaid = oaid
            result
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        } finally {
            cursor?.close()
        }
    }

    /**
     * For kinds other than 11, a null context returns false without asking the supplier.
     */
    override fun b(context: Context?): Boolean {
        return when (kind) {
            11 -> (target as h_2).b(context) as Boolean
            else -> context != null && (target as AsyncSupplier).isSupported(context) as Boolean
        }
    }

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

    private fun skipNoAd(error: AdError?) {}
    private fun skipAdError(error: AdError?) {}
    private fun skipVideoError(error: AdError?) {}
    private fun skipVideoCompleted() {}
    private fun skipVideoInit() {}
    private fun skipVideoLoading() {}

    /**
     * The enabled flag is read under the handler's lock, so no message goes out once another
     * holder of the lock has cleared it. The message number must match what the handler switches
     * on.
     */
    fun sendPendingMessage() {
        val lock = (target as SyncHandler).lock
        synchronized(lock) {
            val h = target as SyncHandler
            if (h.enabled) h.handler.obtainMessage(2131363901).sendToTarget()
        }
    }

    private fun skipVideoPageClose() {}
    private fun skipVideoPageOpen() {}
    private fun skipVideoPause() {}
    private fun skipVideoReadyState() {}
    private fun skipVideoLoaded(code: Int) {}
    private fun skipButtonClick(code: Int) {}
    private fun skipVideoResume() {}
    private fun skipVideoStart() {}
    private fun skipVideoStop() {}

    override fun serialize(obj: Any?): JsonElement {
        return (target as GsonHolder).gson.toJsonTree(obj)
    }

    override fun serialize(obj: Any?, type: Type?): JsonElement {
        return (target as GsonHolder).gson.toJsonTree(obj, type)
    }

    /**
     * Each kind reports the click to a different target type. A missing mGMAd or callback drops
     * the event silently.
     */
    override fun onADClicked() {
        when (kind) {
            18 -> (target as NetResponse).notifyOnClickAd()
            19 -> {
                val ksBridge = target as GdtAdBridge
                if (ksBridge.mGMAd != null) {
                    val clickExtra = SparseArray<Any?>()
                    // Kind 19 passes 1009 for a click; onADExposed passes 1008 for a show.
                    ValueHelper.putClassAndInt(1009, clickExtra, -99999987, -99999985, Void::class.java)
                    ksBridge.mGMAd.apply(clickExtra)
                }
            }
            25 -> {
                LocaleContextWrapper.log("onADClicked")
                val ad25 = target as NativeExpressAd
                ad25.notifyClicked()
            }
            else -> {
                LocaleContextWrapper.log("onADClicked")
                val ad26 = (target as ExpressAdHolder).ad
                if (ad26 != null && ad26.callback != null) {
                    val bundle26 = SparseArray<Any?>()
                    ValueHelper.putClassAndInt(60004, bundle26, -99999987, -99999985, Void::class.java)
                    ad26.callback.apply(bundle26)
                }
            }
        }
    }

    /**
     * `target` is always read as ExpressAdHolder here, whatever the kind.
     */
    override fun onADClosed() {
        LocaleContextWrapper.log("onADClose")
        val h = target as ExpressAdHolder
        val e = h.ad
        if (e != null && e.callback != null) {
            val b = SparseArray<Any?>()
            ValueHelper.putClassAndInt(60006, b, -99999987, -99999985, Void::class.java)
            e.callback.apply(b)
        }
    }

    override fun onADError(error: AdError?) {
        val switchKey = kind
    }

    /**
     * Kinds other than 18 and 19 read `target` as NativeExpressAd, which matches kind 25 in
     * onADClicked.
     */
    override fun onADExposed() {
        when (kind) {
            18 -> (target as NetResponse).notifyOnShowAd()
            19 -> {
                val ksBridge = target as GdtAdBridge
                if (ksBridge.mGMAd != null) {
                    val showExtra = SparseArray<Any?>()
                    ValueHelper.putClassAndInt(1008, showExtra, -99999987, -99999985, Void::class.java)
                    ksBridge.mGMAd.apply(showExtra)
                }
            }
            else -> {
                LocaleContextWrapper.log("onADExposed")
                val ad26 = target as NativeExpressAd
                if (ad26.callback != null) {
                    val bundle26 = SparseArray<Any?>()
                    ValueHelper.putClassAndInt(60009, bundle26, -99999987, -99999985, Void::class.java)
                    ad26.callback.apply(bundle26)
                }
            }
        }
    }

    /**
     * Sends 60009, the same code onADExposed sends for its default branch.
     */
    override fun onADExposure() {
        LocaleContextWrapper.log("onADExposure")
        val h = target as ExpressAdHolder
        val e = h.ad
        if (e != null && e.callback != null) {
            val b = SparseArray<Any?>()
            ValueHelper.putClassAndInt(60009, b, -99999987, -99999985, Void::class.java)
            e.callback.apply(b)
        }
    }

    override fun onADLeftApplication() {}

    /**
     * Only the first ad in the list is wrapped and reported as 60000 under key 50005. A null or
     * empty list sends no callback at all, neither success nor error.
     */
    override fun onADLoaded(list: MutableList<NativeUnifiedADData>?) {
        LocaleContextWrapper.log("onADLoaded native list = " + list + " list.size = " + (list?.size ?: 0))
        val loader = target as ExpressNativeLoader
        if (loader.callback != null && list != null && list.size > 0) {
            val b = SparseArray<Any?>()
            b.put(-99999987, 60000)
            b.put(-99999985, null)
            val rawItem = list[0]
            val item = NativeExpressAd().apply {
                isValid = false
                delegate = TypedDelegate(this, 24)
                data = rawItem
            }
            b.put(50005, item)
            loader.callback.apply(b)
        }
    }

    override fun onADOpened() {}

    /**
     * prepareAd runs before h.ad is read, so key 50005 carries the prepared ad.
     */
    override fun onADReceive() {
        LocaleContextWrapper.log("adn onADReceive")
        val h = target as ExpressAdHolder
        if (h.callback != null) {
            h.prepareAd()
            val b = SparseArray<Any?>()
            b.put(-99999987, 60008)
            b.put(-99999985, null)
            b.put(50005, h.ad)
            h.callback.apply(b)
        }
    }

    override fun onADStatusChanged() {
        val switchKey = kind
    }

    /**
     * Event 8212 carries the button code under key 8095. It is dropped while initConfig or its
     * callback is null.
     */
    override fun onButtonClick(code: Int) {
        val h = target as InitConfigHolder
        val c = h.initConfig
        if (c != null && c.initCallback != null) {
            val b = SparseArray<Any?>()
            ValueHelper.putClassAndInt(8212, b, -99999987, -99999985, Void::class.java)
            b.put(8095, code)
            h.initConfig.initCallback.apply(b)
        }
    }

    override fun onError() {
        ToastUtil.hideLoading()
        ToastUtil.showMessage("上传失败，请稍后重试")
    }

    /**
     * Kind 24 reports through ExpressNativeLoader.handleError. Other kinds send 60001 with the
     * error wrapped under key 50006, even when the error is null.
     */
    override fun onNoAD(error: AdError?) {
        when (kind) {
            24 -> {
                LocaleContextWrapper.log("onNoAD adError = $error")
                val loader24 = target as ExpressNativeLoader
                ExpressNativeLoader.handleError(loader24, error)
            }
            else -> {
                LocaleContextWrapper.log("adnOnError adError = $error")
                val h26 = target as ExpressAdHolder
                if (h26.callback != null) {
                    val b = SparseArray<Any?>()
                    b.put(-99999987, 60001)
                    b.put(-99999985, null)
                    b.put(50006, ExpressAdError(error))
                    h26.callback.apply(b)
                }
            }
        }
    }

    override fun onRenderFail() {}
    override fun onRenderSuccess() {}

    /**
     * Loading is hidden before the avatar loads. Glide.with(this) ties the request to the
     * activity's lifecycle, and the gray placeholder shows until the circle-cropped image arrives.
     */
    override fun onSuccess(url: String?) {
        ToastUtil.hideLoading()
        (target as DatumActivity).apply {
            nickname = url
            Glide.with(this).load(url)
                .placeholder(android.R.color.darker_gray)
                .circleCrop()
                .into(avatarView)
        }
        ToastUtil.showMessage("头像上传成功，点击确认修改保存")
    }

    /**
     * Same shape as onADReceive, but with event 60003.
     */
    override fun onVideoCached() {
        LocaleContextWrapper.log("adn onVideoCached")
        val h = target as ExpressAdHolder
        if (h.callback != null) {
            h.prepareAd()
            val b = SparseArray<Any?>()
            b.put(-99999987, 60003)
            b.put(-99999985, null)
            b.put(50005, h.ad)
            h.callback.apply(b)
        }
    }

    override fun onVideoClicked() {
        when (kind) {
            26 -> {
                LocaleContextWrapper.log("onVideoCompleted")
                val loader26 = target as ExpressRewardAd
                loader26.notifyClicked()
            }
            else -> {
                LocaleContextWrapper.log("onVideoCompleted")
                val loader27 = target as ExpressVideoLoader
                loader27.notifyClicked()
            }
        }
    }

    /**
     * Kind 20 reports 1026. Other kinds report 60005, the same code onVideoCompleted sends.
     */
    override fun onVideoComplete() {
        when (kind) {
            20 -> {
                MediationApiLog.i("TMe", "GdtFullVideoLoader onVideoComplete")
                val fullVideoBridge = target as AccountActionListener
                if (fullVideoBridge.mGMAd != null) {
                    val completeExtra = SparseArray<Any?>()
                    ValueHelper.putClassAndInt(1026, completeExtra, -99999987, -99999985, Void::class.java)
                    fullVideoBridge.mGMAd.apply(completeExtra)
                }
            }
            else -> {
                LocaleContextWrapper.log("onVideoComplete")
                val loaderC = target as ExpressFullAd
                if (loaderC.callback != null) {
                    val bC = SparseArray<Any?>()
                    ValueHelper.putClassAndInt(60005, bC, -99999987, -99999985, Void::class.java)
                    loaderC.callback.apply(bC)
                }
            }
        }
    }

    override fun onVideoCompleted() {
        when (kind) {
            26 -> {
                LocaleContextWrapper.log("onVideoCompleted")
                val loader26 = target as ExpressRewardAd
                if (loader26.callback != null) {
                    val b26 = SparseArray<Any?>()
                    ValueHelper.putClassAndInt(60005, b26, -99999987, -99999985, Void::class.java)
                    loader26.callback.apply(b26)
                }
            }
            else -> {
                LocaleContextWrapper.log("onVideoCompleted")
                val loader27 = target as ExpressVideoLoader
                if (loader27.callback != null) {
                    val b = SparseArray<Any?>()
                    ValueHelper.putClassAndInt(60005, b, -99999987, -99999985, Void::class.java)
                    loader27.callback.apply(b)
                }
            }
        }
    }

    /**
     * Kind 20 needs a non-null error, because its message and code go under keys 8015 and 8014; a
     * null error sends nothing. Other kinds send 60010 and wrap the error under 50006.
     */
    override fun onVideoError(error: AdError?) {
        when (kind) {
            20 -> {
                MediationApiLog.i("TMe", "GdtFullVideoLoader onVideoError")
                val fullVideoBridge = target as AccountActionListener
                if (fullVideoBridge.mGMAd != null && error != null) {
                    val errorExtra = SparseArray<Any?>()
                    ValueHelper.putClassAndInt(1021, errorExtra, -99999987, -99999985, Void::class.java)
                    errorExtra.put(8015, error.errorMsg)
                    errorExtra.put(8014, error.errorCode)
                    fullVideoBridge.mGMAd.apply(errorExtra)
                }
            }
            26 -> {
                LocaleContextWrapper.log("onVideoError adError = $error")
                val loader26 = target as ExpressRewardAd
                if (loader26.callback != null) {
                    val b26 = SparseArray<Any?>()
                    b26.put(-99999987, 60010)
                    b26.put(-99999985, Void::class.java)
                    b26.put(50006, ExpressAdError(error))
                    loader26.callback.apply(b26)
                }
            }
            27 -> {
                LocaleContextWrapper.log("onVideoError adError = $error")
                val h27 = target as ExpressFullAd
                if (h27.callback != null) {
                    val b27 = SparseArray<Any?>()
                    b27.put(-99999987, 60010)
                    b27.put(-99999985, Void::class.java)
                    b27.put(50006, ExpressAdError(error))
                    h27.callback.apply(b27)
                }
            }
            else -> {
                LocaleContextWrapper.log("onVideoError adError = $error")
                val loaderE = target as ExpressVideoLoader
                if (loaderE.callback != null) {
                    val bE = SparseArray<Any?>()
                    bE.put(-99999987, 60010)
                    bE.put(-99999985, Void::class.java)
                    bE.put(50006, ExpressAdError(error))
                    loaderE.callback.apply(bE)
                }
            }
        }
    }

    override fun onVideoInit() {
        val switchKey = kind
    }

    override fun onVideoLoaded(code: Int) {
        val switchKey = kind
    }

    override fun onVideoLoading() {
        val switchKey = kind
    }

    override fun onVideoPageClose() {
        val switchKey = kind
    }

    override fun onVideoPageOpen() {
        val switchKey = kind
    }

    /**
     * Kinds 20 and 27 ignore pause. Kind 26 reports 60019 to ExpressRewardAd, and every other kind
     * reports it to ExpressVideoLoader.
     */
    override fun onVideoPause() {
        when (kind) {
            20 -> { }
            26 -> {
                LocaleContextWrapper.log("onVideoPause")
                val l26 = target as ExpressRewardAd
                if (l26.callback != null) {
                    val bP = SparseArray<Any?>()
                    ValueHelper.putClassAndInt(60019, bP, -99999987, -99999985, Void::class.java)
                    l26.callback.apply(bP)
                }
            }
            27 -> { }
            else -> {
                LocaleContextWrapper.log("onVideoPause")
                val loaderP = target as ExpressVideoLoader
                if (loaderP.callback != null) {
                    val bP2 = SparseArray<Any?>()
                    ValueHelper.putClassAndInt(60019, bP2, -99999987, -99999985, Void::class.java)
                    loaderP.callback.apply(bP2)
                }
            }
        }
    }

    override fun onVideoReady() {
        val switchKey = kind
    }

    /**
     * No kind is skipped here: every kind except 26 is cast to ExpressVideoLoader. The resume
     * event is 60020.
     */
    override fun onVideoResume() {
        when (kind) {
            26 -> {
                LocaleContextWrapper.log("onVideoResume")
                val l26 = target as ExpressRewardAd
                if (l26.callback != null) {
                    val bR = SparseArray<Any?>()
                    ValueHelper.putClassAndInt(60020, bR, -99999987, -99999985, Void::class.java)
                    l26.callback.apply(bR)
                }
            }
            else -> {
                LocaleContextWrapper.log("onVideoResume")
                val loaderR = target as ExpressVideoLoader
                if (loaderR.callback != null) {
                    val bR2 = SparseArray<Any?>()
                    ValueHelper.putClassAndInt(60020, bR2, -99999987, -99999985, Void::class.java)
                    loaderR.callback.apply(bR2)
                }
            }
        }
    }

    /**
     * Kinds 20 and 27 ignore start. The start event is 60018.
     */
    override fun onVideoStart() {
        when (kind) {
            20 -> { }
            26 -> {
                LocaleContextWrapper.log("onVideoStart")
                val l26 = target as ExpressRewardAd
                if (l26.callback != null) {
                    val bS = SparseArray<Any?>()
                    ValueHelper.putClassAndInt(60018, bS, -99999987, -99999985, Void::class.java)
                    l26.callback.apply(bS)
                }
            }
            27 -> { }
            else -> {
                LocaleContextWrapper.log("onVideoStart")
                val loaderS = target as ExpressVideoLoader
                if (loaderS.callback != null) {
                    val bS2 = SparseArray<Any?>()
                    ValueHelper.putClassAndInt(60018, bS2, -99999987, -99999985, Void::class.java)
                    loaderS.callback.apply(bS2)
                }
            }
        }
    }

    override fun onVideoStop() {
        val switchKey = kind
    }

    /**
     * A failure inside the constructor is reported with its own exception as the cause.
     * IllegalAccessException is treated as impossible, so the constructor must already be
     * accessible.
     */
    override fun construct(): Any? {
        val ctor = target as Constructor<*>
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

    override fun onVideoReady(time: Long) {
        val switchKey = kind
    }

    /**
     * A null binder returns null. The token must match the descriptor used in asInterface, and the
     * transaction code is 2. readException rethrows a remote failure before the reply string is
     * read. Both parcels are recycled on every path.
     */
    @Throws(RemoteException::class)
    override fun fetchOaidFromService(binder: Any?): Any? {
        val iManager = binder as DeviceIdManager?
        if (iManager == null) {
            return null
        }
        val packageName = (target as NativeContextHolder).context.packageName
        // A same-process DeviceIdManager that is not a DeviceIdManagerProxy fails this cast.
        val proxy = iManager as DeviceIdManagerProxy
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager")
            data.writeString(packageName)
            val transact = proxy.remote.transact(2, data, reply, 0)
            if (!transact) {
                val switchKey = DeviceIdSupport.serviceCode
            }
            reply.readException()
            return reply.readString()
        } finally {
            reply.recycle()
            data.recycle()
        }
    }

    /**
     * Standard binder pattern: a same-process object is returned as is, and otherwise the binder
     * is wrapped in a new proxy. A null binder gives null.
     */
    override fun asInterface(binder: IBinder?): Any? {
        val switchKey = DeviceIdSupport.serviceCode
        if (binder == null) {
            return null
        }
        val queryLocalInterface = binder.queryLocalInterface("com.coolpad.deviceidsupport.IDeviceIdManager")
        if (queryLocalInterface != null && queryLocalInterface is DeviceIdManager) {
            return queryLocalInterface
        }
        val proxy = DeviceIdManagerProxy()
        proxy.remote = binder
        return proxy
    }

    override fun isHexDeviceId(deviceId: Any?): Boolean {
        return DeviceChannelUtils.isHexDeviceId(deviceId as String?)
    }

    override fun isEqualOrBothEmpty(first: Any?, second: Any?): Boolean {
        return DeviceChannelUtils.isEqualOrBothEmpty(first as String?, second as String?)
    }

    /**
     * Same query and null rules as fetchOaidInfo; the value is stored in result.a.
     */
    override fun a_9(context: Context): o_2? {
        val oaidUri = Uri.parse("content://com.meizu.flyme.openidsdk/")
        val resolver = context.contentResolver
        var cursor: Cursor? = null
        return try {
            cursor = resolver.query(oaidUri, null, null, arrayOf("oaid"), null)
            if (cursor == null) return null
            val result = o_2()
            val oaid = if (cursor.isClosed) null else {
                cursor.moveToFirst()
                val idx = cursor.getColumnIndex("value")
                if (idx >= 0) cursor.getString(idx) else null
            }
            result.a = oaid
            result
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        } finally {
            cursor?.close()
        }
    }

    /**
     * Without a store, the first value is returned unchanged.
     */
    override fun resolveOaid(value: Any?, other: Any?, store: d?): String? {
        val s1 = value as String?
        val s2 = other as String?
        if (store == null) {
            return s1
        }
        return store.k(s1, s2)
    }

    /**
     * Kind 11 returns a fixed name. Other kinds read "clientudid", the key saveUdid writes, so the
     * two keys must stay equal.
     */
    override fun a(): String? {
        val switchKey = kind
        return when (switchKey) {
            11 -> "Meizu"
            else -> {
                val s = target as d
                s.j("clientudid")
            }
        }
    }

    override fun saveUdid(udid: Any?) {
        val s = udid as String?
        val b = target as d
        b.h("clientudid", s)
    }

    /**
     * Every result posts notifyCallbackInfo, but `loaded` lets complete run at most once per
     * handler. Later results only update the callback info.
     */
    override fun onMediationResult(callbackValue: String?, error: ErrorInfo?) {
        val handler = target as MediationLoadHandler
        if (error == null) {
            val obj = JSONObject()
            val json = JSONObject()
            // A JSONException is only printed, so a partly filled object is still sent.
            try {
                obj.put("media_id", handler.mediaId)
                obj.put("callbackValue", callbackValue)
                obj.put("message", "")
                json.put("resCode", 1)
                json.put("msg", "'广告加载成功'")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            handler.request.a("notifyCallbackInfo", obj)
            if (!handler.loaded) {
                handler.loaded = true
                handler.complete(json)
            }
        } else {
            // Failure sets the rit config status to 2. The test screen is told only when
            // MediationHolder currently holds a callback.
            val config = handler.ritConfig
            config?.status = 2
            val resp1 = JSONObject()
            val resp = JSONObject()
            val detail = JSONObject()
            try {
                resp.put("media_id", handler.mediaId)
                resp1.put("media_id", handler.mediaId)
                resp1.put("callbackValue", callbackValue)
                resp1.put(
                    "message",
                    "errorCode:" + error.errorCode + "\n" +
                            "errorMsg:" + error.errorMsg + "\n" +
                            "thirdErrorCode:" + error.thirdErrorCode + "\n" +
                            "thirdErrorMsg:" + error.thirdErrorMsg
                )
                resp.put("test", 2)
                detail.put("resCode", 0)
                detail.put("msg", "'广告加载失败'")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val holder = MediationHolder.current.target as MultiCallback?
            if (holder != null) {
                val ctx = holder.target as MediationRitInfoActivity
                ctx.b.a("notifyMediaIdTestState", resp)
            }
            handler.request.a("notifyCallbackInfo", resp1)
            if (!handler.loaded) {
                handler.loaded = true
                handler.complete(detail)
            }
        }
    }

    /**
     * "onAdSkip" and "onAdDismiss" hide a view, so this must be called on the main thread. Success
     * sets status 1 and "test" 1; an error sets both to 2.
     */
    override fun onMediationEvent(event: String?, error: ErrorInfo?) {
        val handler = target as MediationLoadHandler
        val config = handler.ritConfig
        val listener = handler.listener
        val loader = handler.loader
        if ("onAdSkip" == event) {
            (listener as MediationRitDetailActivity).e_4.setVisibility(View.GONE)
        } else if ("onAdDismiss" == event) {
            (listener as MediationRitDetailActivity).e_4.setVisibility(View.GONE)
        }
        val obj = JSONObject()
        val json = JSONObject()
        try {
            json.put("media_id", handler.mediaId)
            obj.put("media_id", handler.mediaId)
            obj.put("callbackValue", event)
            val sb = StringBuilder()
            if (error == null) {
                sb.append("广告位id:")
                sb.append(loader.adSlotId)
                sb.append("\n")
                sb.append("代码位id:")
                sb.append(loader.codeSlotId)
                sb.append("\n")
                sb.append("adnName:")
                val sinfo = loader.ecpmInfo
                sb.append(if (sinfo == null) "" else sinfo.sdkName)
                sb.append("\n")
                sb.append("ecpm:")
                sb.append(loader.ecpm)
                json.put("test", 1)
                config?.status = 1
            } else {
                sb.append("errorCode:")
                sb.append(error.errorCode)
                sb.append("\n")
                sb.append("errorMsg:")
                sb.append(error.errorMsg)
                sb.append("\n")
                sb.append("thirdErrorCode:")
                sb.append(error.thirdErrorCode)
                sb.append("\n")
                sb.append("thirdErrorMsg:")
                sb.append(error.thirdErrorMsg)
                json.put("test", 2)
                config?.status = 2
            }
            obj.put("message", sb.toString())
        } catch (e: Exception) {
        }
        val holder = MediationHolder.current.target as MultiCallback?
        if (holder != null) {
            val ctx = holder.target as MediationRitInfoActivity
            ctx.b.a("notifyMediaIdTestState", json)
        }
        handler.request.a("notifyCallbackInfo", obj)
    }

    override fun <T : Any?> deserialize(element: JsonElement?, type: Type?): T {
        return (target as GsonHolder).gson.fromJson(element, type)
    }

    fun dump(arg: Serializable?) {
        (target as PrintWriter).println(arg)
    }

    /**
     * Each record is stored in t_sla before any post, so a failed post still leaves the row on
     * disk. Null records, records with an empty event code, and calls made while AppInfo has no
     * instance produce no row.
     */
    fun uploadEvents(eventList: List<SessionRecord?>?) {
        if (eventList.isNullOrEmpty()) return
        eventList.size
        val records = ArrayList<ReportItem>()
        for (evt in eventList) {
            var report: ReportItem? = null
            if (evt != null) {
                val extra = evt.extra
                val key = evt.key
                val cost = evt.cost
                val result = if (evt.success) 1 else 0
                val time = evt.time
                val code = evt.eventCode
                if (!TextUtils.isEmpty(code)) {
                    val appInfo = AppInfo.getInstance()
                    if (appInfo != null) {
                        val sb = StringBuilder()
                        sb.append("&app_version=").append(appInfo.versionName)
                        sb.append("&app_name=").append(appInfo.appName)
                        sb.append("&app_bundle_id=").append(appInfo.bundleId)
                        sb.append("&client_type=android&user_id=unknown&sdk_version=")
                        appInfo.loadSdkVersion()
                        s_2.w(
                            sb,
                            appInfo.sdkVersion,
                            "&event_code=",
                            code,
                            "&event_result="
                        )
                        sb.append(result)
                        // The timestamp goes through `target` as a SimpleDateFormat, so this
                        // method needs the kind 13 instance. Any other target throws
                        // ClassCastException here.
                        sb.append("&event_time=").append((target as SimpleDateFormat).format(Date(time)))
                        sb.append("&event_cost=").append(cost)
                        sb.append("&device_id=").append(appInfo.deviceId)
                        sb.append("&debug=").append(if (appInfo.isDebugMode) 1 else 0)
                        sb.append("&param_0=")
                        s_2.w(sb, evt.param0, "&param_1=", key, "&param_2=ext&param_4=")
                        sb.append(appInfo.extParam)
                        var joined = sb.toString()
                        if (!TextUtils.isEmpty(extra)) {
                            joined = w_2.p(joined, "&param_3=", extra)
                        }
                        val rowId = w_2.p(key, "-", code)
                        report = ReportItem()
                        report.id = rowId
                        report.time = time
                        report.data = joined
                    }
                }
            }
            if (report != null) records.add(report)
        }
        for (item in records) {
            try {
                val cv = ContentValues()
                cv.put("_id", item.id)
                cv.put("_tm", item.time)
                cv.put("_dt", item.data)
                // A failing insert skips only that row. The record is still passed on for posting
                // below.
                LocalDataStore.getInstance().replaceRow("t_sla", cv)
            } catch (ignored: Throwable) {
                // silently skip
            }
        }
        // On the main thread the post is handed to TaskDispatcher, because Android rejects network
        // calls made on the main looper. Other threads post directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            TaskDispatcher.getInstance().post(TaskRunnable(records, 6))
        } else {
            reportBatch(records)
        }
    }

    companion object {
        @JvmField
        @Volatile
        var instance: AdCallbackRouter? = null

        // Default target object for the given kind
        private fun initialTarget(kind: Int): Any {
            return when (kind) {
                17 -> ArrayList<Any?>()
                13 -> {
                    // Locale.US keeps the digits and layout the same on every device locale.
                    java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", java.util.Locale.US)
                }
                else -> {
                    com.google.android.gms.internal.ads.s_2().also { obj ->
                        val hashSet = obj.m as HashSet<String?>
                        hashSet.add("B3EEABB8EE11C2BE770B684D95219ECB")
                    }
                }
            }
        }

        /**
         * Ids 'a' and 'b' give 'a','b', and an empty list gives an empty string. The caller wraps
         * the result in "_id in (...)".
         */
        @JvmStatic
        fun joinQuoted(records: List<ReportItem>): String {
            val iter = records.iterator()
            if (!iter.hasNext()) return ""
            val joined = StringBuilder("'")
            joined.append(iter.next().id)
            joined.append("'")
            while (iter.hasNext()) {
                joined.append(",'")
                joined.append(iter.next().id)
                joined.append("'")
            }
            return joined.toString()
        }

        @JvmStatic
        fun reportBatch(reportList: ArrayList<ReportItem>) {
            var reportList2: List<ReportItem> = reportList
            if (reportList2.isEmpty()) return
            reportList2.size
            // Oversized batches are trimmed, and only the trimmed sublist is posted and later
            // deleted. Rows past the cut stay stored for a later call.
            if (reportList2.size > 30) {
                reportList2 = reportList2.subList(0, 29)
            }
            val dataList = ArrayList<String>()
            for (item in reportList2) {
                dataList.add(item.data)
            }
            val resp: Pair<*, *> = try {
                HttpPoster.post(
                    run {
                        val json = org.json.JSONObject()
                        json.put("attaid", "YOUR_ATTA_ID")
                            .put("token", "YOUR_ATTA_TOKEN")
                            .put("type", "batch")
                            .put("version", "v1.0.0")
                        val arr = org.json.JSONArray()
                        for (s in dataList) arr.put(s)
                        json.put("datas", arr)
                        json.toString()
                    },
                    hashMapOf("Atta-Type" to "batch-report")
                )
            } catch (e: Throwable) {
                Pair<Int, String?>(-1, e.message)
            }
            if ((resp.first as Int) == 200) {
                deleteReported(reportList2)
            }
        }

        @JvmStatic
        fun deleteReported(records: List<ReportItem>) {
            if (records.isEmpty()) return
            records.size
            try {
                val where = "_id in (" + joinQuoted(records) + ")"
                LocalDataStore.getInstance().deleteFromTable("t_sla", where)
            } catch (ignored: Throwable) {
                // silently skip
            }
        }
    }

    /**
     * Returns false for a null or empty map, and for any of the seven keys missing or empty.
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
