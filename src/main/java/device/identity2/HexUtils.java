/*
 * Converts a byte array to a lowercase hexadecimal string of two characters per byte, high nibble
 * first, and throws NullPointerException on null input.
 */
package device.identity2;

public class HexUtils {
    public static final char[] HEX_CHARS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException("bytes is null");
        } else {
            int length = bytes.length;
            if (length <= bytes.length) {
                char[] chars = new char[length * 2];
                int pos = 0;

                for(int index = 0; index < length; index++) {
                    // Masking with 255 maps the signed byte into 0..255. For example, byte -1
                    // becomes 255 and yields "ff" instead of a negative index.
                    int value = bytes[index] & 255;
                    char[] hex = HEX_CHARS;
                    chars[pos++] = hex[value >> 4];
                    chars[pos++] = hex[value & 15];
                }

                return new String(chars, 0, length * 2);
            } else {
                throw new IndexOutOfBoundsException();
            }
        }
    }
}
