package http;

import java.io.IOException;

/** A reply whose HTTP status is not 200; statusCode carries the status. */
public class HttpStatusException extends IOException {
    public int statusCode;

    public HttpStatusException() {
        super();
    }

    public HttpStatusException(String message) {
        super(message);
    }

    /** The same status code under the name the app-log code uses (e.responseCode in Kotlin). */
    public int getResponseCode() {
        return statusCode;
    }

    public void setResponseCode(int responseCode) {
        statusCode = responseCode;
    }
}
