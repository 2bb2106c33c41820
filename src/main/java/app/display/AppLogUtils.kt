/*
 * Collects static helpers for log upload and attribution setup: Parcel writers that tag each
 * field, an HTTP POST that sends log payloads, code that turns the server's JSON reply into send
 * settings, device and ROM identification, URL query encoding, AES encryption, and some geometry
 * and UI helpers. Every object writer wraps its payload in a beginObjectHeader and
 * finishObjectHeader pair. The first reserves a length slot and the second fills it in.
 * sendLogAndUpdateConfig drives postRequest over a list of URLs, then writes backoff, frequency
 * and blocklist values into the LogSendState it was given. serverTimeInfo is shared object state
 * that updateServerTime writes.
 */
package app.display

import app.device.DeviceChannelUtils
import convert.ConvertLifecycle as IdentityProvider
import app.drama.listeners.ConvertLaunchTask
import app.track.LogUtil
import app.util.ValueHelper
import rom.RomUtils2
import observer.DataObserver
import state.AppState
import common.ConvertState
import app.util3.PrefsStore
import flow.FlowState
import session.PlaySessionTask
import tracker.AdTracker2
import event.EventParams
import logging.HeaderInfo
import logging.LogSendState
import http.HttpStatusException
import lock.LockObject

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.Pair

import com.apm.applog.AppLog
import com.bytedance.applog.attribution.AttributionHelper
import com.elsavel.drama.ui.SplashActivity

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.Timer
import java.util.UUID
import java.util.zip.GZIPInputStream

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import kotlin.jvm.functions.Function2
import kotlin.math.sqrt

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * AppLog相关工具
 */
object AppLogUtils {

    @JvmField
    var lastSendTime: Long = 0L
    @JvmField
    var lastRequestTime: Long = 0L
    @JvmField
    var lastUploadTime: Long = 0L
    @JvmField
    var lastResponseTime: Long = 0L
    @JvmField
    var lastRetryTime: Long = 0L
    @JvmField
    var lastSyncTime: Long = 0L
    @JvmField
    var lastCheckTime: Long = 0L
    /**
     * Pairs the latest positive server_time from a reply with the local clock in seconds at
     * receipt. Each update replaces this with a new object instead of changing the old one.
     */
    @JvmField
    var serverTimeInfo: JSONObject? = null
    /**
     * postRequest always takes index 1, so every request is a POST.
     */
    @JvmField
    val HTTP_METHODS = arrayOf("GET", "POST")
    /**
     * encryptUrlQuery keeps these parameters readable in the rebuilt URL. The whole original
     * query, including them, is also encoded into tt_info.
     */
    @JvmField
    val ENCRYPTED_PARAM_NAMES = arrayOf("aid", "app_version", "tt_data", "device_id")
    @JvmField
    val COMMON_PARAM_NAMES = arrayOf("aid", "version_code", "ab_version", "iid", "device_platform")
    @JvmField
    val LOCK = LockObject(0)

    /**
     * 写入数据（压缩头）
     */
    @JvmStatic
    fun writeCompactHeader(parcel: Parcel, fieldIndex: Int, value: Int) {
        // The value shares one int with the field index, which sits in the low 16 bits. 0xFFFF in
        // the high half is the marker for "real value in the next int", so 65535 itself must use
        // the two-int form. Example: field 3 with value 8 writes 0x00080003; field 3 with value
        // 70000 writes 0xFFFF0003 and then 70000.
        if (value >= 65535) {
            // 大于等于65535的情况 需要写入两个变量
            parcel.writeInt(fieldIndex or (0xffff shl 16))  // 标记符号
            parcel.writeInt(value)  // 真实值
        } else {
            // 小于65535的情况 只写入一个变量
            parcel.writeInt(fieldIndex or (value shl 16))  // 存储 标记符号和值
        }
    }

    /**
     * 大对象的写入 如二进制数组，Parcelable，String，IBinder和Bundle
     */
    @JvmStatic
    fun beginObjectHeader(parcel: Parcel, fieldIndex: Int): Int {
        // Object fields always use the marker form, so a reader takes the length from the
        // following int, which finishObjectHeader fills in later.
        parcel.writeInt(fieldIndex or (0xffff shl 16))  // fieldId | 0xFFFF0000
        parcel.writeInt(0) // 占4字节，写入一个0占位，后面会被替换
        return parcel.dataPosition()  // 返回 foo 这字段写入的pos，后面替换dataSize要使用
    }

    /**
     * 更新写入 foo 的实际dataSize
     */
    @JvmStatic
    fun finishObjectHeader(parcel: Parcel, startPos: Int) {
        val endPos = parcel.dataPosition()  // 当前实际的pos
        // startPos must come from beginObjectHeader on the same parcel, so that the 4 bytes before
        // it are the placeholder. Example: a payload from 24 to 60 writes 36 at position 20, and
        // the cursor goes back to 60 so later writes append after the payload.
        parcel.setDataPosition(startPos - 4)  // 回到前面4字节的头部开始位置，这里是dataSize所在的pos
        parcel.writeInt(endPos - startPos)  // 存入真实的dataSize（即foo写入的字节数）
        parcel.setDataPosition(endPos)  // 将位置重新设置当前实际位置
    }

    /**
     * IBinder类型写入
     */
    @JvmStatic
    fun writeStrongBinder(parcel: Parcel, id: Int, binder: IBinder?) {
        // A null argument writes nothing, not even a header, so a reader sees the field as absent.
        // Every writer below follows the same rule.
        if (binder == null) return
        val startPos: Int = beginObjectHeader(parcel, id)
        parcel.writeStrongBinder(binder)
        finishObjectHeader(parcel, startPos)
    }

    /**
     * String 写入
     */
    @JvmStatic
    fun writeString(parcel: Parcel, id: Int, str: String?) {
        // The recorded length covers all bytes Parcel.writeString emits, including Parcel's own
        // length prefix and padding.
        if (str == null) return
        val startPos: Int = beginObjectHeader(parcel, id)
        parcel.writeString(str)
        finishObjectHeader(parcel, startPos)
    }

    /**
     * Bundle对象写入
     */
    @JvmStatic
    fun writeBundle(parcel: Parcel, id: Int, bundle: Bundle?) {
        if (bundle == null) return
        val startPos: Int = beginObjectHeader(parcel, id)
        parcel.writeBundle(bundle)
        finishObjectHeader(parcel, startPos)
    }

    /**
     * 二进制数组写入
     */
    @JvmStatic
    fun writeByteArray(parcel: Parcel, id: Int, b: ByteArray?) {
        if (b == null) return
        val startPos: Int = beginObjectHeader(parcel, id)
        parcel.writeByteArray(b)
        finishObjectHeader(parcel, startPos)
    }

    /**
     * 字符串列表写入
     */
    @JvmStatic
    fun writeStringList(parcel: Parcel, stringList: List<String>?, id: Int) {
        if (stringList == null) return
        val startPos: Int = beginObjectHeader(parcel, id)
        parcel.writeStringList(stringList)
        finishObjectHeader(parcel, startPos)
    }

    /**
     * 字符串数组写入
     */
    @JvmStatic
    fun writeStringArray(parcel: Parcel, id: Int, list: Array<String>?) {
        if (list == null) return
        val startPos: Int = beginObjectHeader(parcel, id)
        parcel.writeStringArray(list)
        finishObjectHeader(parcel, startPos)
    }

    /**
     * Parcelable类型写入
     */
    @JvmStatic
    fun writeParcelable(parcel: Parcel, id: Int, obj: Parcelable?, flags: Int) {
        if (obj == null) return
        val startPos: Int = beginObjectHeader(parcel, id)
        obj.writeToParcel(parcel, flags)
        finishObjectHeader(parcel, startPos)
    }

    /**
     * Parcelable[] 类型写入
     */
    @JvmStatic
    fun writeParcelableArray(parcel: Parcel, fieldId: Int, list: Array<Parcelable?>?, flags: Int) {
        // Inside the framed block the layout is the element count, then for each element either 0
        // for null or an int byte length followed by that element's bytes.
        if (list == null) {
            return
        }

        val startPos: Int = beginObjectHeader(parcel, fieldId)
        val N = list.size
        parcel.writeInt(N)
        for (i in 0 until N) {
            val obj: Parcelable? = list[i]
            if (obj == null) {
                parcel.writeInt(0)
            } else {
                val p0: Int = parcel.dataPosition()
                // This 1 is only a placeholder. Once the element is written, the cursor returns to
                // p0, writes the length p2 - p1 over it, and moves back to p2. An element that
                // takes 12 bytes leaves 12 here.
                parcel.writeInt(1)  // 写入非Null
                val p1: Int = parcel.dataPosition()
                obj.writeToParcel(parcel, flags)
                val p2: Int = parcel.dataPosition()
                parcel.setDataPosition(p0)
                parcel.writeInt(p2 - p1)
                parcel.setDataPosition(p2)
            }
        }
        finishObjectHeader(parcel, startPos)
    }

    /**
     * 获取文件存储目录路径，获取失败时返回 /sdcard/
     */
    @JvmStatic
    fun getStoragePath(context: Context): String {
        try {
            // Uses Context.filesDir when it is available. Otherwise it builds the package files
            // path by hand and creates the directory if it is missing. Any exception, or a
            // directory that cannot be created, leads to the fixed /sdcard/ return.
            val path: String? = if (context.filesDir != null) {
                context.filesDir.path
            } else {
                val file = java.io.File("/data/data/" + context.packageName + "/files/").takeIf { it.isDirectory || it.mkdirs() }
                file?.path
            }
            if (path != null) {
                return path
            }
        } catch (e: Exception) {
            Log.w("AppLogUtils", e)
        }
        return "/sdcard/"
    }

    /**
     * 依次向各地址发送日志，并根据响应更新发送配置
     */
    @JvmStatic
    fun sendLogAndUpdateConfig(urls: Array<String>, gzipData: ByteArray?, state: LogSendState): Int {
        // The headers are built once and shared by every URL attempt. The content headers follow
        // the global encrypt-and-compress switch, and the token and aid come from the send state's
        // config.
        val headers = buildRequestHeaders()
        headers["x-auth-token"] = state.config.getToken()
        headers["aid"] = state.config.getAid()
        // 102 stays the result when no URL gives usable text. This covers empty or null replies
        // and other failures that postRequest absorbs itself.
        var stateCode = 102
        var jsonObject: JSONObject? = null
        // URLs are tried in order. The loop stops at the first reply whose magic_tag matches and
        // whose message is success (200). A matching tag with any other message gives 101 and
        // moves on to the next URL, and any other tag gives 102. jsonObject keeps the last reply
        // that parsed, so the settings below may come from a reply that was not a success.
        for (url in urls) {
            try {
                val httpResponse = postRequest(url, headers, gzipData)
                if (!TextUtils.isEmpty(httpResponse)) {
                    jsonObject = JSONObject(httpResponse)
                    updateServerTime(jsonObject)
                    if ("ss_app_log" == jsonObject.optString("magic_tag")) {
                        if ("success" == jsonObject.optString("message")) {
                            stateCode = 200
                            break
                        }
                        stateCode = 101
                    } else {
                        stateCode = 102
                    }
                }
            } catch (e: Exception) {
                // The HTTP status becomes the result. With congestion control on, any 5xx skips
                // the remaining URLs; every other code moves on to the next URL.
                if (e is HttpStatusException) {
                    stateCode = e.responseCode
                    if (state.config.isCongestionControlEnable() && stateCode >= 500 && stateCode < 600) {
                        // 开启了容灾功能，服务端拥塞，跳出来外层终止循环
                        break
                    }
                } else {
                    // 上传可能存在问题
                    LogUtil.logUnexpected(e)
                }
            }
        }

        // Settings change only if at least one URL returned a parsable JSON object. Otherwise the
        // state is left as it was.
        if (jsonObject != null) {
            state.backoffRatio = jsonObject.optInt("backoff_ratio", 0)
            // A backoff_ratio outside 0..10000 counts as 0, which switches backoff off further
            // down.
            if (state.backoffRatio < 0 || state.backoffRatio > 10000) {
                state.backoffRatio = 0
            }
            // The default depends on backoff: 1 while backoff is active, 27 otherwise. Example:
            // ratio 500 with no max_request_frequency gives 1; ratio 0 with a value of 40 falls
            // back to 27, because only 1..27 is accepted.
            val defalutMaxRequestFrequency = if (state.backoffRatio > 0) 1 else 27
            val maxRequestFrequency: Int = jsonObject.optInt("max_request_frequency", defalutMaxRequestFrequency)
            state.maxRequestFrequency = maxRequestFrequency
            if (state.maxRequestFrequency < 1 || state.maxRequestFrequency > 27) {
                state.maxRequestFrequency = defalutMaxRequestFrequency
            }
            // The window starts only on the first reply that turns backoff on. Later replies with
            // a positive ratio keep the existing start time and count, and a zero ratio clears
            // both.
            if (state.backoffRatio > 0 && state.backoffWindowStartTime == 0L) {
                // 收到退避配置时，记录退避开始窗口的起点
                state.backoffWindowStartTime = System.currentTimeMillis()

                // 收到退避配置时，记录第一个窗口的 sendLog 计数
                state.backoffWindowSendCount = 1
            } else if (state.backoffRatio == 0) {
                state.backoffWindowStartTime = 0

                // 退避配置关闭时，把退避窗口的 sendLog 计数也清空
                state.backoffWindowSendCount = 0
            }
            // batch_event_interval is read in seconds and stored in milliseconds. A missing key
            // gives 0, and 5 gives 5000.
            state.eventIntervalFromLogResp = jsonObject.optLong("batch_event_interval", 0) * 1000

            LogUtil.log(
                "updateLogRespConfig mBackoffRatio: " + state.backoffRatio +
                        ", mMaxRequestFrequency: " + state.maxRequestFrequency +
                        ", mBackoffWindowStartTime: " + state.backoffWindowStartTime +
                        ", mBackoffWindowSendCount: " + state.backoffWindowSendCount + ", mEventIntervalFromLogResp: " + state.eventIntervalFromLogResp, null
            )

            // Names are only added to the state's sets, never removed here, so they build up
            // across replies. Empty or non-string entries are skipped, and duplicates collapse
            // inside the sets.
            val blocklist = jsonObject.optJSONObject("blocklist")
            if (blocklist != null) {
                val v1Array: JSONArray? = blocklist.optJSONArray("v1")
                val v1Length = if (v1Array != null) v1Array.length() else 0
                val v1List: MutableSet<String> = HashSet(v1Length)
                var item: String?
                for (i in 0 until v1Length) {
                    item = v1Array!!.optString(i, null)
                    if (!TextUtils.isEmpty(item)) {
                        v1List.add(item!!)
                    }
                }

                val v3Array: JSONArray? = blocklist.optJSONArray("v3")
                val v3Length = if (v3Array != null) v3Array.length() else 0
                val v3List: MutableSet<String> = HashSet(v3Length)
                var item3: String?
                for (i in 0 until v3Length) {
                    item3 = v3Array!!.optString(i, null)
                    if (!TextUtils.isEmpty(item3)) {
                        v3List.add(item3!!)
                    }
                }

                state.blockSetV1.addAll(v1List)
                state.blockSetV3.addAll(v3List)

            }
        }
        return stateCode
    }

    /**
     * 判断类型
     */
    @JvmStatic
    fun getRomName(): String {
        // The vendor checks run in a fixed order, and the first branch that matches decides the
        // result. Each branch builds its string from system properties and Build.DISPLAY. A branch
        // can match and still leave the name empty when its second test fails.
        var romName = ""
        if (RomUtils2.isMiui()) {
            if (RomUtils2.isMiui()) {
                romName = "miui_" + getSystemProperty("ro.miui.ui.version.name") + "_" + Build.VERSION.INCREMENTAL
            }
        } else {
            val display = Build.DISPLAY
            // When only Build.USER matches and Build.DISPLAY lacks the name, ignoring case,
            // romName stays empty.
            if (display.contains("Flyme") || Build.USER.equals("flyme")) {
                if (ValueHelper.containsIgnoreCase(display, "flyme")) {
                    romName = display
                }
            } else {
                val manufacturer = Build.MANUFACTURER
                // Devices whose manufacturer does not match go through a chain of property probes.
                // When every probe is empty, the last fallback is Build.DISPLAY itself.
                if (TextUtils.isEmpty(manufacturer) || !ValueHelper.containsIgnoreCase(manufacturer, "oppo")) {
                    val emuiVersion = RomUtils2.getEmuiVersion()
                    romName = if (!emuiVersion.isNullOrEmpty() && ValueHelper.containsIgnoreCase(emuiVersion, "emotionui")) {
                        "${emuiVersion}_$display"
                    } else {
                        ""
                    }

                    if (TextUtils.isEmpty(romName)) {
                        val vivoOsVersion = getSystemProperty("ro.vivo.os.build.display.id")
                        romName = if (TextUtils.isEmpty(vivoOsVersion) || !ValueHelper.containsIgnoreCase(vivoOsVersion, "funtouch")) {
                            if (TextUtils.isEmpty(display) || !ValueHelper.containsIgnoreCase(display, "amigo")) {
                                val join = "$manufacturer${Build.BRAND}"
                                val lc = join.lowercase(Locale.getDefault())
                                // Manufacturer and brand are joined and lowercased, so a match in
                                // either one selects this branch.
                                if (!TextUtils.isEmpty(join) && (lc.contains("360") || lc.contains("qiku"))) {
                                    "${getSystemProperty("ro.build.uiversion")}_$display"
                                } else if (TextUtils.isEmpty(getSystemProperty("ro.letv.release.version"))) {
                                    display
                                } else {
                                    "eui_${getSystemProperty("ro.letv.release.version")}_$display"
                                }
                            } else {
                                "${display}_${getSystemProperty("ro.gn.sv.version")}"
                            }
                        } else {
                            "${getSystemProperty("ro.vivo.os.build.display.id")}_${getSystemProperty("ro.vivo.product.version")}"
                        }
                    }
                } else if (!TextUtils.isEmpty(manufacturer) && ValueHelper.containsIgnoreCase(manufacturer, "oppo")) {
                    romName = "coloros_${getSystemProperty("ro.build.version.opporom")}_$display"
                }
            }
        }
        return romName
    }

    /**
     * 获取属性
     */
    @JvmStatic
    fun getSystemProperty(key: String): String? {
        // Runs the getprop command and returns the first line it prints. If the process fails to
        // start, the initial empty string is returned. readLine yields null when nothing is
        // printed, so callers test the result with TextUtils.isEmpty.
        var line: String? = ""
        var input: BufferedReader? = null
        try {
            val p = Runtime.getRuntime().exec("getprop $key")
            input = BufferedReader(InputStreamReader(p.inputStream), 1024)
            line = input.readLine()
            p.destroy()
        } catch (e: Throwable) {
            // 读取失败时返回已有的值
        } finally {
            AdTracker2.closeQuietly(input)
        }
        return line
    }

    /**
     * post数据上报
     */
    @JvmStatic
    fun postRequest(urlStr: String, headers: HashMap<String, String>?, reqBytes: ByteArray?): String? {
        var out: DataOutputStream? = null
        // Debug output shows only header names, never their values, and the body length rather
        // than its bytes.
        if (LogUtil.debugEnabled) {
            LogUtil.log("http: $urlStr", null)
            if (headers != null) {
                for (entry in headers.entries) {
                    if (!TextUtils.isEmpty(entry.key) && !TextUtils.isEmpty(entry.value)) {
                        LogUtil.log("http headers key:" + entry.key, null)
                    }
                }
            }
            if (reqBytes != null) {
                LogUtil.log("http data length:" + reqBytes.size, null)
            }
        }
        var connection: HttpURLConnection? = null
        var input: BufferedReader? = null
        var response: String? = null
        try {
            val url = URL(urlStr)
            connection = url.openConnection() as HttpURLConnection
            AdTracker2.setupConnection(connection)
            connection.setDoOutput(true)
            connection.requestMethod = HTTP_METHODS[1]
            if (headers != null && !headers.isEmpty()) {
                for (entry in headers.entries) {
                    if (!TextUtils.isEmpty(entry.key) && !TextUtils.isEmpty(entry.value)) {
                        connection.addRequestProperty(entry.key, entry.value)
                    }
                }
            }
            // Asks for a gzip reply. The reader below unwraps it only when Content-Encoding
            // actually says gzip.
            connection.setRequestProperty("Accept-Encoding", "gzip")
            // The output stream opens only for a non-empty body, so a null or empty body sends a
            // POST with no payload.
            if (reqBytes != null && reqBytes.size > 0) {
                out = DataOutputStream(connection.outputStream)
                out.write(reqBytes)
                out.flush()
                out.close()
            }
            val responseCode = connection.responseCode
            // Only 200 counts as success. Any other code is thrown as HttpStatusException carrying
            // that code, and sendLogAndUpdateConfig uses it as its result.
            if (responseCode == 200) {
                // A body declared at 10240 bytes or more is not read, and null is returned. An
                // unknown length reports -1 and passes this check.
                if (connection.contentLength < 10240) {
                    val ins = connection.inputStream
                    input = if ("gzip".equals(connection.contentEncoding, ignoreCase = true)) {
                        BufferedReader(InputStreamReader(GZIPInputStream(ins)))
                    } else {
                        BufferedReader(InputStreamReader(ins))
                    }
                    // available() only sizes the builder, and reading continues to the end of the
                    // stream. Each line gets a trailing newline.
                    val result = StringBuilder(ins.available())
                    var inputLine: String?
                    while (input.readLine().also { inputLine = it } != null) {
                        result.append(inputLine)
                        result.append("\n")
                    }
                    response = result.toString()
                    // response already holds the raw text at this point, so a body that is not a
                    // JSON object is returned as raw text once the parse exception is logged. On
                    // success, the Set-Cookie header is copied into the JSON. A missing header
                    // adds no key, because JSONObject.put with null removes the name.
                    val jsonResp = JSONObject(response)
                    jsonResp.put("Set-Cookie", connection.getHeaderField("Set-Cookie"))
                    response = jsonResp.toString()
                } else {
                    LogUtil.logUnexpected(null)
                }
            } else {
                val exception = HttpStatusException(connection.responseMessage)
                exception.responseCode = responseCode
                throw exception
            }

            // Reading X-Auth-Block has its own try, so a failure there cannot discard a response
            // that is already built.
            try {
                val authBlock = connection.getHeaderField("X-Auth-Block")
                if (!TextUtils.isEmpty(authBlock)) {
                    LogUtil.log("Http repose has X-Auth-Block : $authBlock", null)
                }
            } catch (e: Throwable) {
                LogUtil.logUnexpected(e)
            }
        } catch (e: Throwable) {
            LogUtil.logUnexpected(e)
            if (e is HttpStatusException) {
                throw e
            }
        } finally {
            // out is usually closed after the write already. Closing it again covers the path
            // where write or flush threw.
            DeviceChannelUtils.closeQuietly(out)
            DeviceChannelUtils.closeQuietly(input)
            connection?.disconnect()
        }
        return response
    }

    /**
     * 构建请求头
     */
    @JvmStatic
    fun buildRequestHeaders(): HashMap<String, String> {
        // With encrypt-and-compress on, the body is declared as gzip binary; with it off, the body
        // is plain UTF-8 JSON. The returned map is new on each call, so callers can add their own
        // headers to it.
        val headers = HashMap<String, String>(4)
        if (AppLog.getEncryptAndCompress()) {
            headers["Content-Type"] = "application/octet-stream;tt-data=a"
            headers["Content-Encoding"] = "gzip"
        } else {
            headers["Content-Type"] = "application/json; charset=utf-8"
        }
        return headers
    }

    /**
     * 更新服务器时间
     */
    @JvmStatic
    fun updateServerTime(jsonObject: JSONObject) {
        try {
            // optLong gives 0 for a missing or non-numeric server_time, so such replies leave the
            // previous serverTimeInfo untouched. local_time is the device clock divided down to
            // seconds.
            val serverTime = jsonObject.optLong("server_time")
            if (serverTime > 0) {
                val timeInfo = JSONObject()
                timeInfo.put("server_time", serverTime)
                timeInfo.put("local_time", System.currentTimeMillis() / 1000)
                serverTimeInfo = timeInfo
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * 判断是否过期
     */
    @JvmStatic
    fun isPlaySessionExpired(): Boolean {
        // A startUptime of -1 means no start has been recorded, which counts as not expired.
        // Otherwise the session expires once more than 5000 ms of uptime have passed. Example:
        // start 10000, now 15000 is not expired, now 15001 is. uptimeMillis stops during deep
        // sleep, so sleep time does not count.
        val appState: AppState = AppState.getInstance()
        return if (appState.startUptime == -1L) {
            false
        } else {
            val elapsed: Long = SystemClock.uptimeMillis() - appState.startUptime
            elapsed > 5000
        }
    }

    /**
     * 上报事件进行校验，服务端不再需要时关闭校验
     */
    @JvmStatic
    fun verifyRangersEvent(eventParams: EventParams, customHeader: JSONObject?, cookie: String): Boolean {
        // The body is the event header plus an event_v3 array holding at most the one custom
        // header. It is sent with the caller's cookie and the shared content headers.
        val headerInfo: HeaderInfo = eventParams.headerInfo
        val result = JSONObject()
        try {
            result.put("header", headerInfo.getHeader())
            val array = JSONArray()
            if (customHeader != null) {
                array.put(customHeader)
            }
            result.put("event_v3", array)
        } catch (e: JSONException) {
        }
        val headers = buildRequestHeaders()
        headers["Cookie"] = cookie
        val keep: Boolean
        try {
            val postBytes = FlowState.encode(result.toString())
            val resp = postRequest("https://databyterangers.com.cn/simulator/mobile/log", headers, postBytes)
            val json = JSONObject(resp)
            val json2 = json.getJSONObject("data")
            keep = json2.getBoolean("keep")
        } catch (e: Exception) {
            return false
        }
        // keep false turns verification off for this app id, using the same cookie. The method
        // still returns true, because the check itself completed.
        if (!keep) {
            AppLog.getInstance(headerInfo.getAppId()).setRangersEventVerifyEnable(false, cookie)
        }
        return true
    }

    /**
     * URL加密
     */
    @JvmStatic
    fun encryptUrlQuery(urlStr: String?): String? {
        // Returns the input unchanged when it is empty or null, or when the encrypt-and-compress
        // switch is off.
        if (TextUtils.isEmpty(urlStr) || !AppLog.getEncryptAndCompress()) {
            return urlStr
        }
        val uri = Uri.parse(urlStr)
        val oldQuery = uri.query
        val params = ArrayList<Pair<String?, String?>>()
        // Only listed parameters with non-empty values stay readable, in the array's order rather
        // than the URL's, and each appears at most once.
        for (paramName in ENCRYPTED_PARAM_NAMES) {
            val paramValue = uri.getQueryParameter(paramName)
            if (!TextUtils.isEmpty(paramValue)) {
                params.add(Pair(paramName, paramValue))
            }
        }
        val builder: Uri.Builder = uri.buildUpon()
        builder.clearQuery()
        for (param in params) {
            builder.appendQueryParameter(param.first, param.second)
        }
        // The entire original query, including the parameters kept above, is encoded and added as
        // URL-safe Base64 under tt_info.
        val gzipParams1: ByteArray? = FlowState.encode(oldQuery)
        val encoded = Base64.encode(gzipParams1, Base64.URL_SAFE)
        builder.appendQueryParameter("tt_info", String(encoded))
        return builder.build().toString()
    }

    /**
     * Returns the installed package's versionName. "3.0.0" is the result only when the package
     * lookup throws; a null versionName is passed through as null.
     */
    @JvmStatic
    fun getAppVersionName(context: Context): String? {
        var versionName: String? = "3.0.0"
        try {
            val pm = context.packageManager
            val pInfo = pm.getPackageInfo(context.packageName, 0)
            versionName = pInfo.versionName
        } catch (e: Exception) {
            // ignore
        }
        return versionName
    }

    /**
     * 获取设备ID：依次取 oaid、imei，都没有时生成并保存 UUID（请求线程与启动同时取时只生成一个）
     */
    @JvmStatic
    @Synchronized
    fun getDeviceId(context: Context?): String? {
        var pref = context?.getSharedPreferences("device_id_prefs", Context.MODE_PRIVATE)
        // With a null context, the oaid and imei preferences are skipped, and only the stored-UUID
        // path runs.
        if (context == null) {
            var uuidDeviceId = PrefsStore.getString("device_id_uuid", null)
            if (uuidDeviceId == null || uuidDeviceId.isEmpty()) {
                uuidDeviceId = UUID.randomUUID().toString().replace("-", "")
                PrefsStore.putString("device_id_uuid", uuidDeviceId)
            }
            return uuidDeviceId
        } else {
            var deviceId = pref?.getString("device_id_oaid", "")
            if (!deviceId.isNullOrEmpty()) {
                return deviceId
            } else {
                deviceId = pref?.getString("device_id_imei", "")
                if (!deviceId.isNullOrEmpty()) {
                    return deviceId
                } else {
                    var uuidDeviceId = PrefsStore.getString("device_id_uuid", null)
                    if (uuidDeviceId == null || uuidDeviceId.isEmpty()) {
                        // The generated ID is a random UUID with its hyphens removed, which gives
                        // 32 hex characters. It is saved to PrefsStore and read back on later
                        // calls.
                        uuidDeviceId = UUID.randomUUID().toString().replace("-", "")
                        PrefsStore.putString("device_id_uuid", uuidDeviceId)
                    }
                    return uuidDeviceId
                }
            }
        }
    }



    /**
     * 计算两个浮点坐标点之间的距离
     */
    @JvmStatic
    fun floatPointDistance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        // Differences are squared as doubles, and the square root is narrowed back to Float.
        // Example: (0,0) to (3,4) gives 5.0.
        return sqrt((x1 - x2).toDouble() * (x1 - x2).toDouble() + (y1 - y2).toDouble() * (y1 - y2).toDouble())
            .toFloat()
    }

    /**
     * 计算两个int坐标点之间的距离
     */
    @JvmStatic
    fun intPointDistance(preX: Int, preY : Int, curX: Int, curY: Int): Float {
        // Each Int difference is converted to Double before squaring, so a gap of 50000, whose
        // square of 2.5e9 is beyond Int.MAX_VALUE, does not wrap.
        return sqrt((preX - curX).toDouble() * (preX - curX).toDouble() + (preY - curY).toDouble() * (preY - curY).toDouble())
            .toFloat()
    }

    /**
     * Uses the UTF-8 bytes of aesKey directly as the AES key, so the key must be 16, 24 or 32
     * bytes long. Any other length, like any cipher error, returns null. On success the result is
     * single-line Base64 with NO_WRAP.
     */
    @JvmStatic
    fun aesEncrypt(strToEncrypt: String, aesKey: String): String? {
        val ENCRYPT_IV = "exampleiv0000001" // iv 偏移量，为 16位
        try {
            val raw = aesKey.toByteArray(StandardCharsets.UTF_8)
            val skeySpec = SecretKeySpec(raw, "AES")

            val iv = IvParameterSpec(ENCRYPT_IV.toByteArray(StandardCharsets.UTF_8))
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")

            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv)

            val encrypted = cipher.doFinal(strToEncrypt.toByteArray(StandardCharsets.UTF_8))
            return Base64.encodeToString(encrypted, Base64.NO_WRAP)
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * 初始化归因服务融合SDK
     */
    @JvmStatic
    fun initAdSpark(activity: SplashActivity) {
        Log.e("##### 初始化 归因服务融合SDK", "00000")
        val config = com.bytedance.applog.InitConfig("YOUR_APP_ID", "adspark_juliang")
        config.setUriConfig(0)
        // The encrypt switch, the link listener and the data observer are all set on the static
        // AppLog before init is called at the end of this method.
        com.bytedance.applog.AppLog.setEncryptAndCompress(true)
        config.setLogEnable(true)
        com.bytedance.applog.AppLog.setALinkListener(IdentityProvider(5))
        // 数据上报监听回调
        com.bytedance.applog.AppLog.addDataObserver(DataObserver())
        config.setAutoStart(true)
        config.setAutoTrackEnabled(false)
        config.enableDeferredALink()

        // 转化服务只初始化一次
        if (ConvertState.initTime == -1L) {
            ConvertState.initTime = System.currentTimeMillis()
            if (!ConvertState.launchEventSent) {
                ConvertState.launchEventSent = true
                // The launch task runs on a new thread, so this method does not wait for it.
                Thread(ConvertLaunchTask(activity, 1)).start()
            }
            val lock = IdentityProvider.instance
            activity.application.registerActivityLifecycleCallbacks(IdentityProvider.lifecycleCallbacks)
            IdentityProvider.inBackground = false
            // Any earlier timer is cancelled before a new one is made, under the shared lock. The
            // session task first runs after 60 s and then every 60 s.
            synchronized(lock) {
                // 重新开始播放会话的定时上报
                IdentityProvider.playSessionTimer?.cancel()
                IdentityProvider.playSessionTimer = Timer()
                val task = PlaySessionTask(1)
                IdentityProvider.playSessionTimer?.schedule(task, 60000L, 60000L)
            }
        }

        AttributionHelper.init()
        //启动 归因服务融合 SDK
        com.bytedance.applog.AppLog.init(activity, config, activity)
        com.bytedance.applog.AppLog.setHeaderInfo("csj_attribution", 1)
    }

    /**
     * A range is empty only when start is greater than endInclusive. 3..3 holds one element and is
     * not empty. As a member extension, it is usable only where AppLogUtils is in scope.
     */
    @JvmStatic
    fun <T : Comparable<T>> ClosedRange<T>.isEmptyRange(): Boolean = start.compareTo(endInclusive) > 0

    /**
     * Rounds halves away from zero by adding ±0.5 and truncating toward zero. 2.5 gives 3, -2.5
     * gives -3 and -2.4 gives -2.
     */
    @JvmStatic
    fun Float.roundToInt(): Int = (this + if (this < 0) -0.5f else 0.5f).toInt()


    /**
     *
     * 获取 statusBar 高度（状态栏高度）
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        // Looks up the platform status_bar_height dimension by name. When the id is 0 the result
        // is 30, a raw pixel count with no density scaling.
        val resourceId: Int =
            context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            context.resources.getDimensionPixelSize(resourceId)
        } else 30
    }

    /**
     * 返回数组中所有元素之和
     */
    @JvmStatic
    fun IntArray.sum(): Int {
        // Uses plain Int addition, so overflow wraps: [Int.MAX_VALUE, 1] sums to Int.MIN_VALUE. An
        // empty array gives 0.
        var sum = 0
        for (element in this) {
            sum += element
        }
        return sum
    }

    /** 上报用的版本名（同 getAppVersionName） */
    @JvmStatic
    fun getAppVersion(context: Context): String? = getAppVersionName(context)

    /** 激励广告上报的 ecpm：用广告签名加密（同 aesEncrypt） */
    @JvmStatic
    fun signEcpm(ecpm: String, sign: String): String? = aesEncrypt(ecpm, sign)

    /** 广告金币上报的 ecpm：用广告签名加密（同 aesEncrypt） */
    @JvmStatic
    fun resolveEcpm(ecpm: String, sign: String): String? = aesEncrypt(ecpm, sign)
}
