package transport;

import java.net.Proxy;

public abstract class ByteSignature {
    // Maps each Proxy.Type ordinal to its case index for switch statements.
    public static final int[] $SwitchMap$java$net$Proxy$Type;

    static {
        // Ordinals that are not assigned here keep 0, which a switch treats as its default branch.
        int[] cases = new int[Proxy.Type.values().length];
        try {
            cases[Proxy.Type.DIRECT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            cases[Proxy.Type.HTTP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$java$net$Proxy$Type = cases;
    }
}
