/*
 * Serializes up to the last 50 entries of SensorCollector's listeners list into one delimited
 * string. Each entry is a JSONArray whose first three elements are joined by two decoded
 * separators, and each record ends with a third separator. The final trailing character is then
 * removed. The whole read runs while synchronized on the collector, so code that locks the same
 * collector cannot change the list mid-walk.
 */
package device.identity2;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

final class RecentEventsProvider extends HandlerRegistry.BaseHandler {
    public RecentEventsProvider() {
    }

    @Override
    public final Object handle(int code, long flags, String param, Object value) {
       StringBuilder builder = new StringBuilder();
       AppContextHolder holder = AppContextHolder.holder;
       Context context = holder.context;
       SensorCollector collector = SensorCollector.getInstance(context);
       // Holding the collector's monitor keeps the size read and the subList view consistent;
       // subList is a live view that fails on concurrent structural changes.
       synchronized (collector) {
          int size = collector.listeners.size();
          if (size > 0) {
             try {
                ArrayList events = collector.listeners;
                final int limit = 50;
                // Keeps only the newest 50 entries. For example, size 120 gives start 70 and
                // entries 70 to 119, while size 30 gives start 0.
                int start = (size - limit <= 0) ? 0 : size - limit;
                List subList = events.subList(start, size);
                if (subList.size() > 0) {
                   Iterator<JSONArray> iterator = subList.iterator();
                   while(true) {
                      if (!iterator.hasNext()) {
                         break;
                      }
                      JSONArray event = iterator.next();
                      // Null entries are skipped and add nothing to the string.
                      if (event != null) {
                         // event.get throws JSONException when an index is missing, which jumps to
                         // the catch with whatever was built so far.
                         Object sensorType = event.get(0);
                         String sensorTypeStr = sensorType.toString();
                         builder.append(sensorTypeStr);
                         String sep57 = (String) StringDecoder.decode(16777217, 0, 0L, "", new byte[] { 57 });
                         builder.append(sep57);
                         Object sensorValue = event.get(1);
                         String sensorValueStr = sensorValue.toString();
                         builder.append(sensorValueStr);
                         String sep63 = (String) StringDecoder.decode(16777217, 0, 0L, "", new byte[] { 63 });
                         builder.append(sep63);
                         Object timestamp = event.get(2);
                         String timestampStr = timestamp.toString();
                         builder.append(timestampStr);
                         String sep108 = (String) StringDecoder.decode(16777217, 0, 0L, "", new byte[] { 108 });
                         builder.append(sep108);
                      }
                   }
                }
                // Removes only the last character, which is the final record's trailing separator
                // when that separator is one character long.
                int length = builder.length();
                if (length > 0) {
                   int length2 = builder.length();
                   length = length2 - 1;
                   int end = builder.length();
                   builder.delete(length, end);
                }
                String result = builder.toString();
                return result;
             } catch (Throwable e) {
                // A partly built string is returned on error, still carrying its trailing
                // separator.
                String result = builder.toString();
                return result;
             }
          } else {
             // An empty list yields null rather than an empty string.
             return null;
          }
       }
    }
 }
