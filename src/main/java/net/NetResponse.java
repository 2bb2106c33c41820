package net;

/**
 * The outcome of a plain HTTP post (PrefsStore.post/postData): code 0 is success; other codes tell
 * what failed (201 nothing to send, 202 body not prepared, 203 empty reply, 204 reply not JSON,
 * 206 HTTP status not 200); error holds the exception of a failed send.
 */
public class NetResponse {
    public int code;
    public int retry;
    public byte flag;
    public Throwable error;

    public NetResponse() {
    }

    public NetResponse(int code, int retry) {
        this.code = code;
        this.retry = retry;
    }

    public NetResponse(int code, int retry, byte flag) {
        this(code, retry);
        this.flag = flag;
    }

    public NetResponse(Throwable error) {
        this(207, 1);
        this.error = error;
    }
}
