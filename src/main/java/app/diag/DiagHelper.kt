/*
 * Sends diagnostic payloads over HTTP and keeps crash records on disk, and adds general helpers
 * for formatting, class mapping, coroutine contexts and host names. postData picks gzip and
 * encryption and then calls postRequest, which sends one POST and returns the decoded body and
 * headers. writeCrashJson and parseCrashRequest use the same url/body/dump_file/encrypt JSON
 * layout, and both go through writeFile or readFileToString. canonicalizeHost sends hosts
 * containing ':' to parseIpv6, which calls decodeIpv4Suffix for dotted tails, and formats 16-byte
 * results with inet6AddressToAscii.
 */
package app.diag

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import app.delegate.CrashRequest
import app.display.AppLogUtils
import app.track.InstallIdFactory
import app.util2.ShareUtils
import com.bytedance.applog.encryptor.EncryptorUtil
import common.ConvertState
import http.HttpStatusException
import device.DeviceIdHelper
import tracker.AdTracker2
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.IDN
import java.net.InetAddress
import java.net.URL
import java.util.Arrays
import java.util.HashMap
import java.util.LinkedList
import java.util.Locale
import java.util.logging.Level
import java.util.logging.Logger
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.reflect.KClass
import okhttp3.internal.and
import okhttp3.internal.parseHexDigit
import okio.Buffer
import org.json.JSONException
import org.json.JSONObject

object DiagHelper {

    val sLock = InstallIdFactory(0)
    var trackInfoFile: File? = null

    var lastSendTime: Long = -30000
    var sendEnabled: Boolean = false

    // --- Post a single request; returns body and headers ---
    fun postRequest(
        finalUrl: String,
        gzipData: ByteArray?,
        contentType: String,
        contentEncoding: String?,
        retryWithHeaders: Boolean,
        headers: Map<String, String>?
    ): DeviceIdHelper {
        // Both are declared outside the try so the finally block can close the stream and
        // disconnect on the success path and on the exception path alike.
        var inputStream: InputStream? = null
        var connection: HttpURLConnection? = null
        try {
            val originList = LinkedList<Pair<String, String>?>()

            connection = URL(finalUrl).openConnection() as HttpURLConnection
            AdTracker2.setupConnection(connection)
            if (retryWithHeaders && !originList.isEmpty()) {
                for (pair in originList) {
                    if (pair != null) {
                        connection.setRequestProperty(pair.first, pair.second)
                    }
                }
            }
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", contentType)
            if (contentEncoding != null) {
                connection.setRequestProperty("Content-Encoding", contentEncoding)
            }
            // This pairs with the response branch below, which decompresses only when the server
            // answers with Content-Encoding gzip.
            connection.setRequestProperty("Accept-Encoding", "gzip")
            connection.setRequestProperty("Version-Code", "1")
            // Caller headers are applied after the fixed ones, so a caller entry such as
            // Content-Type replaces the value set above; entries with an empty key or value are
            // skipped.
            if (headers != null && !headers.isEmpty()) {
                for ((key, value) in headers) {
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        connection.setRequestProperty(key, value)
                    }
                }
            }
            connection.requestMethod = "POST"
            // A null or empty payload writes no body, but the POST is still sent when responseCode
            // is read.
            if (gzipData != null && gzipData.isNotEmpty()) {
                var out: DataOutputStream? = null
                try {
                    out = DataOutputStream(connection.outputStream)
                    out.write(gzipData)
                    out.flush()
                } finally {
                    // The finally block hands the stream to ConvertState.closeQuietly whether
                    // write succeeds or throws.
                    ConvertState.closeQuietly(out)
                }
            }
            // Reading responseCode sends the request and waits for the status line. Any code other
            // than 200, including 201 or 204, throws HttpStatusException with that code, so
            // callers never get a body from a non-200 reply.
            val responseCode = connection.responseCode
            if (responseCode != HttpURLConnection.HTTP_OK) {
                connection.responseMessage
                val statusException = HttpStatusException()
                statusException.statusCode = responseCode
                throw statusException
            }
            inputStream = connection.inputStream
            val encoding = connection.contentEncoding
            // Only a Content-Encoding of "gzip", in any case, is decompressed; any other encoding
            // is returned as raw bytes.
            val result = if (!TextUtils.isEmpty(encoding) && encoding.equals("gzip", ignoreCase = true)) {
                val gz = GZIPInputStream(inputStream)
                try {
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    val buffer = ByteArray(8192)
                    var len: Int
                    // Reads 8192-byte chunks until read returns -1, so the whole body is held in
                    // memory.
                    while (-1 != gz.read(buffer).also { len = it }) {
                        byteArrayOutputStream.write(buffer, 0, len)
                    }
                    gz.close()
                    byteArrayOutputStream.toByteArray()
                } finally {
                    ConvertState.closeQuietly(gz)
                }
            } else {
                val byteArrayOutputStream = ByteArrayOutputStream()
                val buffer = ByteArray(8192)
                var len: Int
                while (-1 != inputStream.read(buffer).also { len = it }) {
                    byteArrayOutputStream.write(buffer, 0, len)
                }
                inputStream.close()
                byteArrayOutputStream.toByteArray()
            }
            // Each header keeps only its first value. HttpURLConnection also lists the status line
            // under a null key, which the HashMap accepts.
            val originHeaders = connection.headerFields
            val head = HashMap<String, String?>()
            for (name in originHeaders.keys) {
                val values = originHeaders[name]
                if (values != null && !ConvertState.isEmpty(values)) {
                    head[name] = values[0]
                }
            }
            val tmp = DeviceIdHelper('\u0000', 5)
            tmp.headers = head
            tmp.body = result
            return tmp
        } finally {
            // Disconnect errors are swallowed, so any failure the caller sees comes from the try
            // body.
            ConvertState.closeQuietly(inputStream)
            if (connection != null) {
                try {
                    connection.disconnect()
                } catch (ignored: Exception) {
                }
            }
        }
    }

    // --- Compress + optional encryption ---
    @Throws(IOException::class)
    fun postData(
        url: String?,
        data: ByteArray?,
        useEncrypt: Boolean,
        headers: HashMap<String, String>?
    ): DeviceIdHelper? {
        // A null url returns null without touching the network, and null data is sent as an empty
        // array.
        if (url == null) return null
        var payload = data ?: ByteArray(0)
        var contentType = "application/json; charset=utf-8"
        var contentEncoding: String? = null

        // GZIP if data large enough
        if (payload.size > 128) {
            // Payloads over 128 bytes are gzipped and tagged with Content-Encoding gzip. For
            // example, 129 bytes are compressed, while 128 bytes go out raw with no encoding
            // header.
            val byteArrayOutputStream = ByteArrayOutputStream(8192)
            val out = GZIPOutputStream(byteArrayOutputStream)
            try {
                out.write(payload)
            } catch (_: Throwable) {
                return null
            } finally {
                // close runs before toByteArray and writes the gzip trailer. Reading the buffer
                // before that would give a truncated stream. If write throws, the method returns
                // null after the stream is closed.
                out.close()
            }
            payload = byteArrayOutputStream.toByteArray()
            contentEncoding = "gzip"
        }

        // Encrypt if enabled
        var finalUrl = url
        // Encryption runs after compression, so it covers the gzipped bytes. If encrypt returns
        // null, the original payload, URL and content type are sent unchanged. The marker is added
        // with '&', so the URL is expected to already have a query string.
        if (useEncrypt) {
            val encryptedData = EncryptorUtil.encrypt(payload, payload.size)
            if (encryptedData != null) {
                payload = encryptedData
                finalUrl = "$finalUrl&tt_data=a"
                contentType = "application/octet-stream;tt-data=a"
            }
            return postRequest(finalUrl, payload, contentType, contentEncoding, true, headers)
        } else {
            return postRequest(finalUrl, payload, contentType, contentEncoding, false, headers)
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected. A null
     * context, or any exception such as a SecurityException, gives false.
     */
    fun isNetworkAvailable(context: Context?): Boolean {
        if (context == null) return false
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            return (activeNetwork != null && activeNetwork.isConnected)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Scans /proc/cpuinfo line by line and stops at the first line containing "Hardware". It
     * returns the text between the first and second colon, with its leading whitespace kept:
     * "Hardware\t: ABC" gives " ABC". It returns null if no such line exists or reading fails.
     */
    fun readCpuHardware(): String? {
        var cpuHardware: String? = null
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader("/proc/cpuinfo"))
            var line: String?
            while ((reader.readLine().also { line = it }) != null) {
                if (line?.contains("Hardware") == true) {
                    // dropLastWhile removes trailing empty segments, so a bare "Hardware:" becomes
                    // a single element and the result stays null.
                    var info = line?.split(":")?.dropLastWhile { it.isEmpty() }
                    if (info != null && info.size > 1) {
                        cpuHardware = info[1]
                    }
                    break
                }
            }
        } catch (e: Exception) {
            // ignore
        } finally {
            try {
                reader?.close()
            } catch (e: Exception) {
            }
        }
        return cpuHardware
    }

    @Throws(IOException::class)
    fun writeFile(content: String?, file: File?, append: Boolean) {
        // Null or empty content returns before any directory or file is created. The file must be
        // non-null and have a parent directory.
        if (TextUtils.isEmpty(content)) return
        file!!.parentFile.mkdirs()
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file, append)
            // Kotlin's toByteArray encodes as UTF-8. The append flag chooses between extending the
            // file and truncating it.
            fos.write(content!!.toByteArray())
            fos.flush()
        } finally {
            ConvertState.closeQuietly(fos)
        }
    }

    /**
     * Wraps data in a request envelope with a fixed collection URL, an empty dump_file and encrypt
     * set to true, then overwrites the file. The absolute path is returned even if the write
     * failed, because JSON and IO errors are only logged. crashDir must be non-null.
     */
    fun writeCrashJson(crashDir: File?, fileName: String?, data: JSONObject?): String? {
        if (!crashDir!!.exists()) crashDir.mkdirs()
        val crashFile = File(crashDir, fileName)
        val request = JSONObject()
        try {
            request.put("url", "https://apmplus.volces.com/apm/collect/crash")
            request.put("body", data)
            request.put("dump_file", "")
            request.put("encrypt", true)
            writeFile(request.toString(), crashFile, false)
        } catch (e: JSONException) {
            Log.w("DiagHelper", e)
        } catch (e: IOException) {
            Log.w("DiagHelper", e)
        }
        return crashFile.absolutePath
    }

    /**
     * Reads back the envelope that writeCrashJson produces. A missing file, malformed JSON or any
     * other Throwable gives null. A missing url becomes "", a missing body becomes null, and
     * encrypt defaults to false.
     */
    fun parseCrashRequest(filePath: String?): CrashRequest? {
        return try {
            val fileInfo = readFileToString(filePath)
            val obj = JSONObject(fileInfo)
            val req = CrashRequest()
            req.url = obj.optString("url")
            req.body = obj.optJSONObject("body")
            obj.optString("dump_file")
            req.encrypt = obj.optBoolean("encrypt", false)
            req
        } catch (e: Throwable) {
            null
        }
    }

    @Throws(IOException::class)
    fun readFileToString(filename: String?): String? {
        // An empty or null name returns null, and a missing file throws FileNotFoundException.
        // Lines are joined with no separator, so "a\nb" comes back as "ab".
        if (TextUtils.isEmpty(filename)) return null
        val file = File(filename!!)
        val result = StringBuilder()
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader(file))
            var tempString: String?
            while ((reader.readLine().also { tempString = it }) != null) result.append(tempString)
        } finally {
            ConvertState.closeQuietly(reader)
        }
        return result.toString()
    }

    /**
     * Appends one "timestamp uuid logType" line per call; a null uuid or logType is written as the
     * text "null". context must be non-null, and only IOException is caught.
     */
    fun appendCrashHistory(context: Context?, uuid: String?, logType: String?) {
        try {
            val crashLogFile = File(AppLogUtils.getStoragePath(context!!), "crash_history")
            val historyLog = "${System.currentTimeMillis()} $uuid ${logType ?: "null"}\n"
            writeFile(historyLog, crashLogFile, true)
        } catch (e: IOException) {
            Log.w("DiagHelper", e)
        }
    }

    /**
     * First turns every argument into a string in place; if toString throws, the argument becomes
     * "<Class@hash threw ExceptionClass>" and the exception is logged. It then fills "%s"
     * placeholders from left to right. "%s and %s" with 1 gives "1 and %s", and "x=%s" with 1 and
     * 2 gives "x=1 [2]".
     */
    fun lenientFormat(template: String, vararg args: Any?): String {
        @Suppress("UNCHECKED_CAST")
        val argsList = args as Array<Any?>
        for (i in argsList.indices) {
            if (argsList[i] == null) {
                argsList[i] = "null"
            } else {
                argsList[i] =
                    try {
                        argsList[i].toString()
                    } catch (e: Exception) {
                        val objectToString: String =
                            argsList[i]!!.javaClass.name +
                            "@" +
                            Integer.toHexString(System.identityHashCode(argsList[i]))
                        Logger.getLogger("com.google.common.base.Strings")
                            .log(
                                Level.WARNING,
                                "Exception during lenientFormat for $objectToString",
                                e,
                            )
                        "<" + objectToString + " threw " + e.javaClass.name + ">"
                    }
            }
        }

        // start substituting the arguments into the '%s' placeholders
        val builder: StringBuilder = StringBuilder(template.length + 16 * argsList.size)
        // Reserves room for the template plus about 16 characters per argument.
        var templateStart = 0
        var i = 0
        while (i < argsList.size) {
            val placeholderStart: Int = template.indexOf("%s", templateStart)
            if (placeholderStart == -1) {
                break
            }
            builder.append(template, templateStart, placeholderStart)
            builder.append(argsList[i])
            // Moves past the two characters of "%s" so the next search starts after this
            // placeholder.
            templateStart = placeholderStart + 2
            i++
        }
        builder.append(template, templateStart, template.length)

        // if we run out of placeholders, append the extra args in square braces
        if (i < argsList.size) {
            builder.append(" [")
            builder.append(argsList[i++])
            while (i < argsList.size) {
                builder.append(", ")
                builder.append(argsList[i++])
            }
            builder.append(']')
        }
        return builder.toString()
    }

    /**
     * kc.java gives the primitive class for primitive KClasses, so each one is mapped by name to
     * its wrapper: Int::class becomes java.lang.Integer. Non-primitive classes are returned
     * unchanged.
     */
    fun toJavaObjectType(kc: KClass<*>): Class<*> {
        val result = kc.java
        return if (!result.isPrimitive) {
            result
        } else
            when (result.name) {
                "boolean" -> Boolean::class.javaObjectType
                "byte" -> Byte::class.javaObjectType
                "short" -> Short::class.javaObjectType
                "int" -> Int::class.javaObjectType
                "long" -> Long::class.javaObjectType
                "float" -> Float::class.javaObjectType
                "double" -> Double::class.javaObjectType
                "char" -> Char::class.javaObjectType
                "void" -> Void::class.javaObjectType
                else -> result
            }
    }

    /**
     * Treats element as a one-element context: removing its own key leaves EmptyCoroutineContext,
     * and any other key leaves it unchanged.
     */
    fun minusContextKey(
        element: CoroutineContext.Element,
        key: CoroutineContext.Key<*>,
    ): CoroutineContext {
        return if (element.key == key) EmptyCoroutineContext else element
    }

    /**
     * Lookup in a one-element context returns element only when its key equals the requested key.
     */
    fun getContextElement(
        element: CoroutineContext.Element,
        key: CoroutineContext.Key<*>,
    ): CoroutineContext.Element? {
        return if (element.key == key) element else null
    }

    fun canonicalizeHost(host: String): String? {
        // If the input contains a :, it’s an IPv6 address.
        if (":" in host) {
            val inetAddress =
                if (host.startsWith("[") && host.endsWith("]")) {
                    parseIpv6(host, 1, host.length - 1)
                } else {
                    parseIpv6(host, 0, host.length)
                } ?: return null
            val address = inetAddress.address
            if (address.size == 16) return inet6AddressToAscii(address)
            if (address.size == 4) return inetAddress.hostAddress // An IPv4-mapped IPv6 address.
            throw AssertionError("Invalid IPv6 address: '$host'")
        }
        try {
            // The host name either a non-ASCII domain name or a punycoded domain name.
            val lowercase = IDN.toASCII(host).lowercase(Locale.US)
            if (lowercase.isEmpty()) return null

            // Confirm that the IDN ToASCII result doesn't contain any illegal characters.
            if (containsInvalidHostnameAsciiCodes(lowercase)) {
                return null
            }
            return lowercase
        } catch (_: IllegalArgumentException) {
            return null
        }
    }

    /**
     * Finds the longest run of zero groups at least two groups (4 bytes) long; on a tie the first
     * run wins because the comparison is strict. For 2001:db8:0:0:1:0:0:1 the result is
     * "2001:db8::1:0:0:1". Groups are written in hex without leading zeros, so 0x0db8 becomes
     * "db8".
     */
    private fun inet6AddressToAscii(address: ByteArray): String {
        // Go through the address looking for the longest run of 0s. Each group is 2-bytes.
        var longestRunOffset = -1
        var longestRunLength = 0
        run {
            var i = 0
            while (i < address.size) {
                var currentRunOffset = i
                while (i < 16 && address[i].toInt() == 0 && address[i + 1].toInt() == 0) {
                    i += 2
                }
                val currentRunLength = i - currentRunOffset
                if (currentRunLength > longestRunLength && currentRunLength >= 4) {
                    longestRunOffset = currentRunOffset
                    longestRunLength = currentRunLength
                }
                // Steps past the nonzero group that ended the run, or past the end of the run.
                i += 2
            }
        }

        // Emit each 2-bytes group in hex. Separate segments with a colon and use
        // double colon to replace the longest run of zeros.
        val result = Buffer()
        var i = 0
        while (i < address.size) {
            // The ':' written here and the ':' written before the next group together form "::". A
            // run that reaches byte 16 adds its own second colon, so all zeros give "::" and a
            // leading run gives "::1".
            if (i == longestRunOffset) {
                result.writeByte(':'.code)
                i += longestRunLength
                if (i == 16) result.writeByte(':'.code)
            } else {
                if (i > 0) result.writeByte(':'.code)
                val group = address[i] and 0xff shl 8 or (address[i + 1] and 0xff)
                result.writeHexadecimalUnsignedLong(group.toLong())
                i += 2
            }
        }
        return result.readUtf8()
    }

    /**
     * Rejects control characters up to 0x1f, DEL and above, and the reserved characters space # %
     * / : ? @ [ \ ].
     */
    private fun containsInvalidHostnameAsciiCodes(hostnameAscii: String): Boolean {
        for (i in 0 until hostnameAscii.length) {
            val c = hostnameAscii[i]
            // Control characters and non-ASCII characters are not allowed.
            if (c.code <= 0x1f || c.code >= 0x7f) {
                return true
            }
            // Neither are these reserved characters.
            if (" #%/:?@[\\]".indexOf(c) != -1) {
                return true
            }
        }
        return false
    }

    /**
     * Zero passes. A negative value throws IllegalArgumentException with the name and value in its
     * message.
     */
    fun checkNonNegative(value: Long, name: String?) {
        require(value >= 0L) { "$name ($value) must be >= 0" }
    }

    /**
     * Returns the IPv6 address represented by [input] in `[startInclusive..endExclusive)`, or null
     * if it is malformed. This accepts addresses like `::1` and the IPv4-mapped IPv6 address
     * `::ffff:255.255.255.255`.
     */
    fun parseIpv6(
        input: String,
        startInclusive: Int,
        endExclusive: Int,
    ): InetAddress? {
        // b is the next byte index in the 16-byte result. compress is the byte index just after a
        // "::", which stands for at least one zero group. groupOffset is where the last hex group
        // started.
        var pos = startInclusive
        val address = ByteArray(16)
        var b = 0
        var compress = -1
        var groupOffset = -1
        while (pos < endExclusive) {
            // When all 16 bytes are filled and input remains, there are too many groups.
            if (b == address.size) return null // too many groups

            // If we see a '::', that must be a compression or an error.
            if (pos + 2 <= endExclusive && input.startsWith("::", pos)) {
                if (compress != -1) return null // Multiple '::' compressions.
                pos += 2
                b += 2
                compress = b
                if (pos == endExclusive) break
            } else if (b != 0) {
                // Group separator ':'. Even if this is immediately after 'ffff' and can be confused
                // with an IPv4-mapped IPv6 address, the grammar disambiguates.
                if (input.startsWith(":", pos)) {
                    pos++
                } else if (input.startsWith(".", pos)) {
                    // An IPv4-mapped IPv6 address. Drop the trailing groups and try again.
                    if (!decodeIpv4Suffix(input, groupOffset, endExclusive, address, b - 2)) return null
                    b += 2 // We've successfully decoded an IPv4 suffix.
                    break
                } else {
                    return null // Wrong separator ':' vs. '.', or shouldn't be a separator here.
                }
            }

            // Read a group of 1 to 4 hex digits.
            groupOffset = pos
            var group = 0
            while (pos < endExclusive) {
                val hexDigit = input[pos].parseHexDigit()
                if (hexDigit == -1) break
                group = (group shl 4) + hexDigit
                pos++
            }
            val groupLength = pos - groupOffset
            // Hex groups must have 1 to 4 digits, so "12345" is rejected.
            if (groupLength == 0 || groupLength > 4) return null // Group is the wrong size.

            // We've successfully read a group. Assign its bytes to the returned address.
            address[b++] = (group ushr 8 and 0xff).toByte()
            address[b++] = (group and 0xff).toByte()
        }

        // All done. If compression happened, we need to move bytes to the right place in the
        // address. If compression didn’t happen, we need to have decoded the full address.
        return when {
            b != address.size -> {
                if (compress == -1) return null // Address didn't have compression or enough groups.
                // Moves the groups read after "::" to the end and zeroes the gap. For "1::2", the
                // 0x0002 group moves from bytes 4-5 to 14-15, and bytes 4-13 are filled with zero.
                System.arraycopy(address, compress, address, address.size - (b - compress), b - compress)
                Arrays.fill(address, compress, compress + (address.size - b), 0.toByte())
                InetAddress.getByAddress(address)
            }
            else -> {
                InetAddress.getByAddress(address)
            }
        }
    }

    /** Decodes an '.'-separated IPv4 suffix from [input] at `pos` and writes to [address] at `addressOffset`. */
    private fun decodeIpv4Suffix(
        input: String,
        pos: Int,
        limit: Int,
        address: ByteArray,
        addressOffset: Int,
    ): Boolean {
        // Reads exactly four decimal octets, each at most 255, separated by '.', from pos up to
        // limit. It returns false for anything else, including "1.2.3" or a tail that would run
        // past byte 16.
        var pos = pos
        var addressIndex = addressOffset

        while (pos < limit) {
            if (addressIndex == address.size) return false // Too many groups.
            if (addressIndex != addressOffset) {
                if (input[pos] != '.') return false // Wrong separator.
                pos++
            }
            val groupOffset = pos
            var b = 0
            while (pos < limit) {
                val c = input[pos]
                if (c !in '0'..'9') break
                // A zero value at a non-first digit means the octet began with '0', so "01" is
                // rejected while "0" and "10" pass.
                if (b == 0 && pos != groupOffset) {
                    return false // Reject unnecessary leading '0's.
                }
                b = b * 10 + (c - '0')
                if (b > 255) {
                    return false
                }
                pos++
            }
            val groupLength = pos - groupOffset
            if (groupLength == 0) return false // No digits.
            address[addressIndex++] = b.toByte()
        }

        if (addressIndex != addressOffset + 4) return false // Too few groups.
        return true
    }
}
