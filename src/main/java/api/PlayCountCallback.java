/*
 * Result callback for play-count reports that only logs success or failure, tagging each line with
 * kind so the log shows which page sent the report.
 */
package api;

import android.util.Log;

import api.request.ResultCallback;

/**
 * 播放次数上报（FavoriteApi.upPlayNum）的回调，只记录结果；kind 标明上报的页面。
 */
public class PlayCountCallback implements ResultCallback {
    public final int kind;

    public PlayCountCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onSuccess(int code, Object data) {
        Log.e("####", "upPlayNum 成功 kind=" + kind + " code=" + code);
    }

    @Override
    public void onError(int code, String msg) {
        Log.e("####", "upPlayNum 失败 kind=" + kind + " code=" + code + " msg=" + msg);
    }
}
