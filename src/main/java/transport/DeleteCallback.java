/*
 * Serves several unrelated jobs through one untyped output slot and one int field. It parses an
 * HEVC configuration record into NAL units with four-byte prefixes, lists media codecs lazily, and
 * updates a shared lo holder when a result arrives. It also writes a tab-indented text dump into a
 * StringBuilder, reads variable-length integers, and writes a JSON params block. What output holds
 * and what indent means depend on the constructor and method used, and the methods that read
 * output cast it to the type they need. In the dump writers, writeObject dispatches on type, and
 * nested values are written by new instances that share the same StringBuilder with a deeper
 * indent.
 */
package transport;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.JsonWriter;

import com.google.android.gms.internal.ads.S5;
import com.google.android.gms.internal.ads.Tn;
import com.google.android.gms.internal.ads.U5;
import com.google.android.gms.internal.ads.Ym;
import com.google.android.gms.internal.ads.i8;
import com.google.android.gms.internal.ads.jk;
import com.google.android.gms.internal.ads.jo;
import com.google.android.gms.internal.ads.lo;
import com.google.android.gms.internal.ads.qm;
import com.google.android.gms.internal.ads.sn;
import com.google.android.gms.internal.ads.yk;

import app.net.task.Struct;
import app.task.TaskCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class DeleteCallback implements U5, Tn, jo {

    /**
     * Holds a StringBuilder for the writers, a cached MediaCodecInfo array for the codec getters,
     * an lo in d, a qm in readVarLong, an ArrayList in hasMore, a Map in r, or the list built by
     * parseHevcConfig.
     */
    public Object output;

    /**
     * Stores both values as given; the argument order is the reverse of the (Object, int)
     * constructor, so the argument types decide which overload runs.
     */
    public DeleteCallback(int indent, Object output) {
        this.indent = indent;
        this.output = output;
    }

    /**
     * Walks the record's arrays twice: once to total the unit sizes, and once to copy each unit
     * into a single buffer behind a four-byte prefix. It returns that buffer in a list together
     * with the unit length size.
     */
    public static DeleteCallback parseHevcConfig(qm data) throws yk {
        try {
            data.j(21);
            // Only the low two bits are kept, so lengthSizeMinusOne is 0 to 3 and the returned
            // indent is 1 to 4.
            int lengthSizeMinusOne = data.c() & 3;
            int arrayCount = data.c();
            // start is captured before the first pass and passed to data.f before the second, so
            // both passes walk the same array and unit entries.
            int start = data.c;
            // First pass: measure the total size of all NAL units plus their start codes.
            int totalLength = 0;
            for (int arrayIndex = 0; arrayIndex < arrayCount; arrayIndex++) {
                data.j(1);
                int unitCount = data.d();
                for (int unitIndex = 0; unitIndex < unitCount; unitIndex++) {
                    int unitLength = data.d();
                    // Each unit reserves four extra bytes for the prefix copied from i8.k in the
                    // second pass; units of 10 and 20 bytes give a totalLength of 38.
                    totalLength += unitLength + 4;
                    data.j(unitLength);
                }
            }
            data.f(start);
            // Second pass: copy each NAL unit prefixed with a start code.
            byte[] buffer = new byte[totalLength];
            int position = 0;
            for (int arrayIndex = 0; arrayIndex < arrayCount; arrayIndex++) {
                data.j(1);
                int unitCount = data.d();
                for (int unitIndex = 0; unitIndex < unitCount; unitIndex++) {
                    int unitLength = data.d();
                    System.arraycopy(i8.k, 0, buffer, position, 4);
                    position += 4;
                    // The unit's bytes are copied from data.b starting at data.c before data.j is
                    // called, so the copy takes the bytes of the current unit.
                    System.arraycopy(data.b, data.c, buffer, position, unitLength);
                    position += unitLength;
                    data.j(unitLength);
                }
            }
            // When no units are present, totalLength is 0 and the list is null rather than holding
            // an empty buffer.
            List list = totalLength == 0 ? null : Collections.singletonList(buffer);
            return new DeleteCallback(list, lengthSizeMinusOne + 1);
        } catch (ArrayIndexOutOfBoundsException e) {
            // A read or copy past the end of the data in either pass is reported as yk, with the
            // original exception kept as the cause.
            throw new yk("Error parsing HEVC config", e);
        }
    }

    public DeleteCallback(Object output, int indent) {
        this.output = output;
        this.indent = indent;
    }

    /**
     * Wraps the single callback in a one-element array that becomes output.
     */
    public DeleteCallback(int indent, TaskCallback callback) {
        this.indent = indent;
        this.output = new TaskCallback[]{callback};
    }

    /**
     * Leaves output null and indent 0; the codec getters treat a null output as not yet loaded.
     */
    public DeleteCallback() {
    }

    /**
     * The initializer runs before every constructor body, so constructors that set indent override
     * the 0. Depending on use, indent is a tab depth, the kind passed to MediaCodecList, an index
     * into holder.a, a byte count in readVarLong, the bound checked by hasMore, or the code
     * written by r.
     */
    public int indent = 0;

    @Override
    public boolean a() {
        return true;
    }

    @Override
    public boolean c(String mimeType, MediaCodecInfo.CodecCapabilities capabilities) {
        // Accepts a codec only if it supports secure playback; mimeType is not consulted.
        return capabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback);
    }

    @Override
    public void d(Ym exception) {
        // Expects output to be an lo holder and indent to be this instance's slot in holder.a;
        // indent 0 also marks the result that becomes holder.e.
        lo holder = (lo) this.output;

        ArrayList exceptions = holder.b;
        Ym exceptionInfo = exception;

        lo cur = holder;

        int position = this.indent;

        // Once holder.g is set, later calls skip this step and also skip the removal below.
        if (holder.g == null) {
            int index, count = exception.g();
            for (index = 0; index < count; index++) {
                exception.e(index, cur.c);
            }
            // holder.f starts at -1, so the first h() value is recorded; any later call with a
            // different value sets holder.g to a new yk.
            if (cur.f == -1) {
                cur.f = exception.h();
            } else if (exception.h() != cur.f) {
                cur.g = new yk();
            }
        }
        if (cur.g == null) {
            exceptions.remove(cur.a[position]);
            if (position == 0) {
                cur.e = exceptionInfo;
            }
            // holder.d.d receives holder.e only when the last entry leaves holder.b, so it runs
            // once after every expected slot has reported.
            if (exceptions.isEmpty()) {
                cur.d.d(cur.e);
            }
        }
    }

    /**
     * On the first call of either getter, the codec list is fetched for the kind in indent and
     * cached in output; later calls reuse that array.
     */
    @Override
    public int getCodecCount() {
        if ((MediaCodecInfo[]) this.output == null) {
            this.output = new MediaCodecList(indent).getCodecInfos();
        }
        return ((MediaCodecInfo[]) this.output).length;
    }

    @Override
    public MediaCodecInfo getCodecInfoAt(int index) {
        if ((MediaCodecInfo[]) this.output == null) {
            this.output = new MediaCodecList(this.indent).getCodecInfos();
        }
        // An index outside 0 to getCodecCount() - 1 throws ArrayIndexOutOfBoundsException.
        return ((MediaCodecInfo[]) this.output)[index];
    }

    /**
     * Writes one character on its own line at this instance's indent; the writers use it for the
     * closing bracket, brace or parenthesis.
     */
    public void appendChar(char ch) {
        writePrefix(null);
        ((StringBuilder) output).append(ch).append('\n');
    }

    /**
     * Writes the length, then each element one tab deeper through a nested writer, then a closing
     * bracket at this depth. For example, {1, "a"} at indent 0 gives "2, [", a tab and 1, a tab
     * and a, then "]", one per line.
     */
    public void writeArray(Object[] array) {
        StringBuilder log = (StringBuilder) output;

        writePrefix(null);
        if (array == null) {
            log.append("null\n");
        } else if (array.length == 0) {
            log.append(array.length).append(", []\n");
        } else {
            // The nested writer shares the same StringBuilder, so its output falls between the
            // header and the closing bracket.
            DeleteCallback writer = new DeleteCallback(log.append(array.length).append(", [\n"), indent + 1);
            for (Object object : array) {
                writer.writeObject(object);
            }
            appendChar(']');
        }
    }

    /**
     * Each byte is widened to int, so the values print signed; a byte of 0xFF prints as -1.
     */
    public void writeBytes(String name, byte[] values) {
        StringBuilder log = (StringBuilder) output;
        writePrefix(name);
        if (values == null) {
            log.append("null\n");
        } else if (values.length == 0) {
            log.append(values.length).append(", []\n");
        } else {
            DeleteCallback cb = new DeleteCallback(log.append(values.length).append(", [\n"), indent + 1);
            for (byte value : values) {
                cb.writePrefix(null);
                ((StringBuilder) cb.output).append((int) value).append('\n');
            }
            appendChar(']');
        }
    }

    public void writeInt(int value, String name) {

        writePrefix(name);
        ((StringBuilder) output).append(value).append('\n');
    }

    /**
     * Writes each entry as a "(" line one tab deeper, the key and value two tabs deeper, and a ")"
     * line. For example, {k=1} at indent 0 gives "1, {", "\t(", "\t\tk", "\t\t1", "\t)", then "}".
     */
    public void writeMap(String name, Map<?, ?> map) {
        StringBuilder log = (StringBuilder) output;
        writePrefix(name);
        if (map == null) {
            log.append("null\n");
        } else if (map.isEmpty()) {
            log.append(map.size()).append(", {}\n");
        } else {
            log.append(map.size()).append(", {\n");
            DeleteCallback keyWriter = new DeleteCallback(log, indent + 1), valueWriter = new DeleteCallback(log, indent + 2);
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                keyWriter.appendChar('(');
                valueWriter.writeObject(entry.getKey());
                valueWriter.writeObject(entry.getValue());
                keyWriter.appendChar(')');
            }
            appendChar('}');
        }
    }

    /**
     * The order of checks matters. Boxed values come before arrays, a List is written as an array,
     * boxed Booleans print as T or F, and each primitive array type has its own branch. Only
     * remaining object arrays reach writeArray, and any other type throws jk.
     */
    public void writeObject(Object objValue) {
        int indentCopy = this.indent;
        StringBuilder logCopy = (StringBuilder) output;

        if (objValue == null) {
            logCopy.append("null\n");
        } else if (objValue instanceof Byte) {
            writePrefix(null);
            logCopy.append((Byte) objValue).append('\n');
        } else if (objValue instanceof Boolean) {
            writePrefix(null);
            logCopy.append((Boolean) objValue ? 'T' : 'F').append('\n');
        } else if (objValue instanceof Short) {
            writePrefix(null);
            logCopy.append((Short) objValue).append('\n');
        } else if (objValue instanceof Integer) {
            writeInt((Integer) objValue, null);
        } else if (objValue instanceof Long) {
            writePrefix(null);
            logCopy.append((Long) objValue).append('\n');
        } else if (objValue instanceof Float) {
            writePrefix(null);
            logCopy.append((Float) objValue).append('\n');
        } else if (objValue instanceof Double) {
            writePrefix(null);
            logCopy.append((Double) objValue).append('\n');
        } else if (objValue instanceof String) {
            String objStr = (String) objValue;
            writeString(objStr, null);
        } else if (objValue instanceof Map) {
            writeMap(null, (Map<?, ?>) objValue);
        } else if (objValue instanceof List) {
            writeArray(((List<?>) objValue).toArray());
        } else if (objValue instanceof Struct) {
            Struct s = (Struct) objValue;
            appendChar('{');
            // The Struct appends its own contents one level deeper between brace lines written at
            // this depth.
            s.appendTo(logCopy, indentCopy + 1);
            appendChar('}');
        } else if (objValue instanceof byte[]) {
            writeBytes(null, (byte[]) objValue);
        } else if (objValue instanceof boolean[]) {
            boolean[] bv = (boolean[]) objValue;
            writePrefix(null);
            if (bv.length == 0) {
                logCopy.append(bv.length).append(", []\n");
            } else {
                DeleteCallback writer = new DeleteCallback(logCopy.append(bv.length).append(", [\n"), indent + 1);
                for (boolean value : bv) {
                    writer.writeObject(value);
                }
                appendChar(']');
            }
        } else if (objValue instanceof short[]) {
            short[] sv = (short[]) objValue;
            writePrefix(null);
            if (sv.length == 0) {
                logCopy.append(sv.length).append(", []\n");
            } else {
                DeleteCallback writer = new DeleteCallback(logCopy.append(sv.length).append(", [\n"), indent + 1);
                for (short value : sv) {
                    writer.writePrefix(null);
                    ((StringBuilder) writer.output).append((int) value).append('\n');
                }
                appendChar(']');
            }
        } else if (objValue instanceof int[]) {
            int[] iv = (int[]) objValue;
            writePrefix(null);
            if (iv.length == 0) {
                logCopy.append(iv.length).append(", []\n");
            } else {
                DeleteCallback writer = new DeleteCallback(logCopy.append(iv.length).append(", [\n"), indent + 1);
                for (int value : iv) {
                    writer.writeInt(value, null);
                }
                appendChar(']');
            }
        } else if (objValue instanceof long[]) {
            long[] lv = (long[]) objValue;
            writePrefix(null);
            if (lv.length == 0) {
                logCopy.append(lv.length).append(", []\n");
            } else {
                DeleteCallback writer = new DeleteCallback(logCopy.append(lv.length).append(", [\n"), indent + 1);
                for (long value : lv) {
                    writer.writePrefix(null);
                    ((StringBuilder) writer.output).append(value).append('\n');
                }
                appendChar(']');
            }
        } else if (objValue instanceof float[]) {
            float[] fv = (float[]) objValue;
            writePrefix(null);
            if (fv.length == 0) {
                logCopy.append(fv.length).append(", []\n");
            } else {
                DeleteCallback writer = new DeleteCallback(logCopy.append(fv.length).append(", [\n"), indent + 1);
                for (float value : fv) {
                    writer.writePrefix(null);
                    ((StringBuilder) writer.output).append(value).append('\n');
                }
                appendChar(']');
            }
        } else if (objValue instanceof double[]) {
            double[] dv = (double[]) objValue;
            writePrefix(null);
            if (dv.length == 0) {
                logCopy.append(dv.length).append(", []\n");
            } else {
                DeleteCallback writer = new DeleteCallback(logCopy.append(dv.length).append(", [\n"), indent + 1);
                for (double value : dv) {
                    writer.writePrefix(null);
                    ((StringBuilder) writer.output).append(value).append('\n');
                }
                appendChar(']');
            }
        } else if (objValue.getClass().isArray()) {
            writeArray((Object[]) objValue);
        } else {
            throw new jk("write object error: unsupport type.");
        }
    }

    /**
     * Appends one tab per indent level, then "name: " when a name is given; indent 2 with name
     * "id" gives "\t\tid: ".
     */
    public void writePrefix(String name) {
        StringBuilder log = (StringBuilder) output;

        int i = 0;
        for (int n = indent; i < n; ++i) {
            log.append('\t');
        }
        if (name != null) {
            log.append(name).append(": ");
        }
    }

    public void writeString(String value, String name) {
        StringBuilder log = (StringBuilder) output;
        writePrefix(name);
        if (value == null) {
            log.append("null\n");
        } else {
            log.append(value).append('\n');
        }
    }

    /**
     * Requires output to be an ArrayList; indent acts as the count already consumed.
     */
    public boolean hasMore() {
        return indent < ((ArrayList) output).size();
    }

    /**
     * Takes the first byte from holder.b[0]. Its leading zero bits give the number of extra bytes,
     * and the first set bit is a marker that is cleared before the extra bytes are appended
     * big-endian. indent grows by the total number of bytes used.
     */
    public long readVarLong(sn input) throws IOException, InterruptedException {
        qm holder = (qm) this.output;

        byte[] data = holder.b;
        input.d(data, 0, 1);
        int first = holder.b[0] & 0xFF;
        // A zero first byte has no marker bit, so the method returns Long.MIN_VALUE and leaves
        // indent unchanged.
        if (first == 0) {
            return Long.MIN_VALUE;
        }
        // The position of the highest set bit in the first byte gives the number of extra bytes.
        int mask = 0x80, length = 0;
        // Example: a first byte of 0x40 ends the loop with length 1 and mask 0x40.
        for (; (first & mask) == 0; ++length) {
            mask >>= 1;
        }
        // Clearing the marker leaves only the payload bits; 0x40 becomes 0, and a following byte
        // of 0x05 then gives the value 5 and adds 2 to indent.
        first &= ~mask;
        data = holder.b;
        input.d(data, 1, length);
        for (int i = 0; i < length; i++) {
            data = holder.b;
            first = (first << 8) + (data[i + 1] & 0xFF);
        }
        indent += length + 1;
        return first;
    }

    /**
     * Opens a params object, writes a firstline object whose code is indent, passes the writer and
     * the map held in output to S5.b, and then closes params.
     */
    @Override
    public void r(JsonWriter writer) throws IOException {
        int code = indent;
        Map params = (Map) output;

        writer.name("params").beginObject();
        writer.name("firstline").beginObject();
        writer.name("code").value(code);
        writer.endObject();
        S5.b(writer, params);
        writer.endObject();
    }
}
