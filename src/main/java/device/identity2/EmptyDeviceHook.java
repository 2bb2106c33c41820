/*
 * A DeviceHook implementation that declares no members of its own.
 */
package device.identity2;

public class EmptyDeviceHook implements DeviceHook
{
}
