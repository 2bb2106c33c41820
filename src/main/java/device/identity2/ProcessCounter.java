/*
 * Holds one mutable static int, shared process-wide and starting at zero.
 */
package device.identity2;

public class ProcessCounter {
    public static int count;
}
