/*
 * Bundles many unrelated interface implementations behind one class, and its constructor argument
 * mType selects the behavior of isSupported, queryOaid and newInstance; the other overrides do not
 * read it. Static helpers in the companion turn the protector_module metas config into
 * ProtectorRule objects, build and queue a crash_defend report, open an ad overlay either directly
 * or through AdActivity, and check a package's signing certificate against a known list. Instance
 * methods read an advertising identifier from a content provider, from global settings or from a
 * bound service. They also talk to an MsaIdInterface binder in two steps: asInterface wraps the
 * IBinder, then queryIdentifier sends transaction 1 through that proxy. The companion holds the
 * shared mutable fields sInstance, sMode, sTimer and sEnabled, plus a default instance of type 17,
 * a pool, and the LockObject that isSupported consults for type 21.
 */
package app.device

import ad.exoplayer.KeyMapper
import android.app.Activity
import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.BaseBundle
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import android.os.Message
import android.os.Parcel
import android.os.RemoteException
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import app.ads.BindParentCallback
import app.availability.AvailabilityChecker
import app.binder.BinderReader
import app.codec.IdentityCodec
import app.compat.OaidSource
import device.identity.DeviceIdProvider
import app.http.NetResponse
import app.httpclient.HttpRequestHelper
import app.identity.HuaweiOaidRecord
import app.identity.IdFetcher
import app.identity.LockObject
import app.idresult.OaidRecord
import app.locale.LocaleContextWrapper
import app.log.Logger2
import app.module.AdStateProvider
import app.module.AppIdQuery
import app.monitor.CallbackHolder
import app.monitor.ConvertState
import app.monitor.EnvProvider
import app.monitor.ModuleRegistry
import app.monitor.ProtectorConfig
import app.msa.BrowseContext
import app.msa.MsaIdInterface
import app.msa.MsaIdProxy
import app.net.task.LocalDataStore
import app.pkg.PackageUtils
import app.pool.ObjectPool
import app.protector.ProtectorRule
import app.provider.ProviderInfo
import app.report.NativeAdItem
import app.report.ReportBuffer
import app.report.ReportHelper
import app.rtclog.LogConfig
import app.runtime.RuntimeContext
import app.sender.RequestSender
import app.uaid.UaidDispatcher
import carrier.uid.CarrierResult
import com.apm.insight.CrashType
import com.apm.insight.MonitorCrash
import com.apm.insight.c
import com.apm.insight.entity.Header
import com.apm.insight.f
import com.apm.insight.g_2
import com.bytedance.applog.alink.IALinkListener
import com.bytedance.bdinstall.oaid.o_2
import com.bytedance.bdinstall.oaid.p_2
import com.bytedance.sdk.a.a.l_2
import com.bytertc.volcbaselog.VolcBaseLogNative
import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel
import com.google.android.gms.internal.ads.Lp
import com.google.android.gms.internal.ads.S_2
import com.google.android.gms.internal.ads.a8
import com.google.android.gms.internal.ads.h5
import com.google.android.gms.internal.ads.t0_2
import com.ss.ttvideoengine.utils.TTVideoEngineLogListener
import lorridex.CrashUploader
import lorridex.UploadTask
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * mType is fixed at construction and compared against 2, 3, 14, 19 and 21 in the when blocks
 * below; any other value falls into the else branch of each of them.
 */
open class IdentityProvider(@JvmField val mType: Int) :
    OaidSource,
    NativeAdItem,
    IALinkListener,
    l_2,
    c,
    EnvProvider,
    TTVideoEngineLogListener,
    p_2,
    IdentityCodec,
    RequestSender,
    AvailabilityChecker,
    DeviceIdProvider,
    IdFetcher,
    ProviderInfo,
    AdStateProvider {
    companion object {
        @JvmField
        var sInstance: IdentityProvider? = null

        @JvmField
        var sMode = 1

        @JvmField
        var sTimer: Timer? = null

        @JvmField
        var sEnabled = true

        /**
         * Built when the companion is initialized; 17 matches none of the explicit cases, so this
         * instance takes the else branch of every when on mType.
         */
        @JvmField
        val sDefault: IdentityProvider = IdentityProvider(17)

        @JvmField
        val sPool = ObjectPool(0)

        /**
         * isSupported casts this object's resolve result to Boolean for type 21, so resolve must
         * return a Boolean for any non-null context.
         */
        @JvmField
        val sHelper: LockObject = LockObject(2)

        /**
         * Passes the carrier result unchanged to the dispatcher held in UaidDispatcher, with no
         * null check or filtering of its own.
         */
        @JvmStatic
        fun forwardUaidResult(uaidResult: CarrierResult) {
            val dispatcher: S_2 = UaidDispatcher.dispatcher
            UaidDispatcher.dispatcher.a(uaidResult)
        }

        /**
         * Finds the module registered under the key KeyMapper gives for f.b, reads
         * protector_module.metas from its config and maps each entry to a ProtectorRule. A failure
         * while locating the config yields an empty list. A failure mid-parse keeps the rules
         * built so far: if the third entry is not an object, optJSONObject returns null, the !!
         * throws, the empty catch swallows it, and the first two rules are returned.
         */
        @JvmStatic
        fun getProtectorRules(): ArrayList<ProtectorRule> {
            val metas: ArrayList<ProtectorRule> = ArrayList<ProtectorRule>()
            val level = ProtectorConfig.level
            var metas_array: JSONArray? = null
            try {
                val target = KeyMapper.get(f.b)
                // A missing registry entry fails this non-null cast, and the catch below turns
                // that into a null array and so no rules.
                val module = ModuleRegistry.instances.get(target) as ModuleRegistry
                val config: JSONObject? = module.config
                metas_array = if (config != null) {
                    SessionRecord.getJsonArray(config, "protector_module", "metas")
                } else {
                    null
                }
            } catch (e: Throwable) {
                metas_array = null
            }

            if (metas_array != null) {
                try {
                    var i = 0
                    while (i < metas_array!!.length()) {
                        val rule_js = metas_array!!.optJSONObject(i)!!
                        val rule: ProtectorRule = ProtectorRule()

                        // Parse the clazzName field.
                        val clazzName: String = rule_js.optString("clazzName")
                        // Only a value of exactly "-" is stored as an empty string; any other
                        // value is kept as it is, including the empty string optString returns for
                        // a missing key.
                        if (TextUtils.equals("-", clazzName)) {
                            rule.clazzName = ""
                        } else {
                            rule.clazzName = clazzName
                        }

                        // optString returns an empty string for absent keys, so every field of the
                        // rule ends up non-null.
                        rule.ruleId = rule_js.optString("rule_id")
                        // Parse the throwableClassName field.
                        rule.throwableClassName = rule_js.optString("throwableClassName")

                        // parse the rule_method_name field.
                        val rule_method_name: String = rule_js.optString("methodName")
                        if (TextUtils.equals("-", rule_method_name)) {
                            rule.methodName = ""
                        } else {
                            rule.methodName = rule_method_name
                        }
                        rule.threadName = rule_js.optString("threadName")
                        rule.processName = rule_js.optString("processName")
                        rule.detailMessage = rule_js.optString("detailMessage")
                        metas.add(rule)
                        i++
                    }
                } catch (e: Throwable) {
                }
            }
            return metas
        }

        /**
         * Builds a crash report for the throwable and thread through the runtime bus, attaches a
         * header, marks the report as a crash_defend event carrying the caller's tag and defendId,
         * and queues an UploadTask on ConvertState. If an early put throws, the body stays empty
         * and nothing is uploaded. If only the header put fails, the body holds data alone and is
         * still queued.
         */
        @JvmStatic
        fun reportCrashDefend(
            throwable: Throwable,
            thread: Thread,
            rule: ProtectorRule,
            tag: String,
            defendId: String,
        ) {
            val bus = RuntimeContext.getBus()
            val crashType: CrashType = CrashType.PORTRAIT
            val reportHelper: ReportHelper = ReportHelper(rule, throwable, thread, 3)
            val report = bus.buildCrashReport(crashType, reportHelper)
            val monitorCrash = g_2.a

            // Build the crash header.
            val headerBuilder = Header.a()
            headerBuilder.j()
            headerBuilder.k()
            headerBuilder.h()
            Header.addRuntimeHeader(headerBuilder.a)
            Header.f(headerBuilder)

            // Attach the header to the report.
            LocaleContextWrapper.attachHeader(report, headerBuilder, crashType)

            // Build the upload body.
            val body = JSONObject()
            try {
                report.put("event_type", "crash_defend")
                report.put("crash_md5", tag)
                report.put("crash_uuid", defendId)
                t0_2.j(g_2.a, report.data)
                body.put("data", report.data)
                body.put("header", headerBuilder.a)
            } catch (e: Throwable) {
            }
            CrashUploader.getInstance()
            // An empty JSONObject here means the try block failed before data was added, so the
            // upload is skipped.
            if (body.length() != 0) {
                val task = UploadTask(body, 2)
                ConvertState.getInstance().post(task)
            }
            // The monitor in f.b, when non-null, is tagged crash_after_portrait=true whether or
            // not an upload was queued.
            val bus2: MonitorCrash? = f.b
            val crashBus = bus2
            crashBus?.addTags("crash_after_portrait", "true")
        }

        /**
         * Picks one of two paths. When the parcel's k is 4 and its c_3 is null, it fires the click
         * listener and hands the parcel's a and i fields to LocalDataStore. Otherwise it builds an
         * explicit intent for AdActivity and starts it through h5.c.
         */
        @JvmStatic
        fun openAdOverlay(
            context: Context,
            adOverlayInfoParcel: AdOverlayInfoParcel,
            shouldCallOnOverlayOpened: Boolean,
        ) {
            if ((adOverlayInfoParcel.k == 4) && (adOverlayInfoParcel.c_3 == null)) {
                // Report the click and open the target directly instead of the overlay.
                val clickListener: Lp? = adOverlayInfoParcel.b
                clickListener?.onAdClicked()
                val dataStore = BindParentCallback.instance.dataStore
                LocalDataStore.openLauncherOverlay(context, adOverlayInfoParcel.a, adOverlayInfoParcel.i)
            } else {
                // Invoke AdActivity.
                val intent = Intent()
                intent.setClassName(context, "com.google.android.gms.ads.AdActivity")
                intent.putExtra(
                    "com.google.android.gms.ads.internal.overlay.useClientJar",
                    adOverlayInfoParcel.m.d_3,
                )
                intent.putExtra("shouldCallOnOverlayOpened", shouldCallOnOverlayOpened)
                // The parcel goes into a one-entry Bundle stored under the same string as the
                // extra name, so a reader must fetch the Bundle extra first and then the
                // parcelable inside it.
                val bundle = Bundle(1)
                bundle.putParcelable(
                    "com.google.android.gms.ads.inernal.overlay.AdOverlayInfo",
                    adOverlayInfoParcel,
                )
                intent.putExtra("com.google.android.gms.ads.inernal.overlay.AdOverlayInfo", bundle)
                if (context !is Activity) {
                    // Starting from a non-activity context needs a new task.
                    intent.addFlags(268435456)
                }
                val intentLauncher = BindParentCallback.instance.intentLauncher
                h5.c(context, intent)
            }
        }

        /**
         * Accepts a package only if it has exactly one signature whose bytes match an entry of
         * SignatureConstants.googleSignatures. A null info or a null signatures array returns
         * false at once. Any other count, including an empty array, logs the warning below and
         * returns false.
         */
        @JvmStatic
        fun isGoogleSignatureValid(publicVerifiedInfo: PackageInfo?): Boolean {
            if ((publicVerifiedInfo == null) || (publicVerifiedInfo.signatures == null)) {
                return false
            }

            val knownSignatures = SignatureConstants.googleSignatures
            val signatures: Array<Signature>? = publicVerifiedInfo.signatures
            var match: SignatureHolder? = null
            if (signatures != null) {
                if (signatures.size == 1) {
                    // The match is decided by SignatureHolder.equals against a ByteSignature of
                    // the raw certificate bytes, and the loop stops at the first hit.
                    val byteSignature =
                        ByteSignature(publicVerifiedInfo.signatures!![0].toByteArray())
                    var i = 0
                    while (true) {
                        if (i >= knownSignatures.size) {
                            break
                        }
                        if (knownSignatures[i].equals(byteSignature)) {
                            match = knownSignatures[i]
                            break
                        }
                        i++
                    }
                } else {
                    Log.w("GoogleSignatureVerifier", "Package has more than one signature.")
                }
            }
            return match != null
        }
    }

    // Reads the OAID from the Nubia identity provider.
    override fun getOaid(context: Context): OaidRecord? {
        // Calls the provider's getOAID method and returns a record built with 2 only when the
        // bundle's code is 0. A missing client, a null bundle, any other code or any Exception
        // gives null.
        val uri: Uri = Uri.parse("content://cn.nubia.identity/identity")
        try {
            val client: ContentProviderClient =
                context.contentResolver.acquireContentProviderClient(uri) ?: return null
            val bundle: BaseBundle? = try {
                client.call("getOAID", null, null)
            } finally {
                client.close()
            }
            if (bundle == null) {
                return null
            }
            // getInt defaults to -1, so a bundle without a code key counts as a failure.
            if (bundle.getInt("code", -1) == 0) {
                val record = OaidRecord(2)
                record.oaid = bundle.getString("id")
                return record
            }
            TextUtils.isEmpty(bundle.getString("message"))
            return null
        } catch (e: Exception) {
            e.message
            return null
        }
    }

    /**
     * Types 14 and 19 and every unlisted type need an API level above 28: on API 29 type 14 is
     * supported, on API 28 it is not. Type 21 defers to sHelper instead and is false for a null
     * context.
     */
    override fun isSupported(context: Context?): Boolean {
        return when (mType) {
            14 -> Build.VERSION.SDK_INT > 28
            19 -> Build.VERSION.SDK_INT > 28
            21 -> if (context == null) false else (sHelper.resolve(context) as Boolean)
            else -> Build.VERSION.SDK_INT > 28
        }
    }

    /**
     * Delegates to HttpRequestHelper.request and re-encodes its String result with the platform
     * default charset, wrapped with status 200. Anything request throws propagates, because
     * nothing here catches it.
     */
    override fun send(
        url: String?,
        headers: HashMap<*, *>?,
        body: ByteArray?,
    ): NetResponse {
        val response = HttpRequestHelper.request(url, headers, body)
        return NetResponse(200, response.toByteArray(Charset.defaultCharset()))
    }

    override fun consoleLog(s: String?) {
        // Passes the constant 1 and the handle held in LogConfig along with the message to the
        // native writer.
        VolcBaseLogNative.writeLogContent(LogConfig.logHandle, 1, s)
    }

    /**
     * Stores the local version in a and the remote version (looked up with true) in b, then sets
     * c. Both 0 gives 0; remote at least local gives 1; local newer gives -1. For example, local 3
     * with remote 5 gives 1, local 5 with remote 3 gives -1, and local 0 with remote 0 gives 0,
     * even though remote >= local.
     */
    override fun selectModule(
        context: Context?,
        moduleId: String?,
        versions: AppIdQuery,
    ): a8 {
        val result = a8()
        result.a = versions.getLocalVersion(context, moduleId)
        val remoteVersion = versions.getRemoteVersion(context, moduleId, true)
        result.b = remoteVersion
        val localVersion = result.a
        if (localVersion == 0 && remoteVersion == 0) {
            result.c = 0
            return result
        }
        // Equal non-zero versions also land here, so local 4 with remote 4 gives 1.
        if (remoteVersion >= localVersion) {
            result.c = 1
            return result
        }
        result.c = -1
        return result
    }

    /**
     * Type 21 returns its record even when no source produced an ID, with the oaid unset and
     * providerVersion 0. Every other type returns null unless the content provider reports code 0.
     */
    override fun queryOaid(context: Context): OaidRecord? {
        when (mType) {
            21 -> {
                // Huawei: system settings first, then the OpenIDs service.
                val record = HuaweiOaidRecord(3)
                // 0 marks that no source has filled the record yet; each successful path below
                // overwrites it.
                record.providerVersion = 0L
                try {
                    // Settings are tried first: a non-empty pps_oaid returns at once. The tracking
                    // flag is parsed with parseBoolean, so null or any text other than "true"
                    // (case-insensitive) gives false.
                    val oaid = Settings.Global.getString(context.contentResolver, "pps_oaid")
                    val trackLimit = Settings.Global.getString(context.contentResolver, "pps_track_limit")
                    if (!TextUtils.isEmpty(oaid)) {
                        record.oaid = oaid
                        record.limitAdTracking = java.lang.Boolean.parseBoolean(trackLimit)
                        record.providerVersion = 202003021704L
                        return record
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                val intent = Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid")
                // Falls back to the OpenIDs service intent. The result is cast to a Pair whose
                // first element is taken as the oaid and whose second as the limit flag; a null
                // result leaves the record as it was.
                val pair = RuntimeContext(context, intent, BinderReader(22)).fetchResult() as Pair<*, *>?
                if (pair != null) {
                    record.oaid = pair.first as String?
                    record.limitAdTracking = pair.second as Boolean?
                    var versionCode = 0
                    try {
                        val info: PackageInfo? = PackageUtils.getPackageInfo(context, "com.huawei.hwid", 0)
                        if (info != null) {
                            versionCode = info.versionCode
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    record.providerVersion = versionCode.toLong()
                }
                return record
            }
            else -> {
                // Nubia identity provider.
                val uri: Uri = Uri.parse("content://cn.nubia.identity/identity")
                // Same provider call as getOaid, except the record is built with 3 and a non-empty
                // failure message is logged instead of dropped.
                var record: OaidRecord? = null
                try {
                    val client: ContentProviderClient? =
                        context.contentResolver.acquireContentProviderClient(uri)
                    if (client != null) {
                        val bundle: BaseBundle? = try {
                            client.call("getOAID", null, null)
                        } finally {
                            client.close()
                        }
                        if (bundle != null) {
                            if (bundle.getInt("code", -1) == 0) {
                                val nubiaRecord = OaidRecord(3)
                                nubiaRecord.oaid = bundle.getString("id")
                                record = nubiaRecord
                            } else {
                                val message = bundle.getString("message")
                                if (!TextUtils.isEmpty(message) && message != null) {
                                    Log.e("Logger", message)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return record
            }
        }
    }

    /**
     * Accepts every event name, null included.
     */
    fun shouldReport(eventName: String?): Boolean {
        return true
    }

    // informed about ALink processing results.
    override fun onALinkData(
        data: MutableMap<String?, String?>?,
        exception: Exception?,
    ) {
    }

    // Invoked with ALink attribution info.
    override fun onAttributionData(
        data: MutableMap<String?, String?>?,
        exception: Exception?,
    ) {
    }

    // Invoked in case of any ALink processing attribution processing errors.
    override fun onAttributionFailedCallback(exception: Exception?) {
    }

    /**
     * Each call returns a fresh object: type 2 gives a ConcurrentHashMap, type 3 a ReportBuffer,
     * and any other type an ArrayDeque.
     */
    override fun newInstance(): Any? {
        return when (mType) {
            2 -> ConcurrentHashMap<Any?, Any?>()
            3 -> ReportBuffer()
            else -> ArrayDeque<Any?>()
        }
    }

    /**
     * Runs the same getOAID provider query as getOaid but fills a different result type and logs a
     * non-empty failure message through Logger2. Every failure path returns null.
     */
    override fun a_9(context: Context): o_2? {
        val uri: Uri = Uri.parse("content://cn.nubia.identity/identity")
        var result: o_2
        try {
            val client: ContentProviderClient? =
                context.contentResolver.acquireContentProviderClient(uri)
            if (client != null) {
                val bundle: BaseBundle? = try {
                    client.call("getOAID", null, null)
                } finally {
                    client.close()
                }
                if (bundle != null) {
                    if (bundle.getInt("code", -1) == 0) {
                        result = o_2()
                        result.a = bundle.getString("id")
                        return result
                    } else {
                        val str = bundle.getString("message")
                        if (!TextUtils.isEmpty(str)) {
                            Logger2.d(str)
                        }
                    }
                }
            }
            return null
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    override fun getProviderName(): String? {
        return "Nubia"
    }

    /**
     * True only when token is a CallbackHolder whose message exists and whose callback equals
     * runnable. A null token, a null message or a different callback gives false. The cast
     * requires token to be null or a CallbackHolder.
     */
    override fun matchesCallback(
        runnable: Runnable,
        token: Any?,
    ): Boolean {
        val holder: CallbackHolder? = token as CallbackHolder?
        if (holder != null) {
            val message: Message? = holder.message
            if (message != null && runnable.equals(message.callback)) {
                return true
            }
        }
        return false
    }

    /**
     * Returns null for any string and type; no parsing happens here.
     */
    override fun deserialize(
        str: String?,
        type: Type?,
    ): Any? {
        return null
    }

    /**
     * Prefers the in-process interface registered under the MsaIdInterface descriptor. Otherwise
     * it wraps the binder in a new MsaIdProxy, so a null binder is the only input that returns
     * null.
     */
    override fun asInterface(binder: IBinder?): Any? {
        val state = BrowseContext.state
        if (binder == null) {
            return null
        }
        val localInterface: IInterface? = binder.queryLocalInterface("com.bun.lib.MsaIdInterface")
        if (localInterface != null && localInterface is MsaIdInterface) {
            return localInterface as MsaIdInterface?
        }
        val proxy = MsaIdProxy()
        proxy.binder = binder

        return proxy
    }

    /**
     * Sends transaction 1 with only the interface token and reads a string reply. readException
     * rethrows any exception the remote side wrote, and the finally block recycles both parcels on
     * every path. service must be the MsaIdProxy that asInterface builds, because it is cast to
     * that type to reach the binder.
     */
    @Throws(RemoteException::class)
    override fun queryIdentifier(service: Any?): Any? {
        val msaInterface: MsaIdInterface? = service as MsaIdInterface?
        if (msaInterface == null) {
            return null
        }
        val proxy = msaInterface as MsaIdProxy
        val data: Parcel = Parcel.obtain()
        val reply: Parcel = Parcel.obtain()
        try {
            data.writeInterfaceToken("com.bun.lib.MsaIdInterface")
            if (!proxy.binder.transact(1, data, reply, 0)) {
                val state = BrowseContext.state
            }
            reply.readException()
            return reply.readString()
        } finally {
            reply.recycle()
            data.recycle()
        }
    }

    /**
     * Returns null for any object, mirroring deserialize.
     */
    override fun serialize(obj: Any?): String? {
        return null
    }
}
