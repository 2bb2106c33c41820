/*
 * When run, throw null raises a NullPointerException, which is caught and its stack trace printed.
 */
package device.identity2;

class PrintStackRunnable implements Runnable {
    @Override
    public final void run() {
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
