/*
 * Read-only view of three device identifier strings.
 */
package device.identity2;

public interface DeviceIdResult {
    String getOaid();
    String getVaid();
    String getAaid();
}
