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
}
