/*
 * An empty public class with no fields, methods or constructors of its own.
 */
package device.identity2;

public class PlaceholderHolder {
}
