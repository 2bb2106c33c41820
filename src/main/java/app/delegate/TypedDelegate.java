/*
 * Holds one role object in `delegate`, picked by the constructor, and each method casts it to the
 * type that method needs. As an OkHttp callback, it reads an upload response with fastjson, takes
 * `data.fullurl`, and posts a `DispatchRunnable2` or `ErrorNotifier` to
 * `ImageUploader.mainHandler` for the wrapped `ResultCallback`. As a `ResultCallback` wrapping an
 * `OpinionActivity`, it records the uploaded URL and shows toasts. It also adds fields to a
 * wrapped `JSONObject`, builds an empty `EnumSet` from a wrapped `Type`, and reads an OAID value
 * from a content provider.
 */
package app.delegate;


import app.callback.ErrorNotifier;
import app.callback.ImageUploader;
import app.callback.ResultCallback;












import device.identifier.OaidResult;

import app.device.DeviceChannelUtils;





import app.permission.DispatchRunnable2;
import app.permission.ToastUtil;

import app.ads.bridge.AdCallbackRouter;






import app.display.NetworkRequester;

import flow.FlowState;

import json.JsonBuilder;

import locale.LocaleContextWrapper;

import app.util3.PrefsStore;



import dialog.DialogUtil;

import app.util.ValueHelper;



import com.alibaba.fastjson.JSON;
import common.ConvertState;
import com.google.gson.JsonIOException;
import com.elsavel.drama.ui.OpinionActivity;
import com.qq.e.comm.util.AdError;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.ApplicationExitInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.util.Printer;
import android.util.SparseArray;

public final class TypedDelegate
        implements Callback, ResultCallback {

    public static volatile TypedDelegate instance;
    public static TypedDelegate fallback;

    /**
     * Fixed at construction; the boolean-only constructor sets 6 but, unlike `TypedDelegate(6)`,
     * leaves `delegate` null.
     */
    public final int type;
    /**
     * Cast to a different type per method: `ResultCallback`, `OpinionActivity`, `JSONObject` or
     * `Type`. A mismatched object throws `ClassCastException` everywhere except `putJsonField`,
     * whose catch swallows it.
     */
    public Object delegate;

    /**
     * kind picks the delegate: 6 gives a JSONObject for putJsonField, other kinds none.
     */
    public TypedDelegate(int kind) {
        type = kind;
        switch (kind) {
            case 6:
                delegate = new JSONObject();
                return;
        }
    }

    /**
     * Neither constructor argument is checked against the casts that later methods will apply.
     */
    public TypedDelegate(Object value, int kind) {
        type = kind;
        delegate = value;
    }

    public TypedDelegate(int kind, boolean unused) {
        type = kind;
    }

    public TypedDelegate(boolean unused) {
        type = 6;
    }

    /**
     * These handlers take ad events and drop them with no side effect.
     */
    private final void ignoreVideoInit() {
    }

    private final void ignoreVideoLoaded(int arg) {
    }

    private final void ignoreVideoLoading() {
    }

    private final void ignoreVideoReady() {
    }

    private final void ignoreVideoStart() {
    }

    private final void ignoreVideoStop() {
    }

    private final void ignoreVideoCached() {
    }

    private final void ignoreNoAd(AdError adError) {
    }

    private final void ignoreAdError(AdError adError) {
    }

    private final void ignoreVideoError(AdError adError) {
    }

    private final void ignoreClicked() {
    }

    private final void ignoreClosed() {
    }

    private final void ignoreExposed() {
    }

    private final void ignoreLeftApplication() {
    }

    private final void ignoreRenderError(AdError adError) {
    }

    /**
     * Returns null if the query yields no cursor or anything throws; an open cursor without a
     * "value" column gives a result whose `oaid` is null. The selection args are passed with no
     * selection string.
     */
    public OaidResult fetchOaidInfo(Context context) {
        Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, new String[]{"oaid"}, null);
            if (cursor == null) {
                return null;
            }
            OaidResult result = new OaidResult(0);
            String value = null;
            if (!cursor.isClosed()) {
                // The return value of `moveToFirst` is not checked, so an exception from
                // `getString` on an empty cursor ends in the catch, which returns null.
                cursor.moveToFirst();
                int index = cursor.getColumnIndex("value");
                if (index >= 0) {
                    value = cursor.getString(index);
                }
            }
            result.oaid = value;
            return result;
        } catch (Throwable throwable) {
            Log.e("####", "getOaid failed", throwable);
            return null;
        } finally {
            // Runs on every exit, including the early null return, so the cursor is released.
            ConvertState.closeQuietly(cursor);
        }
    }

    /**
     * Same query as `fetchOaidInfo`, but tags the result with 3, prints the stack trace instead of
     * logging, and closes the cursor directly.
     */
    public OaidResult readOaidCursor(Context context) {
        Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, null, null, new String[]{"oaid"}, null);
            if (cursor == null) {
                return null;
            }
            OaidResult result = new OaidResult(3);
            String value = null;
            if (!cursor.isClosed()) {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex("value");
                if (index >= 0) {
                    value = cursor.getString(index);
                }
            }
            result.oaid = value;
            return result;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public String getName() {
        return "Meizu";
    }

    /**
     * Apart from reading `type` into a local, neither ad callback acts.
     */
    public void onADStatusChanged() {
        int currentType = type;
    }

    public void onADError(AdError adError) {
        int currentType = type;
    }

    public void onRenderSuccess() {

    }

    public void onRenderFail() {

    }

    public void onVideoCached() {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResultCallback callback = (ResultCallback) delegate;
        // The body is read once as a string before the try, so an `IOException` from reading it
        // leaves this method instead of reaching the parse-error path.
        String responseBody = response.body() == null ? "" : response.body().string();
        try {
            // A body such as `{"data":{"fullurl":"u"}}` posts "u". A body of `{}`, or one whose
            // data lacks "fullurl", still takes the success path with a null URL.
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(responseBody);
            com.alibaba.fastjson.JSONObject data = jsonObject == null ? null : jsonObject.getJSONObject("data");
            String fullUrl = data != null ? data.getString("fullurl") : null;
            // The result is posted to `ImageUploader.mainHandler`, so the callback runs on that
            // handler's thread, not on OkHttp's.
            ImageUploader.mainHandler.post(new DispatchRunnable2(2, fullUrl, callback));
        } catch (Exception e) {
            Log.e("####", "上传响应解析失败: " + responseBody, e);
            // Code 1 marks an unparsable response, while `onFailure` posts code 0 for a transport
            // failure.
            ImageUploader.mainHandler.post(new ErrorNotifier(callback, 1));
        }
    }

    @Override
    public void onFailure(Call call, IOException iOException) {
        Log.e("####", "上传失败", iOException);
        Handler handler = ImageUploader.mainHandler;
        ResultCallback callback = (ResultCallback) delegate;
        handler.post(new ErrorNotifier(callback, 0));
    }

    @Override
    public void onError() {
        // Dismisses any shown toast before showing the failure message.
        ToastUtil.dismiss();
        ToastUtil.show("上传失败，请稍后重试");
    }

    @Override
    public void onSuccess(String str) {
        ToastUtil.dismiss();
        // Requires `delegate` to be an `OpinionActivity`. The URL is appended before
        // `updateCountText` is called.
        OpinionActivity activity = (OpinionActivity) delegate;
        activity.imgUrls.add(str);
        activity.updateCountText();
        ToastUtil.show("图片上传成功");
    }

    /**
     * Any failure, such as a null or non-JSONObject `delegate` or a pair that `put` rejects, is
     * swallowed and leaves the object unchanged.
     */
    public void putJsonField(String key, Object value) {
        try {
            ((JSONObject) delegate).put(key, value);
        } catch (Exception e) {
        }
    }

    public Object createEnumSet() {
        // The local `type` shadows the int field. For `EnumSet<TimeUnit>` the first argument is
        // `TimeUnit.class` and an empty set of it is returned.
        Type type = (Type) delegate;
        // A raw `EnumSet`, or an argument that is a type variable or wildcard, is not a Class and
        // ends in `JsonIOException`.
        if (type instanceof ParameterizedType) {
            Type cls = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (cls instanceof Class) {
                return EnumSet.noneOf((Class) cls);
            }
            throw new JsonIOException("Invalid EnumSet type: " + type.toString());
        }
        throw new JsonIOException("Invalid EnumSet type: " + type.toString());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
