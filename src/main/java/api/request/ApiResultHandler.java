/*
 * Result callback that only logs, giving the code and data on success and the code and message on
 * failure, each tagged with kind. Nothing is stored.
 */
package api.request;

import android.util.Log;

/**
 * 只记录结果的接口回调，kind 标明来源（9：启动上报 prv logAppStart）。
 */
public final class ApiResultHandler implements ResultCallback {
    public final int kind;

    public ApiResultHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public void onSuccess(int code, Object data) {
        Log.e("####", "接口结果 kind=" + kind + " code=" + code + " data=" + data);
    }

    @Override
    public void onError(int code, String msg) {
        Log.e("####", "接口失败 kind=" + kind + " code=" + code + " msg=" + msg);
    }
}
