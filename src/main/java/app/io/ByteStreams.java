/*
 * Reads a whole InputStream into one byte array. It fills a queue of growing buffers, then joins
 * them into an array sized to the bytes actually read.
 */
package app.io;

import app.numbers.IntCasts;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Arrays;

public abstract class ByteStreams {
    static {
        new ByteStreamsSupport();
    }

    /**
     * Needs at least bufSize bytes across the queued buffers; e.g. buffers of 128 and 512 with
     * bufSize 300 copy all 128 bytes of the first, then 172 from the second.
     */
    public static byte[] concatBuffers(ArrayDeque deque, int bufSize) {
        if (deque.isEmpty()) {
            return new byte[0];
        }
        byte[] first = (byte[]) deque.remove();
        if (first.length == bufSize) {
            return first;
        }
        int missingBytes = bufSize - first.length;
        byte[] result = Arrays.copyOf(first, bufSize);
        while (missingBytes > 0) {
            byte[] next = (byte[]) deque.remove();
            int bytesToCopy = Math.min(missingBytes, next.length);
            System.arraycopy(next, 0, result, bufSize - missingBytes, bytesToCopy);
            missingBytes -= bytesToCopy;
        }
        return result;
    }

    public static byte[] readAllBytes(InputStream input) throws IOException {
        // Throws NullPointerException at once for a null stream.
        input.getClass();
        ArrayDeque bufs = new ArrayDeque(20);
        // highestOneBit(0) is 0, so the first buffer is 128 bytes; later ones grow to 512, 2048,
        // 8192, 16384 and so on.
        int bufSize = Math.min(8192, Math.max(128, Integer.highestOneBit(0) * 2));
        int totalRead = 0;
        // Total size is capped at Integer.MAX_VALUE - 8.
        while (totalRead < 2147483639) {
            int remainingLimit = Math.min(bufSize, 2147483639 - totalRead);
            byte[] buf = new byte[remainingLimit];
            bufs.add(buf);
            int read = 0;
            while (read < remainingLimit) {
                int count = input.read(buf, read, remainingLimit - read);
                if (count == -1) {
                    return concatBuffers(bufs, totalRead);
                }
                read += count;
                totalRead += count;
            }
            bufSize = IntCasts.saturatedCast((long) bufSize * (bufSize < 4096 ? 4 : 2));
        }
        // At the cap, one extra read tells an input of exactly the limit apart from a larger one.
        if (input.read() == -1) {
            return concatBuffers(bufs, 2147483639);
        }
        throw new OutOfMemoryError("input is too large to fit in a byte array");
    }
}
