/*
 * Runs a command by starting a process whose program comes from configValue, writing the command
 * and a newline to its stdin, and collecting its stdout as text. runShell returns the output that
 * readStream gathered. It returns null when a failure happens before the output is read.
 */
package device.identity2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

public class ShellUtils {
    /**
     * Resolved once in the static initializer and passed as the program to Runtime.exec.
     */
    public static final String configValue;

    static {
        String message = (String) IdentityTracker.getConfigValue(16777217, 0, 0L, "", new byte[]{});
        configValue = (String) IdentityTracker.getConfigValue(16777217, 0, 0L, "", new byte[]{});
    }

    public static String readStream(BufferedInputStream inputStream) {
        // A read of 0 bytes appends nothing and loops again. Only end of stream or an exception
        // ends the loop, and text already gathered is kept either way.
        byte[] buffer = new byte[4096];
        StringBuilder output = new StringBuilder();

        try {
            while (true) {
                int readBytes = inputStream.read(buffer);
                if (readBytes > 0) {
                    output.append(new String(buffer, 0, readBytes));
                }

                // the output ends when the stream does
                if (readBytes < 0) {
                    break;
                }
            }
        } catch (Exception exception) {
            String message = (String) IdentityTracker.getConfigValue(16777217, 0, 0L, "", new byte[]{});
        }

        return output.toString();
    }

    public static String runShell(String command) {
        Process process = null;
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        String cmdResult = null;

        try {
            process = Runtime.getRuntime().exec(configValue);
            outputStream = new BufferedOutputStream(process.getOutputStream());
            inputStream = new BufferedInputStream(process.getInputStream());
            outputStream.write(command.getBytes());
            outputStream.write(10);
            outputStream.flush();
            // Closing stdin signals end of input, so a process that reads its stdin to the end can
            // exit and let its stdout reach end of stream. Without this, readStream could block.
            outputStream.close();
            cmdResult = readStream(inputStream);
            // waitFor runs only after the output has been drained, so a process that fills its
            // output pipe cannot stall it.
            process.waitFor();
        } catch (Exception exception) {
            String message = (String) IdentityTracker.getConfigValue(16777217, 0, 0L, "", new byte[]{});
        } finally {
            // On every path the streams are closed and the process is destroyed, and any
            // IOException from a second close is caught.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    String message = (String) IdentityTracker.getConfigValue(16777217, 0, 0L, "", new byte[]{});
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    String message = (String) IdentityTracker.getConfigValue(16777217, 0, 0L, "", new byte[]{});
                }
            }

            if (process != null) {
                process.destroy();
            }
        }

        return cmdResult;
    }
}
