/*
 * Runs a single HTTP or HTTPS request and returns a two-element array: the status code as a string
 * and the response bytes or null. handleRead and handleQuery send a GET, the default method, while
 * handleWrite POSTs a body; handleQuery streams a 200 response to a file instead of memory. URL
 * and start time go into a TimedEvent that is finished once headers arrive, and any exception is
 * reported to the EventReporter singleton with the elapsed time. Streams and the connection are
 * released in the finally block on every path.
 */
package device.identity2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public final class HttpRequester extends PermissionHandler {

    /**
     * Built on the first HTTPS request and then reused by this instance.
     */
    public SSLSocketFactory sslSocketFactory;

    @Override
    public final Object[] handleQuery(String url, String filePath, String accept) {
        return request(url, null, null, accept, filePath, false);
    }

    @Override
    public final Object[] handleWrite(String url, String contentType, String accept, byte[] body) {
        String unused = (String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{});
        return request(url, body, contentType, accept, null, true);
    }

    @Override
    public final Object[] handleRead(String url, String contentType, String accept) {
        return request(url, null, contentType, accept, null, false);
    }

    public final Object[] request(String url, byte[] outputData, String contentType, String accept, String filePath, boolean isPostMethod) {
        EventReporter.TimedEvent timedEvent = new EventReporter.TimedEvent();
        int statusCode = -1;
        HttpURLConnection connection = null;
        DataOutputStream ds = null;
        BufferedInputStream bis = null;
        byte[] responseData = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection instanceof HttpsURLConnection) {
                    if (sslSocketFactory == null) {
                        synchronized (HttpRequester.class) {
                            if (sslSocketFactory == null) {
                                SSLContext sslContext = SSLContext.getInstance((String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{}));
                                // Null arguments make the context use the platform's default key
                                // managers, trust managers and random source.
                                sslContext.init(null, null, null);
                                sslSocketFactory = sslContext.getSocketFactory();
                            }
                        }
                    }
                    SSLSocketFactory sslSocketFactory2 = this.sslSocketFactory;
                    if (sslSocketFactory2 != null) {
                        ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory2);
                    }
                }
            } catch (Exception unused2) {
            }
            // Connecting may take up to 10 seconds, and each read may then wait up to 5 seconds
            // for data.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty((String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{}), (String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{}));
            connection.setRequestProperty((String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{}), (String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{}));
            connection.setRequestProperty((String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{}), (String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{}));
            connection.setRequestProperty((String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{}), (String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{}));
            // A null, empty or whitespace-only content type is not sent; the accept value below
            // follows the same rule.
            if (contentType != null && contentType.trim().length() > 0) {
                connection.setRequestProperty((String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{}), String.format((String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{}), contentType));
            }
            if (accept != null && accept.trim().length() > 0) {
                connection.setRequestProperty((String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{}), accept);
            }
            timedEvent.url = url;
            // Timing starts before the body is written, so the elapsed time includes the upload.
            timedEvent.startTime = System.currentTimeMillis();
            if (isPostMethod) {
                connection.setRequestMethod((String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{}));
                connection.setDoOutput(true);
                ds = new DataOutputStream(connection.getOutputStream());
                ds.write(outputData);
                ds.flush();
            }
            statusCode = connection.getResponseCode();
            timedEvent.finish(connection.getHeaderField((String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{})), statusCode);
            // Only status 200 reads the body; any other status returns that code with null data.
            if (statusCode == 200) {
                bis = new BufferedInputStream(connection.getInputStream());
                OutputStream os;
                // When a file path is given, the body goes to disk and the returned data stays
                // null.
                if (filePath != null) {
                    os = new FileOutputStream(filePath);
                } else {
                    os = new ByteArrayOutputStream();
                }
                byte[] buffer = new byte[256];
                while (true) {
                    int bytesRead = bis.read(buffer);
                    // read returns -1 at end of stream, which ends the loop.
                    if (bytesRead <= 0) {
                        break;
                    }
                    os.write(buffer, 0, bytesRead);
                }
                os.flush();
                if (os instanceof ByteArrayOutputStream) {
                    responseData = ((ByteArrayOutputStream) os).toByteArray();
                }
                os.close();
            }
        } catch (Exception unused5) {
            // Report the failed request; the response body is dropped
            String unused = (String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{});
            String respContent = null;
            if (connection != null) {
                respContent = connection.getHeaderField((String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{}));
            }

            EventReporter reporter;
            synchronized (EventReporter.class) {
                reporter = EventReporter.instance;
            }
            if (reporter != null) {
                // statusCode is still -1 if the failure came before a response, or holds the
                // received code if it came while reading the body.
                reporter.onStart(statusCode, timedEvent.url, respContent, System.currentTimeMillis() - timedEvent.startTime, timedEvent.startTime);
            }
            responseData = null;
        } finally {
            PermissionHandler.closeInputQuietly(bis);
            PermissionHandler.closeOutputQuietly(ds);
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception unused3) {
                    String unused4 = (String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{});
                }
            }
        }

        // The status string is "-1" when no response code was obtained.
        return new Object[]{String.valueOf(statusCode), responseData};
    }
}
