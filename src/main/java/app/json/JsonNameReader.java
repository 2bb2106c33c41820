/*
 * Makes a JSON reader treat the next object property name as a value, for both the tree-backed
 * reader and the streaming reader.
 */
package app.json;

import jsontree.JsonStreamWriter;

import app.util.ValueHelper;

import com.google.gson.JsonPrimitive;

import java.util.Iterator;
import java.util.Map;

public final class JsonNameReader {
    public static JsonNameReader instance;

    // Turns the pending property name into a value token
    public static void promoteName(JsonReader jsonReader) {
        if (jsonReader instanceof JsonStreamWriter) {
            JsonStreamWriter jsonStreamWriter = (JsonStreamWriter) jsonReader;
            jsonStreamWriter.expect(5);
            Map.Entry entry = (Map.Entry) ((Iterator) jsonStreamWriter.peekStack()).next();
            // The value is pushed first and the key last, so the key is read next as a string
            // primitive and the value after it.
            jsonStreamWriter.push(entry.getValue());
            jsonStreamWriter.push(new JsonPrimitive((String) entry.getKey()));
            return;
        }
        int i = jsonReader.peeked;
        int i2 = i;
        // A zero peeked state means nothing is buffered yet, so doPeek fills it first; each
        // recognised name code then becomes its paired value code.
        if (i == 0) {
            i2 = jsonReader.doPeek();
        }
        if (i2 == 13) {
            jsonReader.peeked = 9;
            return;
        }
        if (i2 == 12) {
            jsonReader.peeked = 8;
        } else if (i2 == 14) {
            jsonReader.peeked = 10;
        } else {
            throw new IllegalStateException("Expected a name but was " + ValueHelper.tokenTypeName(jsonReader.peek()) + jsonReader.locationString());
        }
    }
}
