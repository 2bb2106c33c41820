/*
 * Receives request outcomes; the three-argument onError drops extraData and calls the two-argument
 * form.
 */
package api.request;

public interface ResultCallback {
    // 请求错误回调
    default void onError(int code, String msg, Object extraData) {
        onError(code, msg);
    }

    void onError(int code, String msg);

    // 请求成功回调
    void onSuccess(int code, Object data);
}
