/*
 * Checks once, at class initialisation, whether java.sql.Date can be loaded, and publishes the SQL
 * date helpers only if it can. When it cannot, sqlAvailable is false and every other field is
 * null, so callers must check the flag before using them.
 */
package json.sqltypes;

import bind.AdapterFactory;

import java.sql.Date;
import java.sql.Timestamp;

public abstract class SqlTypeAdapters {
    public static final boolean sqlAvailable;
    public static SqlDateType dateType;
    public static SqlDateType timestampType;
    public static AdapterFactory DATE;
    public static AdapterFactory TIME;
    public static AdapterFactory TIMESTAMP;

    static {
        boolean available = false;

        try {
            Class.forName("java.sql.Date");
            available = true;
        } catch (ClassNotFoundException ignored) {
        }

        sqlAvailable = available;
        // SqlTypeAdapter's factories are read only in this branch, so that class is initialised
        // only when the check succeeds.
        if (available) {
            dateType = new SqlDateType(Date.class, 0);
            timestampType = new SqlDateType(Timestamp.class, 1);
            DATE = SqlTypeAdapter.dateFactory;
            TIME = SqlTypeAdapter.timeFactory;
            TIMESTAMP = SqlTypeAdapter.timestampFactory;
        } else {
            dateType = null;
            timestampType = null;
            DATE = null;
            TIME = null;
            TIMESTAMP = null;
        }
    }
}
