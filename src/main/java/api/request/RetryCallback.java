/*
 * Resends a request once a signature refresh succeeds, using the parameters captured at
 * construction, and forwards refresh errors to the original callback.
 */
package api.request;

import com.alibaba.fastjson.JSONObject;

public final class RetryCallback implements ResultCallback {

    public final ResultCallback callback;
    public final String controller;
    public final boolean showLoading;
    public final String api;
    public final JSONObject params;

    public RetryCallback(String controller, String api, JSONObject params, boolean showLoading, ResultCallback callback) {
        this.controller = controller;
        this.api = api;
        this.params = params;
        this.showLoading = showLoading;
        this.callback = callback;
    }

    @Override
    public void onError(int code, String msg) {
        if (callback != null) callback.onError(code, msg);
    }

    @Override
    public void onSuccess(int code, Object data) {
        // The refresh result is ignored. The call goes through send directly, so no second
        // freshness check runs and the original callback gets the real response.
        ApiClient.send("/api/advertising/interfaceProcessor", controller, api, params, showLoading, false, callback);
    }
}
