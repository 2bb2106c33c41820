/*
 * A checked IOException subtype that carries only a message.
 */
package app.json;

import java.io.IOException;

public final class JsonParseException extends IOException {
    public JsonParseException(String str) {
        super(str);
    }
}
