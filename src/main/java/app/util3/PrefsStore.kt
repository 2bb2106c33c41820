/*
 * Wraps one SharedPreferences instance for reading and writing typed values and JSON text, and
 * adds static helpers for logging, the process name, hashing, hex, AES decryption, argument
 * checks, long arithmetic and HTTP POST. Preference access depends on init having stored the
 * instance: before that, writes do nothing and reads return their defaults. A post goes from
 * postData to post, which may gzip and transform the body and flag the URL, then to doPost, which
 * sends it and passes the reply bytes to parseResponse to build a NetResponse. getProcessName
 * caches its result, and logFlags selects by bit which log calls write.
 */
package app.util3

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.Pair


import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.bytedance.embedapplog.util.TTEncryptUtils

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.FileInputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.math.RoundingMode
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.LinkedList
import java.util.Locale
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec



import org.json.JSONException

import app.util.ValueHelper
import app.util2.ShareUtils
import app.diag.DiagHelper
import common.ConvertState
import global.AppContextHolder
import net.NetResponse

object PrefsStore
{
	// Null until init; every read falls back to its default and every write is skipped while it is
	// null.
	@JvmField var prefs: SharedPreferences?=null
	@JvmField var prefsReady: Boolean=false
	// Bit mask read by the log helpers: bit 1 gates logDebug, bit 2 logEnv and bit 6 logError; 112
	// is binary 1110000, so by default only logError writes.
	@JvmField var logFlags: Int=112
	// Filled by the first getProcessName call and returned unchanged on later calls.
	@JvmField var processName: String?=null
	@JvmField var defaultText: String=""
	// Lowercase hex alphabet indexed by a 4-bit nibble in md5 and toHex.
	@JvmField val HEX_DIGITS = "0123456789abcdef".toCharArray()

	@JvmStatic
	fun getString(key: String, defValue: String?): String? {
		val prefs=this.prefs ?: return defValue
		return prefs.getString(key, defValue)
	}

	// The infix shr and and apply left to right before ==, so this tests ((logFlags shr 2) and 1)
	// == 1.
	@JvmStatic
	fun logEnv(message: String)
	{ if(logFlags shr 2 and 1==1) Log.i("TTVideoLog", "<Env>${message}") }

	@JvmStatic
	fun putBoolean(key: String, value: Boolean) {
		// apply updates the in-memory values at once and writes to disk in the background; before
		// init the safe-call chain stops and nothing is stored.
		prefs?.edit()?.putBoolean(key, value)?.apply()
	}

	@JvmStatic
	fun putInt(key: String, value: Int) {
		prefs?.edit()?.putInt(key, value)?.apply()
	}

	@JvmStatic
	fun putJsonArray(key: String, array: JSONArray?) {
		// A null array passes a null string, which SharedPreferences treats as removing the key.
		putString(key, array?.toJSONString())
	}

	@JvmStatic
	fun putJsonObject(key: String, value: JSONObject?) {
		putString(key, value?.toJSONString())
	}

	@JvmStatic
	fun putLong(key: String, value: Long) {
		prefs?.edit()?.putLong(key, value)?.apply()
	}

	@JvmStatic
	fun putString(key: String, value: String?) {
		prefs?.edit()?.putString(key, value)?.apply()
	}

	@JvmStatic
	fun remove(key: String) {
		prefs?.edit()?.remove(key)?.apply()
	}

	// Multiplies two longs, clamping to Long.MIN_VALUE / Long.MAX_VALUE on overflow
	@JvmStatic
	fun saturatedMultiply(a: Long, b: Long): Long
	{
		// Sums the leading zeros of a, ~a, b and ~b; above 65 the product fits in 64 bits, e.g.
		// 3*5 gives 62+0+61+0=123, so it returns 15 directly.
		val leading=java.lang.Long.numberOfLeadingZeros(a)
		val result=leading+java.lang.Long.numberOfLeadingZeros(a.inv())+java.lang.Long.numberOfLeadingZeros(b)+java.lang.Long.numberOfLeadingZeros(b.inv())
		if(result>65) return a*b
		// Is 1 when the signs differ, so Long.MAX_VALUE+1 wraps to Long.MIN_VALUE for a negative
		// overflow.
		val saturated=(a xor b) ushr 63
		if((result<64) or (b==Long.MIN_VALUE&&a<0L)==false) {
			val product=a*b
			if(a==0L) return product
			// Division undoes a product that did not overflow; for MAX_VALUE*2 the sum is 63, the
			// product -2, and -2/MAX_VALUE is 0, not 2, so MAX_VALUE is returned.
			if(product/a==b) return product
		}
		return Long.MAX_VALUE+saturated
	}

	@JvmStatic
	fun saveLogin(token: String?, userInfo: JSONObject?) {
		// Token and user info go through two separate edits; clearLogin removes the same two keys.
		putString("token", token)
		putJsonObject("userInfo", userInfo)
	}

	@JvmStatic
	fun parseResponse(bytes: ByteArray?): NetResponse {
		if(bytes!=null&&bytes.size!=0) {
			val text=String(bytes, Charset.forName("utf-8"))
			return try {
				// A JSON object with at least one key gives the default NetResponse(); {} or text
				// that is not a JSON object gives NetResponse(204, 0).
				if(org.json.JSONObject(text).length()>0) NetResponse() else NetResponse(204, 0)
			} catch(err: JSONException) {
				NetResponse(204, 0)
			}
		}
		// Null or empty bytes give NetResponse(203, 1, 0).
		return NetResponse(203, 1, 0.toByte())
	}

	@JvmStatic
	fun getProcessName(context: Context): String? {
		// The lookup runs once; later calls return the cached name whatever context is passed.
		if(processName==null) {
			// A value already held in ShareUtils.processName is used first, and any value read
			// from /proc is stored back there.
			var rawName: String?=ShareUtils.processName
			if(TextUtils.isEmpty(rawName)) {
				var reader: BufferedReader?=null
				rawName=try {
					// cmdline ends the process name with a NUL byte; reading stops at that 0 or at
					// end of stream (-1), so only the name is kept.
					reader=BufferedReader(InputStreamReader(FileInputStream("/proc/"+android.os.Process.myPid()+"/cmdline"), "iso-8859-1"))
					val builder=StringBuilder()
					while(true) {
						val read=reader.read()
						if(read<=0) break
						builder.append(read.toChar())
					}
					builder.toString()
				} catch(t: Throwable) {
					null
				} finally {
					try { reader?.close() } catch(e: Exception) { }
				}
				ShareUtils.processName=rawName
			}
			// E.g. "com.example.app:push" with package "com.example.app" becomes "p:push", then
			// "p_push".
			processName=rawName!!.replace(context.getPackageName(), "p").replace(":", "_").replace(".", "_")
		}
		return processName
	}

	@JvmStatic
	fun md5(text: String): String? {
		try {
			val digest=MessageDigest.getInstance("MD5")
			// toByteArray encodes the text as UTF-8.
			digest.update(text.toByteArray())
			val hash=digest.digest()
			if(hash.size>0) {
				val result=CharArray(hash.size*2)
				var index=0
				for(item in hash) {
					val value=item.toInt()
					// ushr 4 then masking with 15 gives the high nibble even for negative bytes:
					// byte 0xAB yields 'a' here and 'b' on the next line.
					result[index++]=HEX_DIGITS[value ushr 4 and 15]
					result[index++]=HEX_DIGITS[value and 15]
				}
				return String(result)
			}
		} catch(t: Throwable) { }
		return null
	}

	// Decrypted text ends at the first '$' marker
	@JvmStatic
	fun aesDecrypt(data: ByteArray, key: String): String {
		// data is Base64 text; invalid Base64 or an empty key returns "".
		val raw: ByteArray=try { Base64.decode(data, Base64.DEFAULT) } catch(t: Exception) { return "" }
		if(TextUtils.isEmpty(key)) return ""
		return try {
			// The key's bytes are used as the AES key, so they must be 16, 24 or 32 bytes long;
			// with NoPadding the input must also be a multiple of 16 bytes, and either failure
			// ends in the catch and returns "".
			val spec=SecretKeySpec(key.toByteArray(), "AES")
			val cipher=Cipher.getInstance("AES/ECB/NoPadding")
			// 2 is Cipher.DECRYPT_MODE.
			cipher.init(2, spec)
			val decrypted=String(cipher.doFinal(raw))
			val marker=decrypted.indexOf("\$")
			if(marker!=-1) decrypted.substring(0, marker) else decrypted
		} catch(t: Exception) { "" }
	}

	@JvmStatic
	fun readSelfCmdline(): String? {
		var reader: BufferedReader?=null
		return try {
			// readLine stops at a newline, but cmdline arguments are NUL-separated, so
			// substringBefore keeps only the first, the process name.
			reader=BufferedReader(FileReader("/proc/self/cmdline"))
			val line=reader.readLine()
			if(TextUtils.isEmpty(line)) null else {
				val trimmed=line!!.substringBefore('\u0000').trim()
				if(TextUtils.isEmpty(trimmed)) null else trimmed
			}
		} catch(t: Exception) { null } finally { try { reader?.close() } catch(e: Exception) { } }
	}

	@JvmStatic
	fun toHex(bytes: ByteArray?): String {
		if(bytes==null) throw NullPointerException("bytes is null")
		val length=bytes.size
		if(length<=bytes.size) {
			val result=CharArray(length*2)
			var index=0
			for(value in 0 until length) {
				val item=bytes[value].toInt()
				// (item and 255) shr 4 is the high nibble; byte -1 gives 'f' twice.
				result[index++]=HEX_DIGITS[item and 255 shr 4]
				result[index++]=HEX_DIGITS[item and 15]
			}
			return String(result, 0, result.size)
		}
		throw IndexOutOfBoundsException()
	}

	@JvmStatic
	fun formatIndexError(index: Int, size: Int, label: String): String = when
	{
		index<0 -> DiagHelper.lenientFormat("%s (%s) must not be negative", label, index)
		size<0 -> throw java.lang.IllegalArgumentException(ValueHelper.concatNumber(size, "negative size: "))
		else -> DiagHelper.lenientFormat("%s (%s) must not be greater than size (%s)", label, index, size)
	}

	@JvmStatic
	fun checkArgument(value: Long, template: String, expression: Boolean) {
		if(!expression) throw IllegalArgumentException(DiagHelper.lenientFormat(template, value))
	}

	@JvmStatic
	fun checkElementIndex(index: Int, size: Int) {
		// Valid range is 0 ≤ index < size; index 3 with size 3 throws "index (3) must be less than
		// size (3)".
		if(index>=0&&index<size) return
		val message: String
		if(index>=0) {
			if(size<0) throw IllegalArgumentException(ValueHelper.concatNumber(size, "negative size: "))
			message=DiagHelper.lenientFormat("%s (%s) must be less than size (%s)", "index", index, size)
		} else {
			message=DiagHelper.lenientFormat("%s (%s) must not be negative", "index", index)
		}
		throw IndexOutOfBoundsException(message)
	}

	@JvmStatic
	fun checkNotNull(value: Any?, errorMessage: String) {
		if(value==null) throw NullPointerException(errorMessage)
	}

	@JvmStatic
	fun checkPositionIndex(index: Int, size: Int) {
		// Unlike checkElementIndex, index may equal size: index 3 with size 3 passes.
		if(index<0||index>size)
			throw IndexOutOfBoundsException(formatIndexError(index, size, "index"))
	}

	@JvmStatic
	fun checkPositionIndexes(start: Int, end: Int, size: Int) {
		// Valid when 0 ≤ start ≤ end ≤ size; the message names a bad start first, then a bad end,
		// else end below start, e.g. start 2, end 1, size 5.
		if(start<0||end<start||end>size) {
			throw IndexOutOfBoundsException(
				if(start>=0&&start<=size) {
					if(end>=0&&end<=size)
						DiagHelper.lenientFormat("end index (%s) must not be less than start index (%s)", end, start)
					else
						formatIndexError(end, size, "end index")
				} else formatIndexError(start, size, "start index"))
		}
	}

	@JvmStatic
	fun clearLogin() {
		remove("token")
		remove("userInfo")
	}

	@JvmStatic
	fun logDebug(tag: String, message: String)
	{ if(logFlags shr 1 and 1==1) Log.d("TTVideoLog", "<$tag>$message") }

	// Long division rounded according to the given mode
	@JvmStatic
	fun divide(dividend: Long, divisor: Long, mode: RoundingMode): Long {
		val quotient=dividend/divisor
		val remainder=dividend-divisor*quotient
		if(remainder==0L) return quotient
		// (dividend xor divisor) shr 63 is -1 or 0, and or 1 turns it into -1 when the signs
		// differ and +1 otherwise.
		val signum=((dividend xor divisor) shr 63).toInt() or 1
		val increment=when(mode) {
			RoundingMode.UNNECESSARY -> {
				if(remainder!=0L) throw ArithmeticException("mode was UNNECESSARY, but rounding was necessary")
				false
			}
			RoundingMode.DOWN -> false
			// Truncation already rounds toward zero, so FLOOR steps only for negative results:
			// -7/2 gives quotient -3, remainder -1, signum -1, result -4.
			RoundingMode.FLOOR -> signum<0
			RoundingMode.UP -> true
			RoundingMode.CEILING -> signum>0
			RoundingMode.HALF_DOWN, RoundingMode.HALF_UP, RoundingMode.HALF_EVEN -> {
				val absRemainder=Math.abs(remainder)
				// Zero means exactly half: 5/2 has remainder 1 and 2-1=1, so HALF_UP gives 3,
				// HALF_DOWN 2, and HALF_EVEN keeps the even quotient 2.
				val halfCompare=absRemainder-(Math.abs(divisor)-absRemainder)
				if(halfCompare==0L) mode==RoundingMode.HALF_UP||mode==RoundingMode.HALF_EVEN&&(1L and quotient)!=0L
				else halfCompare>0L
			}
			else -> throw AssertionError()
		}
		return if(increment) quotient+signum else quotient
	}

	@JvmStatic
	fun postData(url: String?, text: String?, encrypt: Boolean): NetResponse {
		try {
			// An empty text or URL returns NetResponse(201, 1, 0) without a request; otherwise the
			// text goes as UTF-8 bytes.
			return if(text.isNullOrEmpty()||url.isNullOrEmpty()) NetResponse(201, 1, 0.toByte()) else post(url, text.toByteArray(), encrypt)
		} catch(t: Throwable) {
			AppContextHolder.context
			return NetResponse(t)
		}
	}

	@JvmStatic
	fun doPost(url: String, bytes: ByteArray, contentType: String, encoding: String?, encrypted: Boolean): NetResponse {
		var conn: HttpURLConnection?=null
		var input: InputStream?=null

		try {
			val headers: MutableList<Pair<String, String>?> =LinkedList()
			val connection: HttpURLConnection
			if(encrypted) {
				TextUtils.isEmpty(url)
				connection= URL(url).openConnection() as HttpURLConnection
			} else {
				connection= URL(url).openConnection() as HttpURLConnection
			}
			conn=connection

			if(encrypted&&!headers.isEmpty()) {
				for(pair in headers) {
					if(pair!=null) conn.setRequestProperty(pair.first, pair.second)
				}
			}

			// doOutput must be set before the output stream is opened below.
			conn.doOutput=true
			conn.setRequestProperty("Content-Type", contentType)
			if(encoding!=null) conn.setRequestProperty("Content-Encoding", encoding)
			conn.setRequestProperty("Accept-Encoding", "gzip")
			conn.requestMethod="POST"

			// An empty body opens no output stream.
			if(bytes.size>0) {
				val output=DataOutputStream(conn.outputStream)
				try {
					output.write(bytes)
					output.flush()
				} finally {
					ConvertState.closeQuietly(output)
				}
			}
			// Reading responseCode completes the request; any status other than 200 gives
			// NetResponse(206, 0) without reading the body.
			val code=conn.responseCode
			if(code!=200) {
				return NetResponse(206, 0)
			}

			input=conn.inputStream
			// Accept-Encoding above allows a gzip reply, which is decompressed before parsing.
			if("gzip".equals(conn.contentEncoding, ignoreCase=true)) {
				var gzipStream: GZIPInputStream?=null
				try {
					gzipStream=GZIPInputStream(input)
					return parseResponse(readAllBytes(gzipStream))
				} finally {
					ConvertState.closeQuietly(gzipStream)
				}
			}

			return parseResponse(readAllBytes(input))
		} catch(t: Throwable) {
			AppContextHolder.context
			return NetResponse(t)
		} finally {
			// Runs on every return path, including the early ones, to disconnect and close the
			// reply stream.
			try {
				conn?.disconnect()
			} catch(e: Exception) { }
			ConvertState.closeQuietly(input)
		}
	}

	// Bodies over 128 bytes are gzipped; in encrypted mode the body is encrypted and the URL is flagged
	@JvmStatic
	fun post(url: String?, data: ByteArray?, encrypt: Boolean): NetResponse {
		// A null URL gives NetResponse(201, 1, 0); a null body is sent as an empty one.
		var finalUrl: String=url ?: return NetResponse(201, 1, 0.toByte())
		var postData: ByteArray?=data ?: ByteArray(0)
		var encoding: String?=null
		var contentType: String="application/json; charset=utf-8"

		// E.g. a 129-byte body is compressed and sent with Content-Encoding gzip; 128 bytes or
		// fewer go as they are.
		if(postData!!.size>128) {
			var compressed: ByteArray?=null
			val output=ByteArrayOutputStream(8192)
			val gzip: OutputStream=GZIPOutputStream(output)
			var error: Throwable?=null
			try {
				gzip.write(postData)
			} catch(t: Throwable) {
				error=t
				AppContextHolder.context
			} finally {
				// Closing finishes the gzip trailer, so output holds the complete stream before
				// toByteArray reads it.
				gzip.close()
			}
			if(error!=null) {
				postData=compressed
			} else {
				compressed=output.toByteArray()
				postData=compressed
			}
			encoding="gzip"
		}

		// postData is null here only when compression threw.
		if(postData==null) return NetResponse(202, 1, 0.toByte())

		if(encrypt) {
			// When TTEncryptUtils.a returns null, the original body and JSON content type are
			// kept, but doPost still receives true.
			val encryptedData=TTEncryptUtils.a(postData, postData.size)
			if(encryptedData!=null) {
				val query: String?=URL(finalUrl).query
				// "/p" becomes "/p?encrypt=true" and "/p?a=1" becomes "/p?a=1&encrypt=true".
				if(TextUtils.isEmpty(query)) {
					if(!finalUrl.endsWith("?"))
						finalUrl="$finalUrl?"
				} else if(!finalUrl.endsWith("&"))
					finalUrl="$finalUrl&"
				finalUrl="${finalUrl}encrypt=true"
				contentType="application/octet-stream;tt-data=a"
				postData=encryptedData
			}
			return doPost(finalUrl, postData, contentType, encoding, true)
		}

		return doPost(finalUrl, postData, contentType, encoding, false)
	}

	@JvmStatic
	fun getSystemProperty(name: String): String? {
		var value: String?=""
		var reader: BufferedReader?=null
		return try {
			// Reads only the first line printed by the getprop command.
			val process=Runtime.getRuntime().exec("getprop $name")
			reader=BufferedReader(InputStreamReader(process.inputStream), 1024)
			value=reader.readLine()
			process.destroy()
			// On failure this returns the value held so far: the initial empty string if exec
			// failed.
			value
		} catch(t: Throwable) { value } finally { ConvertState.closeQuietly(reader) }
	}

	@JvmStatic
	fun logError(message: String) {
		if(logFlags shr 6 and 1==1)
			Log.e("TTVideoLog", "<AppLogWrapper>${message}")
	}

	@JvmStatic
	@Throws(IOException::class)
	fun readAllBytes(input: InputStream): ByteArray {
		val output=ByteArrayOutputStream()
		try {
			val buffer=ByteArray(8192)
			while(true) {
				// Reads in 8 KB chunks until read returns -1, then closes the input itself.
				val count=input.read(buffer)
				if(-1==count) break
				output.write(buffer, 0, count)
			}
			input.close()
			return output.toByteArray()
		} finally {
			ConvertState.closeQuietly(output)
		}
	}

	// Binary GCD of two non-negative longs
	@JvmStatic
	fun gcd(a: Long, b: Long): Long {
		DiagHelper.checkNonNegative(a, "a")
		DiagHelper.checkNonNegative(b, "b")
		// gcd(0, b) is b and gcd(a, 0) is a.
		if(a==0L) return b
		if(b==0L) return a
		// Powers of two are shifted out of both numbers; the common power, the smaller count, is
		// restored at the end.
		val aTwos=java.lang.Long.numberOfTrailingZeros(a)
		var x=a shr aTwos
		val bTwos=java.lang.Long.numberOfTrailingZeros(b)
		var y=b shr bTwos
		while(x!=y) {
			val delta=x-y
			// minDeltaOrZero is delta when negative, else 0, so next becomes |x-y| and y becomes
			// min(x, y) without a branch; gcd(12,18): x=3, y=9, then next=6, y=3, x=3, result 3
			// shl 1 = 6.
			val minDeltaOrZero=delta shr 63 and delta
			val next=delta-minDeltaOrZero-minDeltaOrZero
			y+=minDeltaOrZero
			x=next shr java.lang.Long.numberOfTrailingZeros(next)
		}
		return x shl Math.min(aTwos, bTwos)
	}

	@JvmStatic
	fun getJsonArray(key: String): JSONArray? {
		val text=getString(key, null)
		// Missing, empty or unparsable text gives null.
		if(text!=null&&!text.isEmpty()) {
			return try { JSON.parseArray(text) } catch(e: Exception) { null }
		}
		return null
	}

	@JvmStatic
	fun getJsonObject(key: String): JSONObject? {
		val text=getString(key, null)
		if(text!=null&&!text.isEmpty()) {
			return try { JSON.parseObject(text) } catch(e: Exception) { null }
		}
		return null
	}

	@JvmStatic
	fun getLong(key: String, defValue: Long): Long {
		val prefs=this.prefs ?: return defValue
		return prefs.getLong(key, defValue)
	}

	// The names below are the forms callers use for the members above.
	@JvmStatic fun getJson(key: String): JSONObject? = getJsonObject(key)
	@JvmStatic fun getJSONObject(key: String): JSONObject? = getJsonObject(key)
	@JvmStatic fun get(key: String): JSONObject? = getJsonObject(key)
	@JvmStatic fun loadJson(key: String): JSONObject? = getJsonObject(key)
	@JvmStatic fun getObject(key: String): JSONObject? = getJsonObject(key)
	@JvmStatic fun getJSONArray(key: String): JSONArray? = getJsonArray(key)
	@JvmStatic fun putJSONArray(key: String, array: JSONArray?) = putJsonArray(key, array)

	// JSON values are stored as their JSON text, anything else as its string form
	@JvmStatic fun put(key: String, value: Any?) = putString(key, if(value is JSON) value.toJSONString() else value?.toString())
	// All four forms go through put, so JSON objects and arrays are stored as JSON text.
	@JvmStatic fun putJson(key: String, value: Any?) = put(key, value)
	@JvmStatic fun putJSONObject(key: String, value: Any?) = put(key, value)
	@JvmStatic fun saveJson(key: String, value: Any?) = put(key, value)
	@JvmStatic fun putObject(key: String, value: Any?) = put(key, value)

	@JvmStatic fun putString2(key: String, value: String?) = putString(key, value)
	@JvmStatic fun remove2(key: String) = remove(key)
	@JvmStatic fun saveToken(token: String?, userInfo: JSONObject?) = saveLogin(token, userInfo)
	@JvmStatic fun saveLoginInfo(token: String?, userInfo: JSONObject?) = saveLogin(token, userInfo)
	@JvmStatic fun postJson(url: String?, text: String?, encrypt: Boolean): NetResponse = postData(url, text, encrypt)

	@JvmStatic
	fun clear() {
		// Removes every key in the stored preferences, not only those written here.
		prefs?.edit()?.clear()?.apply()
	}

	@JvmStatic
	fun init(sharedPreferences: SharedPreferences) {
		// Must run before values can be stored or read; a later call replaces the store.
		prefs=sharedPreferences
		prefsReady=true
	}

	@JvmStatic
	fun getBoolean(key: String, defValue: Boolean): Boolean = prefs?.getBoolean(key, defValue) ?: defValue
}
