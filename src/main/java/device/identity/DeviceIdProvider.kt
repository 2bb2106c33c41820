/*
 * Supplies device identifiers and a set of small adapters through a single class whose behaviour
 * is chosen by the kind passed at construction. A process-wide device UUID is loaded from a file
 * or derived from ANDROID_ID and then cached in companion fields. Advertising identifiers come
 * from content providers, or from binder services: asInterface wraps an IBinder, and
 * queryIdentifier, called on an instance of the same kind, runs the raw transactions on that
 * wrapper. The companion also encodes protocol lists as length-prefixed bytes. Other members match
 * message callbacks, flush logs, create containers and report the launch event once.
 */
package device.identity

import android.content.ContentProviderClient
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.os.Message
import android.os.Parcel
import android.os.RemoteException
import android.provider.Settings
import android.text.TextUtils
import android.util.Pair
import app.report.NativeAdItem
import app.report.ReportHelper
import app.runtime.CallbackMatcher
import app.runtime.RuntimeContext
import binder.BinderIdReader
import com.apm.applog.AppLog
import com.apm.insight.ICommonParams
import com.apm.insight.f
import com.apm.insight.g_2
import com.apm.insight.log.VLog
import com.bytedance.applog.log.LoggerImpl
import com.bytedance.bdinstall.oaid.o_2
import com.bytedance.bdinstall.oaid.t_2
import com.bytedance.sdk.a.a.l_2
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.ads.nativ.NativeExpressMediaListener
import com.qq.e.comm.util.AdError
import container.ContainerFactory
import convert.ValueConverter
import device.identifier.IdSupplier
import device.identifier.OaidResult
import device.info.DeviceIdCollector
import deviceid.DeviceIdAdapter
import deviceid.DeviceIdException
import devicebinder.DidInterface
import devicebinder.DidInterfaceProxy
import devicebinder.DidInterfaceStub
import devicebinder.NativeCrashState
import devicebinder.NativeCrashStateProxy
import devicebinder.NativeCrashStateStub
import module.IdentifierLookup
import module.IdentifierStore
import okhttp3.Protocol
import okio.Buffer
import openid.AdInteractionListener
import openid.OpenIdProxy
import openid.OpenIdStub
import session.BindParentCallback
import session.SessionRecord
import signature.ByteSignature
import signature.ByteSignatureProxy
import signature.ByteSignatureStub
import signature.LoadingDialog
import storage.FlowState
import task.dispatch.QueuedMessage
import vendor.VendorIdProvider
import java.io.File
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.util.HashMap
import java.util.TreeMap
import java.util.TreeSet
import java.util.UUID

/**
 * kind never changes after construction and selects the branch in createContainer (3, 4, other),
 * asInterface and queryIdentifier (19, 21, 22, other) and matchesCallback (11, other). Values
 * outside those sets take the else branch. For example, the context constructor (kind 0) and
 * defaultInstance (kind 17) both get an ArrayList, the NativeCrashState binder path and
 * QueuedMessage matching.
 */
class DeviceIdProvider constructor(@JvmField val kind: Int):
    ValueConverter,
    IdSupplier,
    NativeAdItem,
    l_2,
    DeviceIdAdapter,
    ICommonParams,
    ContainerFactory,
    CallbackMatcher,
    com.bytedance.bdinstall.oaid.p_2,
    VendorIdProvider,
    BindParentCallback,
    BinderIdReader,
    LoadingDialog,
    IdentifierLookup,
    NativeExpressMediaListener {

    // Loads the persisted device UUID, or derives one from ANDROID_ID (random if absent) and persists it.
    constructor(context: Context) : this(0) {
        // Double-checked locking. The outer check skips the lock once a UUID exists, and the inner
        // check stops two threads from both deriving and writing a value. It depends on deviceUuid
        // being @Volatile.
        if (deviceUuid == null) {
            synchronized(DeviceIdProvider::class.java) {
                if (deviceUuid == null) {
                    val runtimeContext = RuntimeContext.getRuntimeContext()
                    var uuidStr = try {
                        // The file path comes from the runtime context's helper, cast to File. Any
                        // error while reading is treated the same as having no stored value.
                        FlowState.readText((runtimeContext.helper as File).absolutePath)
                    } catch (e1: Throwable) {
                        null
                    }
                    if (uuidStr != null) {
                        // The stored text is expected to be the toString form written below, so a
                        // persisted UUID round-trips unchanged.
                        deviceUuid = UUID.fromString(uuidStr)
                    } else {
                        val s = try {
                            // A failed lookup is handled like an absent ANDROID_ID.
                            Settings.Secure.getString(context.contentResolver, "android_id")
                        } catch (e1: Throwable) {
                            null
                        }
                        uuidStr = s
                        deviceUuid = try {
                            // nameUUIDFromBytes produces a name-based (MD5, version 3) UUID, so
                            // the same ANDROID_ID always maps to the same UUID even if the file is
                            // lost. Without an ANDROID_ID a random UUID is used, which stays
                            // stable only once it has been persisted.
                            if (uuidStr != null) UUID.nameUUIDFromBytes(uuidStr.toByteArray(Charset.forName("utf8"))) else UUID.randomUUID()
                        } catch (e1: Throwable) {
                            null
                        }

                        try {
                            val runtimeContext2 =  RuntimeContext.getRuntimeContext()
                            // Write failures are swallowed. The UUID still lives in memory for
                            // this process, but the next process derives it again, and a random
                            // one will then differ.
                            FlowState.writeText(deviceUuid!!.toString(), runtimeContext2.helper as File, false)
                        } catch (e1: Throwable) {}
                    }
                }
            }
        }
    }

    /**
     * Uses a stable provider client. The Bundle's "oaid" string goes into a and its "forbidden"
     * flag (default false) into b. Only RemoteException is caught; other exceptions reach the
     * caller. The client is closed in finally, and a null Bundle returns the object with its
     * fields untouched.
     */
    override fun a_9(context: Context): o_2 {
        val info = t_2()
        var resolver: ContentProviderClient? = null
        try {
            resolver = context.contentResolver.acquireContentProviderClient(
                Uri.parse(
                    "content://com.pico.idprovider"
                )
            )
            val extra = resolver!!.call(
                "request_oaid", null, null
            )
            if (extra != null) {
                info.a = extra.getString("oaid", null)
                info.b = extra.getBoolean("forbidden", false)
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        } finally {
            resolver?.close()
        }
        return info
    }

    /**
     * Same request and Bundle mapping as a_9, but through an unstable client, so the calling
     * process is not killed if the provider's process dies. The results land in oaid and
     * isTrackLimit.
     */
    override fun  fetchPicoOaidUnstable(context: Context): OaidResult {
        val ovr = SessionRecord(2)
        var resolver: ContentProviderClient? = null
        try {
            resolver =
                context.contentResolver.acquireUnstableContentProviderClient(Uri.parse("content://com.pico.idprovider"))
            val extra = resolver!!.call("request_oaid", null, null)
            if (extra != null) {
                ovr.oaid = extra.getString("oaid", null)
                ovr.isTrackLimit = extra.getBoolean("forbidden", false)
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        } finally {
            resolver?.close()
        }
        return ovr
    }

    /**
     * Every NativeExpressMediaListener callback is empty, so media events are ignored.
     */
    override fun onVideoInit(view: NativeExpressADView) {
    }

    override fun onVideoLoading(view: NativeExpressADView) {
    }

    override fun onVideoReady(view: NativeExpressADView, duration: Long) {
    }

    override fun onVideoError(view: NativeExpressADView, error: AdError) {
    }

    override fun onVideoPageOpen(view: NativeExpressADView) {
    }

    override fun onVideoPageClose(view: NativeExpressADView) {
    }

    override fun onVideoPause(view: NativeExpressADView) {
    }

    override fun onVideoComplete(view: NativeExpressADView) {
    }

    override fun onVideoStart(view: NativeExpressADView) {
    }

    override fun onVideoCached(view: NativeExpressADView) {
    }

    /**
     * getPatchInfo, getUserId, getSessionId and getPluginInfo return fixed values, and
     * getCommonParams builds a new empty mutable map on each call.
     */
    override fun getPatchInfo(): List<Any?>? {
        return null
    }

    override fun getUserId(): Long {
        return 0L
    }

    override fun getDeviceId(): String {
        // Looks up the AppLog instance keyed by g_2.a().j() and returns its did, or "" when no
        // instance exists.
        val appLog = AppLog.getInstance(g_2.a().j())
        return if (appLog != null) appLog.did else ""
    }

    override fun getSessionId(): String? {
        return null
    }

    override fun getPluginInfo(): Map<String, Any?>? {
        return null
    }

    override fun getCommonParams(): Map<String, Any> {
        return HashMap()
    }

    override fun createContainer(): Any {
        // The TreeMap and TreeSet keep their contents sorted, so the elements must be mutually
        // comparable. For example, kind 3 gives an empty TreeMap, and kind 0 or 17 gives an
        // ArrayList.
        return when (kind) {
            3 -> {
                TreeMap<Any?, Any?>()
            }

            4 -> {
                TreeSet<Any?>()
            }

            else -> {
                ArrayList<Any?>()
            }
        }
    }

    override fun reportUnsupported(
        collector: DeviceIdCollector
    ) {
        // Reports a DeviceIdException with the message "Unsupported" to the collector instead of
        // querying anything.
        collector.logOaidError(DeviceIdException("Unsupported"))
    }

    override fun serialize(value: Any?): String? {
        return when (kind) {
            6 -> {
                null
            }

            else -> {
                null
            }
        }
    }

    override fun deserialize(json: String?, type: Type?): Any? {
        return when (kind) {
            6 -> {
                null
            }

            else -> {
                null
            }
        }
    }


    override fun isLimited(
        context: Context
    ): Boolean {
        return false
    }

    /**
     * Each branch follows the AIDL asInterface pattern. A null binder gives null, and a
     * same-process object that implements the expected interface is returned directly. Otherwise
     * the binder is wrapped in a proxy whose remote field is used by queryIdentifier.
     */
    override fun asInterface(binder: IBinder?): Any? {
        when (kind) {
            19 -> {
                val stubId = OpenIdStub.id
                if (binder == null) return null
                // queryLocalInterface returns an object only when the service lives in this
                // process under that descriptor. Otherwise the raw binder must be wrapped for
                // cross-process transactions.
                val iInterface = binder.queryLocalInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService")
                if (iInterface != null && iInterface is AdInteractionListener) {
                    return iInterface as AdInteractionListener
                }

                val openIdProxy = OpenIdProxy()
                openIdProxy.remote = binder
                return openIdProxy
            }

            21 -> {
                val stubId = DidInterfaceStub.id
                if (binder == null) return null
                val iInterface = binder.queryLocalInterface("com.asus.msa.SupplementaryDID.IDidAidlInterface")
                if (iInterface != null && iInterface is DidInterface) {
                    return iInterface as DidInterface
                }
                val didProxy = DidInterfaceProxy()
                didProxy.remote = binder
                return didProxy

            }

            22 -> {
                val stubId = ByteSignatureStub.id
                if (binder == null) return null

                // Kind 22 uses the same descriptor as kind 19 but produces a ByteSignatureProxy,
                // which the kind 22 branch of queryIdentifier expects.
                val iInterface = binder.queryLocalInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService")
                if (iInterface != null && iInterface is ByteSignature) {
                    return iInterface as ByteSignature
                }
                val byteSignatureImpl = ByteSignatureProxy()
                byteSignatureImpl.remote = binder

                return byteSignatureImpl
            }

            else -> {
                // Every kind other than 19, 21 and 22 ends up here, including the default 17.
                val stubId = NativeCrashStateStub.id
                if (binder == null) return null

                val iInterface = binder.queryLocalInterface("com.samsung.android.deviceidservice.IDeviceIdService")
                if (iInterface != null && iInterface is NativeCrashState) {
                    return iInterface as NativeCrashState
                }
                val samsungNative = NativeCrashStateProxy()
                samsungNative.remote = binder
                return samsungNative
            }
        }
    }

    @Throws(RemoteException::class)
    override fun queryIdentifier(service: Any?): Any? {
        when (kind) {
            19 -> {
                val listener = service as AdInteractionListener?
                return if (listener == null) {
                    null
                } else {
                    val binder = (listener as OpenIdProxy).remote
                    val obtain = Parcel.obtain()
                    val obtain2 = Parcel.obtain()
                    val id = try {
                        // The interface token is written first because the receiving side checks
                        // it before reading arguments. readException rethrows any exception the
                        // service reported, before the result is read.
                        obtain.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService")
                        // Transaction 1 returns the identifier string. Transaction 2 returns an
                        // int that becomes the limited flag, so 1 gives true and 0 gives false.
                        binder.transact(1, obtain, obtain2, 0)
                        obtain2.readException()
                        obtain2.readString()
                    } finally {
                        // Recycling in finally returns both parcels to the pool even when transact
                        // or readException throws.
                        obtain2.recycle()
                        obtain.recycle()
                    }
                    val obtain3 = Parcel.obtain()
                    val obtain4 = Parcel.obtain()
                    val limited = try {
                        obtain3.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService")
                        binder.transact(2, obtain3, obtain4, 0)
                        obtain4.readException()
                        obtain4.readInt() != 0
                    } finally {
                        obtain4.recycle()
                        obtain3.recycle()
                    }
                    // Returns an android.util.Pair of (id, limited). id is null if the service
                    // wrote a null string.
                    Pair(id, limited)
                }
            }

            21 -> {
                val didInterface = service as DidInterface?
                if (didInterface == null) {
                    return null
                } else {
                    val didProxy = didInterface as DidInterfaceProxy
                    val obtain = Parcel.obtain()
                    val readString = Parcel.obtain()
                    try {
                        obtain.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface")
                        // This service has a single call: transaction 3 returns the identifier
                        // string directly.
                        didProxy.remote.transact(3, obtain, readString, 0)
                        readString.readException()
                        return readString.readString()

                    } finally {
                        readString.recycle()
                        obtain.recycle()
                    }
                }

            }

            22 -> {
                val byteSignature = service as ByteSignature?
                return if (byteSignature == null) {
                    null
                } else {
                    val binder = (byteSignature as ByteSignatureProxy).remote
                    val obtain = Parcel.obtain()
                    val obtain2 = Parcel.obtain()
                    val id = try {
                        obtain.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService")
                        binder.transact(1, obtain, obtain2, 0)
                        obtain2.readException()
                        obtain2.readString()
                    } finally {
                        obtain2.recycle()
                        obtain.recycle()
                    }
                    val obtain3 = Parcel.obtain()
                    val obtain4 = Parcel.obtain()
                    val limited = try {
                        obtain3.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService")
                        binder.transact(2, obtain3, obtain4, 0)
                        obtain4.readException()
                        obtain4.readInt() != 0
                    } finally {
                        obtain4.recycle()
                        obtain3.recycle()
                    }
                    Pair(id, limited)
                }
            }

            else -> {
                // Unlike the other branches, this one has no null check, so service must be a
                // non-null NativeCrashStateProxy.
                val samsungNative = service as NativeCrashStateProxy
                val obtain = Parcel.obtain()
                val readString = Parcel.obtain()
                try {
                    obtain.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService")
                    samsungNative.remote.transact(1, obtain, readString, 0)
                    readString.readException()
                    return readString.readString()
                } finally {
                    readString.recycle()
                    obtain.recycle()
                }
            }

        }
    }

    override fun getProviderName(): String {
        return "Pico"
    }

    /**
     * Reports support for every context. Actual use is gated by isAvailable.
     */
    override fun isSupported(context: Context): Boolean {
        return true
    }

    override fun isAvailable(context: Context): Boolean {
        // Greater than 28 means API 29 or newer. For example, SDK 28 gives false and 29 gives
        // true.
        return Build.VERSION.SDK_INT > 28
    }

    companion object {
        /**
         * Written only inside the class-level lock in the context constructor. It is volatile so
         * the unlocked first check sees a fully published UUID.
         */
        @Volatile
        @JvmField
        var deviceUuid: UUID? = null
        /**
         * An empty string means "not yet computed", and getDeviceUuid retries on every call until
         * a UUID exists.
         */
        @JvmField
        var cachedDeviceId: String = ""
        /**
         * Shared by all instances, so the launch event is reported at most once per process.
         */
        @JvmField
        var reportedLaunch: Boolean = false
        /**
         * Kind 17 matches no explicit branch, so this instance always takes the else paths.
         */
        @JvmField
        val defaultInstance: DeviceIdProvider = DeviceIdProvider(17)

        @JvmStatic
        @Synchronized
        fun getDeviceUuid(context: Context): String {
            // The companion-level lock serialises callers. After the first success the cached
            // string is returned without touching the constructor.
            if (TextUtils.isEmpty(cachedDeviceId)) {
                // Constructed only for its side effect of filling deviceUuid. If that stays null,
                // cachedDeviceId stays "" and the call returns "".
                DeviceIdProvider(context)
                val uuid = deviceUuid
                if (uuid != null) {
                    cachedDeviceId = uuid.toString()
                }
            }
            return cachedDeviceId
        }

        @JvmStatic
        fun filterProtocols(protocols: List<Protocol>): ArrayList<String> {
            val arrayList2 = ArrayList<Protocol>()
            for (protocol in protocols) {
                // HTTP_1_0 is dropped. For example, [HTTP_1_0, HTTP_1_1, HTTP_2] becomes
                // ["http/1.1", "h2"], in the original order.
                if (protocol != Protocol.HTTP_1_0) {
                    arrayList2.add(protocol)
                }
            }
            val arrayList = ArrayList<String>(arrayList2.size)
            for (protocol in arrayList2) {
                // Protocol.toString yields the protocol's identifier string, not the enum name.
                arrayList.add(protocol.toString())
            }
            return arrayList
        }

        // Each protocol name is written as a one-byte length followed by its UTF-8 bytes.
        @JvmStatic
        fun encodeProtocols(protocols: List<Protocol>): ByteArray {
            val buffer = Buffer()
            for (str in filterProtocols(protocols)) {
                // str.length counts chars, which equals the UTF-8 byte count for these ASCII
                // identifiers. For example, ["http/1.1", "h2"] encodes as 8, "http/1.1", 2, "h2",
                // which is 12 bytes.
                buffer.writeByte(str.length)
                buffer.writeUtf8(str)
            }
            // readByteArray drains the whole buffer into the result.
            return buffer.readByteArray()
        }

        @JvmStatic
        fun isDalvik(): Boolean {
            // Returns true only for an exact match; a missing property gives false.
            return "Dalvik" == System.getProperty("java.vm.name")
        }
    }

    override fun getName(): String {
        return "Nubia"
    }


    /**
     * Prefers an async flush on the VLog instance registered for tag. Without one, it does a
     * synchronous global flush, but only when tag equals f.j(); TextUtils.equals treats two nulls
     * as equal.
     */
    fun flushLog(tag: String?) {
        try {
            val vlog = VLog.getInstance(tag)
            if (vlog != null) {
                vlog.asyncFlush()
                return
            }
            if (TextUtils.equals(f.j(), tag)) {
                VLog.flush()
            }
        } catch (t: Throwable) {
            // If the first attempt throws, the global-flush fallback is tried once more, and a
            // second failure is swallowed so logging never propagates an error.
            try {
                if (TextUtils.equals(f.j(), tag)) {
                    VLog.flush()
                }
            } catch (t2: Throwable) {
            }
        }
    }


    override fun queryAppIdentifier(
        context: Context,
        str: String?,
        z: Boolean
    ): Int {
        // Both identifier methods delegate straight to IdentifierStore, with no caching here.
        return IdentifierStore.query(context, str, z)
    }

    override fun getAppIdentifier(context: Context, str: String?): Int {
        return IdentifierStore.lookup(context, str)
    }


    override fun isBlocked(): Boolean {
        return false
    }

    /**
     * Compares by equality, not identity. A null second argument gives false, and an argument of
     * the wrong type throws ClassCastException.
     */
    override fun matchesCallback(runnable: Runnable, any: Any?): Boolean {
        return when (kind) {
            11 -> {
                // For example, with kind 11 and a Message whose callback is the same Runnable, the
                // result is true; a Message with a null callback gives false.
                val message = any as Message?

                (null != message)
                    && (runnable == message.callback)

            }

            else -> {
                // Also requires queued.message to be non-null before comparing its callback.
                val queued = any as QueuedMessage?

                ((null != queued)
                    && (queued.message != null)
                    && (runnable
                        == queued.message.callback))
            }
        }
    }


    @Synchronized
    fun reportLaunchEvent()  {
        // The first call sets the shared flag and then reports, and later calls return
        // immediately. The lock is this instance's, while the flag belongs to the companion.
        if (reportedLaunch) {
            return
        } else {
            reportedLaunch = true
            // Builds a "launch_app" report with owner "2" and no target, then passes the fixed
            // "Convert:EventReporterV2" string to onResult.
            val x = ReportHelper("launch_app", 13)
            x.owner = "2"
            x.target = null
            x.onResult("Convert" + ":" + "EventReporterV2")
        }
    }

    override fun fetchOaidInfo(context: Context): OaidResult? {
        val parse = Uri.parse("content://cn.nubia.identity/identity")
        return try {
            val acquireContentProviderClient =
                context.contentResolver.acquireContentProviderClient(parse)
                    ?: return null
            val call = try {
                acquireContentProviderClient.call("getOAID", null, null)
            } finally {
                acquireContentProviderClient.close()
            }
            if (call == null) {
                null
            } else if (call.getInt("code", -1) != 0) {
                val string = call.getString("message")
                if (!TextUtils.isEmpty(string)) {
                    LoggerImpl.global().error(1, string, *arrayOfNulls<Any>(0))
                }
                null
            } else {
                // On success only the "id" entry is copied into a new OaidResult(0); other Bundle
                // entries are ignored.
                val result = OaidResult(0)
                result.oaid = call.getString("id")
                result
            }
        } catch (e: Exception) {
            // Any Exception, including a failure from the provider call, is logged and turned into
            // null rather than thrown.
            LoggerImpl.global().error(1, "getOaid failed", e, *arrayOfNulls<Any>(0))
            null
        }
    }


}
