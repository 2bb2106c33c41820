/*
 * Reports a failed request to a ResultCallback on the main thread. Each errorType, 0 for
 * transport, 1 for parse and any other for an empty response, yields code -1 with the same
 * network-error message.
 */
package api.request;

/**
 * 错误结果回调：在主线程通知 ResultCallback.onError。
 */
public final class ErrorCallbackTask implements Runnable {
    public final ResultCallback callback;

    public final int errorType;

    public ErrorCallbackTask(ResultCallback callback, int errorType) {
        this.errorType = errorType;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (errorType) {
            case 0:
                callback.onError(-1, "网络错误");
                return;
            case 1:
                callback.onError(-1, "网络错误");
                return;
            default:
                callback.onError(-1, "网络错误");
                return;
        }
    }
}
