package kotlin.random;

import java.util.Random;

/**
 * A Random2 that delegates to a java.util.Random instance.
 */
public abstract class AbstractRandom extends Random2 {

    /**
     * The java.util.Random instance that calls are delegated to.
     */
    public abstract Random getImpl();

    public AbstractRandom() {
        super(0);
    }

    @Override
    public int nextBits(int bitCount) {
        // Keeps the top bitCount bits of a 32-bit draw; bitCount 4 shifts right by 28 and gives
        // 0..15. The mask is all ones for bitCount > 0 and zero for 0, so nextBits(0) returns 0.
        return getImpl().nextInt() >>> (32 - bitCount) & (-bitCount >> 31);
    }

    @Override
    public int nextInt2() {
        return getImpl().nextInt();
    }

    @Override
    public int nextIntBound(int bound) {
        return getImpl().nextInt(bound);
    }

    @Override
    public long nextLong2() {
        return getImpl().nextLong();
    }
}
