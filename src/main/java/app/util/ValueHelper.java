/*
 * Static helpers that build strings and StringBuilders from prefixes and numbers, fill JSON, Gson
 * and SparseArray containers, and do small float and int arithmetic. The methods share no state.
 * Those taking a StringBuilder append to the caller's builder and return its text, while the
 * others create new builders. Several methods only forward to an equivalent one.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ValueHelper {

    /**
     * Duplicate arguments are collapsed by the set, so it may grow by fewer than four.
     */
    public static void addAll(HashSet set, String a, String b, String c, String d) {
        set.add(a);
        set.add(b);
        set.add(c);
        set.add(d);
    }

    /**
     * Only s is lower-cased, with the default locale; keyword is used as given, so a keyword such
     * as "Key" never matches. A null s throws.
     */
    public static boolean containsIgnoreCase(String s, String keyword) {
        return s.toLowerCase(Locale.getDefault()).contains(keyword);
    }


    // Maps a JSON token type number to its name.
    public static String tokenTypeName(int id) {
        switch (id) {
            case 1:
                return "BEGIN_ARRAY";
            case 2:
                return "END_ARRAY";
            case 3:
                return "BEGIN_OBJECT";
            case 4:
                return "END_OBJECT";
            case 5:
                return "NAME";
            case 6:
                return "STRING";
            case 7:
                return "NUMBER";
            case 8:
                return "BOOLEAN";
            case 9:
                return "NULL";
            case 10:
                return "END_DOCUMENT";
            default:
                // Unknown numbers give the four-letter text "null", not a null reference.
                return "null";
        }
    }

    public static RelativeLayout createLayoutWithId(Context context, int id) {
        final RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setId(id);
        return relativeLayout;
    }

    public static int lengthPlus(String firstComponent, int secondComponent) {
        // A null first value counts as the text "null", so lengthPlus(null, 2) returns 6.
        return String.valueOf(firstComponent).length() + secondComponent;
    }

    public static int addObjectAndSum(JSONArray jsonArray, int index, ArrayList list, int sum, int plusSum) {
        // The returned value is just sum + plusSum; index only picks which object is copied into
        // the list.
        list.add(jsonArray.getJSONObject(index));
        return sum + plusSum;
    }

    public static int sumDifference(int aValue, int bValue, int cValue, int dValue) {
        // For example 10 + 5 - 3 - 2 gives 10.
        return aValue + bValue - cValue - dValue;
    }

    public static double sinScaled(double factor, double angle, double amplitude) {
        // Despite the names, factor is the sine's argument in radians, angle scales it and
        // amplitude is added: sinScaled(0, 4, 1) gives 1.
        return (Math.sin(factor) * angle) + amplitude;
    }

    public static float diffScaleOffset(float aValue, float bValue, float cValue, float dValue) {
        // Example: (5 - 3) * 2 + 1 gives 5.
        return (aValue - bValue) * cValue + dValue;
    }

    public static Object getFromEnd(int index, List list) {
        // Index counts back from the end, so 1 gives the last element; 0 or a value above the size
        // throws IndexOutOfBoundsException.
        return list.get(list.size() - index);
    }

    public static String buildIntIntString(int lastCapacity, int intValue, String lastS) {
        // lastCapacity sets only the builder's starting capacity, not its text; the result is
        // lastS followed by intValue, and a negative capacity throws.
        return new StringBuilder(lastCapacity).append(lastS).append(intValue).toString();
    }

    public static String concatNumber(int intValue, String lastS) {
        return new StringBuilder(lastS).append(intValue).toString();
    }

    public static String appendIntAndString(int intValue, StringBuilder lastResult, String lastR) {
        // Appends to the caller's builder, so its contents change as well as the returned text.
        lastResult.append(intValue);
        lastResult.append(lastR);
        return lastResult.toString();
    }

    public static String appendLongAndString(long lastAR, String lastBinSec, StringBuilder binResult) {
        binResult.append(lastAR);
        binResult.append(lastBinSec);
        return binResult.toString();
    }

    public static String concatUri(Uri extensionCurrentNode, String lastRatio) {
        // The Uri is appended through its string form after the prefix.
        return new StringBuilder(lastRatio).append(extensionCurrentNode).toString();
    }

    public static String concat3(String lastCapacity, String lastKey, String lastFailureReason) {
        // A null first argument throws in the StringBuilder constructor, while null later
        // arguments are appended as "null".
        return new StringBuilder(lastCapacity).append(lastKey).append(lastFailureReason).toString();
    }

    public static String concat4(String lastS, String lastL, String lastQ, String lastA) {
        return new StringBuilder(lastS).append(lastL).append(lastQ).append(lastA).toString();
    }

    public static String concat5(String lastS, String lastTitle, String lastN, String lastTime5, String lastLine3) {
        return new StringBuilder(lastS).append(lastTitle).append(lastN).append(lastTime5).append(lastLine3).toString();
    }

    public static String appendTwo(StringBuilder lastHost, String lastStart, String lastEnd) {
        lastHost.append(lastStart);
        lastHost.append(lastEnd);
        return lastHost.toString();
    }

    public static String appendErrorMessage(StringBuilder lastAppDefaultConfig, Throwable eCertificateException) {
        lastAppDefaultConfig.append(eCertificateException.getMessage());
        return lastAppDefaultConfig.toString();
    }

    public static String appendAndIncrement(AtomicInteger remainingMs, StringBuilder lastMsg) {
        // getAndIncrement appends the counter's current value and then raises it, so a counter at
        // 5 writes 5 and holds 6 afterwards.
        lastMsg.append(remainingMs.getAndIncrement());
        return lastMsg.toString();
    }

    public static StringBuilder buildIntString(int intValue, String lastS, String lastN) {
        return new StringBuilder(lastS).append(intValue).append(lastN);
    }

    public static StringBuilder newBuilder2(String lastCapacity2, String lastTarget2) {
        return new StringBuilder().append(lastCapacity2).append(lastTarget2);
    }

    public static StringBuilder newBuilder3(String lastBinName, String lastL, String lastPlug) {
        return new StringBuilder(lastBinName).append(lastL).append(lastPlug);
    }

    public static StringBuilder newBuilder5(String lastTime5, String lastUrl5, String lastTo5, String lastResponse5, String lastBinSec5) {
        return new StringBuilder(lastTime5).append(lastUrl5).append(lastTo5).append(lastResponse5).append(lastBinSec5);
    }

    public static JSONObject putAndCollect(JSONObject lastAuthResponse, String lastToken, String lastRefresh, org.json.JSONArray urlList) throws JSONException {
        // org.json's put returns the same object, so the filled lastAuthResponse is added to
        // urlList; a new empty object is returned for the next entry.
        urlList.put(lastAuthResponse.put(lastToken, lastRefresh));
        return new JSONObject();
    }

    public static void putClassAndInt(int lastReason, SparseArray lastDuration, int intValue, int lastTags, Class lastStrict) {
        // The same SparseArray ends up holding a boxed Integer and a Class; equal keys let the
        // second put overwrite the first.
        lastDuration.put(intValue, lastReason);
        lastDuration.put(lastTags, lastStrict);
    }

    public static void putStringAndInt(int lastErrCode, SparseArray lastDuration2, int lastTags, int lastStrict2, String lastErrMsg) {
        // Same layout as putClassAndInt, with the error code under lastTags and the message under
        // lastStrict2.
        lastDuration2.put(lastTags, lastErrCode);
        lastDuration2.put(lastStrict2, lastErrMsg);
    }

    public static void addIntProperties(int lastSkinId2, JsonObject lastError, String lastIsDebug, int lastUserId, String lastAppId) {
        // Each int is stored as a Gson number property under the given name.
        lastError.addProperty(lastIsDebug, lastSkinId2);
        lastError.addProperty(lastAppId, lastUserId);
    }

    // ---- 列表复制（各调用方 for 循环的步进写法，同 addObjectAndSum） ----

    public static int addAt(JSONArray jsonArray, int index, List list, int sum, int plusSum) {
        // Same as addObjectAndSum but takes any List; the variants below only forward here.
        list.add(jsonArray.getJSONObject(index));
        return sum + plusSum;
    }

    public static int addAndNext(JSONArray jsonArray, int index, List list, int sum, int plusSum) {
        return addAt(jsonArray, index, list, sum, plusSum);
    }

    public static int addAndAdvance(JSONArray jsonArray, int index, List list, int sum, int plusSum) {
        return addAt(jsonArray, index, list, sum, plusSum);
    }

    public static int appendAndAdvance(JSONArray jsonArray, int index, List list, int sum, int plusSum) {
        return addAt(jsonArray, index, list, sum, plusSum);
    }

    public static int addItemAndAdvance(JSONArray jsonArray, int index, List list, int sum, int plusSum) {
        return addAt(jsonArray, index, list, sum, plusSum);
    }

    // ---- 字符串拼接 ----

    public static StringBuilder newBuilder(String first, String second) {
        // Unlike newBuilder2, a null first string throws here instead of becoming "null".
        return new StringBuilder(first).append(second);
    }

    public static StringBuilder newBuilder(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    /** prefix + intValue + suffix，返回 StringBuilder 供继续拼接。 */
    public static StringBuilder buildWith(int intValue, String prefix, String suffix) {
        return new StringBuilder(prefix).append(intValue).append(suffix);
    }

    /** prefix + longValue + suffix，返回 StringBuilder 供继续拼接。 */
    public static StringBuilder builderWithLong(long longValue, String prefix, String suffix) {
        return new StringBuilder(prefix).append(longValue).append(suffix);
    }

    /** 在已有 builder 后追加 value 与 suffix 并返回结果文本。 */
    public static String appendAndBuild(long value, String suffix, StringBuilder builder) {
        // The long is written in decimal, e.g. 42 and " ms" turn a builder holding "t=" into "t=42
        // ms".
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String join(long value, String suffix, StringBuilder builder) {
        // Forwards unchanged to appendAndBuild.
        return appendAndBuild(value, suffix, builder);
    }

    public static String concat(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    public static String concatInt(int intValue, String prefix) {
        return new StringBuilder(prefix).append(intValue).toString();
    }

    public static String prefixLong(long longValue, String prefix) {
        return new StringBuilder(prefix).append(longValue).toString();
    }

    public static String concat2(Object first, Object second) {
        // String.valueOf turns a null first into "null", so nulls never throw here.
        return String.valueOf(first) + second;
    }

    public static String join3(Object first, String separator, Object second) {
        return String.valueOf(first) + separator + second;
    }

    /** (a - b) / c + d，例如视频居中后右边缘位置。 */
    public static float halfDiffPlus(float aValue, float bValue, float cValue, float dValue) {
        // With c as 2 this centres: (1920 - 1280) / 2 + 0 gives 320. A zero c yields infinity or
        // NaN rather than an exception.
        return (aValue - bValue) / cValue + dValue;
    }

    /** 同 putClassAndInt：先放 int 值，再放类型。 */
    public static void putValues(int value, SparseArray sparseArray, int valueKey, int classKey, Class type) {
        // value ends up under valueKey and type under classKey.
        putClassAndInt(value, sparseArray, valueKey, classKey, type);
    }
}
