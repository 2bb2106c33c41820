/*
 * Converts java.sql Date, Time and Timestamp values to and from JSON strings as Gson type
 * adapters, with the type field choosing the case. Types 0 and 1 format and parse through one
 * SimpleDateFormat per instance, under the instance lock because that class is not thread-safe.
 * Type 2 wraps a delegate adapter for java.util.Date and turns its result into a Timestamp. The
 * three static factories are built once at class initialisation and exposed through
 * SqlTypeAdapters.
 */
package json.sqltypes;

import app.json.JsonTokenReader;
import app.json.JsonTokenWriter;

import bind.AdapterFactory;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class SqlTypeAdapter extends TypeAdapter {
    public static final AdapterFactory dateFactory;
    public static final AdapterFactory timeFactory;
    public static final AdapterFactory timestampFactory;

    static {
        dateFactory = new AdapterFactory(3);
        timeFactory = new AdapterFactory(4);
        timestampFactory = new AdapterFactory(5);
    }

    public final int type;
    /**
     * Holds a SimpleDateFormat for types 0 and 1 and the delegate TypeAdapter for type 2. read and
     * write cast it according to type, so the int constructor must not be given 2; only the
     * delegate constructor sets that type.
     */
    public final Object format;

    public SqlTypeAdapter(TypeAdapter delegate) {
        super();
        this.type = 2;
        this.format = delegate;
    }

    /**
     * Type 1 gets a 12-hour pattern with an AM/PM marker, so 15:04:05 is written as "03:04:05 PM".
     * Every other value gets the month-day-year pattern. Both use the default locale at
     * construction, so month names and markers follow that locale.
     */
    public SqlTypeAdapter(int type) {
        super();
        this.type = type;
        Object format;
        switch (type) {
            case 1:
                format = new SimpleDateFormat("hh:mm:ss a");
                break;
            default:
                format = new SimpleDateFormat("MMM d, yyyy");
        }

        this.format = format;
    }

    @Override
    public Object read(JsonTokenReader reader) throws IOException {
        switch (this.type) {
            case 0: {
                Date date;
                synchronized (this) {
                    // token 9 marks a JSON null
                    if (reader.peekToken() == 9) {
                        reader.skipNull();
                        date = null;
                    } else {
                        try {
                            // Text the pattern cannot parse is rethrown as JsonSyntaxException.
                            // Only the parsed milliseconds are carried into the SQL Date.
                            java.util.Date parsed = ((SimpleDateFormat) this.format).parse(reader.readString());
                            date = new Date(parsed.getTime());
                        } catch (ParseException e) {
                            throw new JsonSyntaxException(e);
                        }
                    }
                }
                return date;
            }
            case 1: {
                Time time;
                synchronized (this) {
                    if (reader.peekToken() == 9) {
                        reader.skipNull();
                        time = null;
                    } else {
                        try {
                            java.util.Date parsed = ((SimpleDateFormat) this.format).parse(reader.readString());
                            time = new Time(parsed.getTime());
                        } catch (ParseException e) {
                            throw new JsonSyntaxException(e);
                        }
                    }
                }
                return time;
            }
            default: {
                // A null result from the delegate is returned as null rather than wrapped in a
                // Timestamp.
                java.util.Date date = (java.util.Date) ((TypeAdapter) this.format).read(reader);
                if (date != null) {
                    return new Timestamp(date.getTime());
                } else {
                    return null;
                }
            }
        }
    }

    @Override
    public void write(JsonTokenWriter writer, Object value) throws IOException {
        switch (this.type) {
            case 0: {
                Date date = (Date) value;
                synchronized (this) {
                    // A null value is passed on as writeString(null). The date pattern has no time
                    // fields, so any time of day in the value is dropped on output.
                    writer.writeString(date == null ? null : ((SimpleDateFormat) this.format).format(date));
                }
                return;
            }
            case 1: {
                Time time = (Time) value;
                synchronized (this) {
                    writer.writeString(time == null ? null : ((SimpleDateFormat) this.format).format(time));
                }
                return;
            }
            default:
                // Timestamp is a java.util.Date, so the delegate writes it with its own date
                // handling.
                Timestamp timestamp = (Timestamp) value;
                ((TypeAdapter) this.format).write(writer, timestamp);
        }
    }
}
