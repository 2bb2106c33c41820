package kotlin.random;

import app.config.ConfigHolder;

import util.DialogUtil;

/**
 * A class that implements a random number generator.
 */
public abstract class Random2 {

    public Random2() {
    }

    /**
     * The marker is ignored; both constructors do nothing.
     */
    public Random2(int marker) {
    }

    /**
     * Returns the next random number as an `Int` from this random number generator.
     */
    public abstract int nextInt2();

    /**
     * Returns a random Int number between zero (inclusive) and the specified bound (exclusive).
     */
    public abstract int nextIntBound(int bound);

    /**
     * Returns a random Int number between [from] and [until].
     *
     * @param from lower bound of the range.
     * @param until upper bound of the range.
     * @return random Int number between [from] (inclusive) and [until] (exclusive).
     * @throws IllegalArgumentException if [until] is not greater than [from].
     */
    public int nextIntRange(int from, int until) {
        int offset;
        // An empty or reversed range is rejected first, so a non-positive range below can only
        // come from overflow.
        if (until <= from) {
            String message = DialogUtil.rangeErrorMessage(Integer.valueOf(from), Integer.valueOf(until));
            throw new IllegalArgumentException(message.toString());
        }
        // May overflow; from Integer.MIN_VALUE and until 1 wrap to a negative range, which goes to
        // the loop at the end.
        int range = until - from;
        // MIN_VALUE stands for a span of exactly 2^31, e.g. from MIN_VALUE to 0; it takes the
        // power-of-two path with nextBits(31).
        if (range > 0 || range == Integer.MIN_VALUE) {
            // A power of two equals its own lowest set bit; range 8 draws nextBits(3), giving
            // 0..7.
            if (((-range) & range) == range) {
                offset = nextBits(31 - Integer.numberOfLeadingZeros(range));
            } else {
                while (true) {
                    // Drops the sign bit, giving 0..2^31-1.
                    int bits = nextInt2() >>> 1;
                    offset = bits % range;
                    // The sum overflows to negative when bits falls in the last partial block of
                    // size range; such draws are rejected so that every offset is equally likely.
                    if ((range - 1) + (bits - offset) >= 0) {
                        break;
                    }
                }
            }
            return offset + from;
        }
        // The span does not fit in an int, so full draws are repeated until one lands in [from,
        // until).
        while (true) {
            int value = nextInt2();
            if (from <= value && value < until) {
                return value;
            }
        }
    }

    /**
     * Returns the next random number as a `Long` from this random number generator.
     */
    public abstract long nextLong2();

    /**
     * Returns a random Long number between [from] (inclusive) and [until] (exclusive).
     *
     * @throws IllegalArgumentException if [until] is not greater than [from].
     */
    public long nextLongRange(long from, long until) {
        long offset;
        int bitCount;
        if (until <= from) {
            String message = DialogUtil.rangeErrorMessage(Long.valueOf(from), Long.valueOf(until));
            throw new IllegalArgumentException(message.toString());
        }
        long range = until - from;
        if (range > 0) {
            if (((-range) & range) == range) {
                // A power of two has one set bit, so exactly one of low or high is non-zero.
                int low = (int) range;
                int high = (int) (range >>> 32);
                if (low != 0) {
                    bitCount = 31 - Integer.numberOfLeadingZeros(low);
                    // The mask keeps the 32 bits unsigned; range 2^31 gives low MIN_VALUE and
                    // nextBits(31).
                    offset = nextBits(bitCount) & 4294967295L;
                } else if (high == 1) {
                    // high 1 means range 2^32, so a full 32-bit draw covers it.
                    offset = nextInt2() & 4294967295L;
                } else {
                    // Random high bits above a full 32-bit low word; range 2^40 has high 256,
                    // which draws nextBits(8) shifted left by 32.
                    int highBits = nextBits(31 - Integer.numberOfLeadingZeros(high));
                    offset = ((long) highBits << 32) + (nextInt2() & 4294967295L);
                }
            } else {
                while (true) {
                    long bits = nextLong2() >>> 1;
                    long remainder = bits % range;
                    // Same rejection rule as the int version, to avoid bias from the modulo.
                    if (((bits - remainder) + (range - 1)) >= 0) {
                        offset = remainder;
                        break;
                    }
                }
            }
        } else {
            // The span overflowed a long, so full draws are repeated until one fits.
            while (true) {
                long value = nextLong2();
                if (from <= value && value < until) {
                    return value;
                }
            }
        }
        return from + offset;
    }

    /**
     * Returns a random value holding the given number of low random bits.
     */
    public abstract int nextBits(int bitCount);

    public static final DefaultRandom Default;

    public static final Random2 platform;

    static {
        Default = new DefaultRandom();
        // Assigned after Default; platform is null until this returns, so Default must not be used
        // before then.
        platform = ConfigHolder.holder.defaultPlatformRandom();
    }
}
