/*
 * Exposes one shared RandomUuidProvider, created when the class loads.
 */
package device.identity2;

public class ProviderHolder {
    public static final CachedValue provider;

    static {
        provider = new RandomUuidProvider();
    }
}
