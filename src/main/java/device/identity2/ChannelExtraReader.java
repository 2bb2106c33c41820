/*
 * Reads the key-value pairs stored in the installed APK's signing block and builds a channel
 * string from the JSON stored under one fixed integer id. The APK path comes from the package
 * manager and the file is opened with RandomAccessFile. ApkSigningBlockReader then locates the
 * block and splits it into id-to-ByteBuffer pairs, and each pair is copied into a String map. If
 * that id holds JSON, two decoded fields are read from it and joined by a decoded separator. An
 * empty outcome is replaced by a decoded default, and errors outside the inner catches propagate
 * through sneakyThrow.
 */
package device.identity2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

final class ChannelExtraReader extends HandlerRegistry.BaseHandler {
   public ChannelExtraReader() {
   }

   @Override
   public final Object handle(int code, long flags, String param, Object value) {
      try {
         Integer channelKey = 1903654775;
         Context context = AppContextHolder.holder.context;
         ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
         // sourceDir is preferred, and publicSourceDir is used only when it is null.
         String apkPath = appInfo.sourceDir;
         if (apkPath == null) {
            apkPath = appInfo.publicSourceDir;
         }

         HashMap pairs = null;
         // With no APK path, pairs stays null and the lookup below falls through to an empty sign.
         if (!TextUtils.isEmpty(apkPath)) {
            pairs = new HashMap();
            RandomAccessFile apkFile = null;
            try {
               apkFile = new RandomAccessFile(apkPath, (String)StringDecoder.decode(16777217, 0, 0L, "", new byte[0]));
               // copy every signing block pair except the v2 signature block
               for (Map.Entry entry : (Set<Map.Entry>) ApkSigningBlockReader.parsePairs(ApkSigningBlockReader.readSigningBlock(apkFile.getChannel()).pairs).entrySet()) {
                  // Null entries and null keys are skipped along with the excluded id.
                  if (entry == null || entry.getKey() == null || ((Integer)entry.getKey()).intValue() == 1896449818) {
                     continue;
                  }
                  try {
                     ByteBuffer buffer = (ByteBuffer)entry.getValue();
                     byte[] bytes = buffer.array();
                     int arrayOffset = buffer.arrayOffset();
                     // Copies exactly the bytes between position and limit, offset by arrayOffset
                     // because the buffer may be a slice of a larger backing array. For example,
                     // arrayOffset 8, position 0 and limit 5 copy backing bytes 8 to 12. The bytes
                     // are decoded with the platform default charset.
                     pairs.put(entry.getKey(), new String(Arrays.copyOfRange(bytes, buffer.position() + arrayOffset, arrayOffset + buffer.limit())));
                  } catch (Throwable e) {
                  }
               }
            } catch (Throwable e) {
            }

            // Closing happens outside the parsing try, so the file is released even when block
            // parsing threw.
            if (apkFile != null) {
               try {
                  apkFile.close();
               } catch (Throwable e) {
               }
            }
         }

         String channelInfo = "";
         String sign;
         if (pairs != null && pairs.containsKey(channelKey)) {
            sign = (String)pairs.get(channelKey);
         } else {
            sign = "";
         }

         // Malformed JSON throws here; outer catch rethrows it out of handle.
         if (sign != null && sign.length() > 0) {
            JSONObject jsonObject = new JSONObject(sign);
            String firstKey = (String)StringDecoder.decode(16777217, 0, 0L, "", new byte[0]);
            String firstValue = "";
            try {
               // A missing first field leaves an empty string, so the result then starts with the
               // separator.
               firstValue = jsonObject.getString(firstKey);
            } catch (JSONException e) {
            }

            StringBuilder stringBuilder = new StringBuilder(firstValue)
                  .append((String)StringDecoder.decode(16777217, 0, 0L, "", new byte[0]));
            String secondKey = (String)StringDecoder.decode(16777217, 0, 0L, "", new byte[0]);
            try {
               channelInfo = jsonObject.getString(secondKey);
            } catch (JSONException e) {
            }

            // The result is firstValue, then the separator, then the second value; with both
            // fields missing it is the separator alone.
            channelInfo = stringBuilder.append(channelInfo).toString();
         }

         // Only an empty channelInfo, as when the id is absent from the signing block, is replaced
         // by the decoded default.
         return channelInfo.length() == 0 ? (String)StringDecoder.decode(16777217, 0, 0L, "", new byte[0]) : channelInfo;
      } catch (Throwable undeclared) {
         throw sneakyThrow(undeclared);
      }
   }

   // rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
