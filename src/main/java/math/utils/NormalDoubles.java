package math.utils;

public abstract class NormalDoubles {
    public static final int DEFAULT;

    static {
        DEFAULT = 0;
        Math.log(2.0);
    }

    /**
     * True when x is finite and either zero or has no fractional bits.
     */
    public static boolean isExactDouble(double x) {
        // NaN and infinities have exponent 1024, so they return false here.
        if (Math.getExponent(x) <= 1023) {
            if (x != 0.0) {
                if (!(Math.getExponent(x) <= 1023)) {
                    throw new IllegalArgumentException("not a normal value");
                }
                int exponent = Math.getExponent(x);
                long bits = Double.doubleToRawLongBits(x) & 0xfffffffffffffL;
                // subnormals have no implicit leading bit
                long significand = exponent == -1023 ? bits << 1 : bits | 0x10000000000000L;
                // Fractional bits remain when more significand bits sit below the point than the
                // exponent covers. Example: 1.5 has exponent 0 and 51 trailing zeros, 52-51=1 > 0,
                // so false. 4.0 gives 0 > 2, which is not true, so the result is true.
                if (52 - Long.numberOfTrailingZeros(significand) > Math.getExponent(x)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
