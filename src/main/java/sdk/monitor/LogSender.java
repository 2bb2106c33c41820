/*
 * Contract for uploading a log body, given as bytes, to a URL and returning a SendResult.
 */
package sdk.monitor;

public interface LogSender {
    SendResult sendLog(String url, byte[] log);
}
