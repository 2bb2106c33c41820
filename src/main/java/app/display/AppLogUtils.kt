package app.display

import app.device.DeviceChannelUtils
import app.drama.listeners.ConvertLaunchTask
import app.track.LogUtil
import app.util.ValueHelper
import common.ConvertState
import app.util3.PrefsStore
import flow.FlowState
import tracker.AdTracker2
import http.HttpStatusException
import device.info.DeviceIdCollector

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
    @JvmField
    var serverTimeInfo: JSONObject? = null
    @JvmField
    val HTTP_METHODS = arrayOf("GET", "POST")
    @JvmField
    val ENCRYPTED_PARAM_NAMES = arrayOf("aid", "app_version", "tt_data", "device_id")
    @JvmField
    val COMMON_PARAM_NAMES = arrayOf("aid", "version_code", "ab_version", "iid", "device_platform")

    /**
     * 写入数据（压缩头）
     */
    @JvmStatic
    fun writeCompactHeader(parcel: Parcel, fieldIndex: Int, value: Int) {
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
        parcel.setDataPosition(startPos - 4)  // 回到前面4字节的头部开始位置，这里是dataSize所在的pos
        parcel.writeInt(endPos - startPos)  // 存入真实的dataSize（即foo写入的字节数）
        parcel.setDataPosition(endPos)  // 将位置重新设置当前实际位置
    }

    /**
     * IBinder类型写入
     */
    @JvmStatic
    fun writeStrongBinder(parcel: Parcel, id: Int, binder: IBinder?) {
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
     * 获取属性
     */
    @JvmStatic
    fun getSystemProperty(key: String): String? {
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
     * 更新服务器时间
     */
    @JvmStatic
    fun updateServerTime(jsonObject: JSONObject) {
        try {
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
     * 获取设备ID：依次取 oaid、imei，都没有时生成并保存 UUID
     */
    @JvmStatic
    fun getDeviceId(context: Context?): String? {
        var pref = context?.getSharedPreferences("device_id_prefs", Context.MODE_PRIVATE)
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
        return sqrt((x1 - x2).toDouble() * (x1 - x2).toDouble() + (y1 - y2).toDouble() * (y1 - y2).toDouble())
            .toFloat()
    }

    /**
     * 计算两个int坐标点之间的距离
     */
    @JvmStatic
    fun intPointDistance(preX: Int, preY : Int, curX: Int, curY: Int): Float {
        return sqrt((preX - curX).toDouble() * (preX - curX).toDouble() + (preY - curY).toDouble() * (preY - curY).toDouble())
            .toFloat()
    }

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

    /** The folder the crash and diagnostics files are written to. */
    @JvmStatic
    fun getStoragePath(context: Context): String {
        val dir = java.io.File(context.filesDir, "crash")
        dir.mkdirs()
        return dir.absolutePath
    }

    /**
     * 初始化归因服务融合SDK
     */
    @JvmStatic
    fun initAdSpark(activity: SplashActivity) {
        Log.e("##### 初始化 归因服务融合SDK", "00000")
        val config = com.bytedance.applog.InitConfig("YOUR_APP_ID", "adspark_juliang")
        config.setUriConfig(0)
        com.bytedance.applog.AppLog.setEncryptAndCompress(true)
        config.setLogEnable(true)
        config.setAutoStart(true)
        config.setAutoTrackEnabled(false)
        config.enableDeferredALink()

        // 转化服务只初始化一次
        if (ConvertState.initTime == -1L) {
            ConvertState.initTime = System.currentTimeMillis()
            if (!ConvertState.launchEventSent) {
                ConvertState.launchEventSent = true
                Thread(ConvertLaunchTask(activity, 1)).start()
            }
        }

        AttributionHelper.init()
        //启动 归因服务融合 SDK
        com.bytedance.applog.AppLog.init(activity, config, activity)
        com.bytedance.applog.AppLog.setHeaderInfo("csj_attribution", 1)
    }

    @JvmStatic
    fun <T : Comparable<T>> ClosedRange<T>.isEmptyRange(): Boolean = start.compareTo(endInclusive) > 0

    @JvmStatic
    fun Float.roundToInt(): Int = (this + if (this < 0) -0.5f else 0.5f).toInt()

    /**
     *
     * 获取 statusBar 高度（状态栏高度）
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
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
        var sum = 0
        for (element in this) {
            sum += element
        }
        return sum
    }
}
