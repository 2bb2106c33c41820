/*
 * Holds the application identifier, decoded once at class initialization.
 */
package device.identity2;

/**
 * 常量
 */
public class Constants {
    public static final String APP_ID = (String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{});
}
