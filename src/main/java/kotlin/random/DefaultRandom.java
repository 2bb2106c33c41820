/*
 * A Random2 that keeps no state of its own and forwards every call to the shared Random2.platform
 * generator. All instances therefore draw from one sequence.
 */
package kotlin.random;

import java.io.Serializable;

/**
 * Delegates every call to Random2.platform.
 */
public final class DefaultRandom extends Random2 implements Serializable {

    public DefaultRandom() {
        super(0);
    }

    @Override
    public int nextBits(int bitCount) {
        return Random2.platform.nextBits(bitCount);
    }

    @Override
    public int nextInt2() {
        return Random2.platform.nextInt2();
    }

    @Override
    public int nextIntBound(int bound) {
        return Random2.platform.nextIntBound(bound);
    }

    @Override
    public int nextIntRange(int from, int until) {
        // Range validation, and the IllegalArgumentException for an empty range, come from
        // platform's implementation.
        return Random2.platform.nextIntRange(from, until);
    }

    @Override
    public long nextLong2() {
        return Random2.platform.nextLong2();
    }

    @Override
    public long nextLongRange(long from, long until) {
        return Random2.platform.nextLongRange(from, until);
    }
}
