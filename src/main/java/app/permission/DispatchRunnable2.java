/*
 * Runs one UI or callback action chosen by kind, taking two untyped arguments that each branch
 * casts to the types it expects. A kind paired with the wrong argument types fails with
 * ClassCastException only when run() executes. The branches cover a location permission request
 * held back until it may proceed, a run-once guard, a path result callback, camera provider setup,
 * watermark placement, QR image loading, showing a view while a dialog is open, and binding three
 * HomeFragment lists. A kind outside 0 to 9 does nothing.
 */
package app.permission;

import app.callback.ResultCallback;

import app.callback3.HomeCallback;
import app.callback3.HomeVideoEventListener;

import app.drama.listeners.QrCodeLoadListener;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.CameraActivity;
import com.elsavel.drama.ui.DramaPlayerActivity;
import com.elsavel.drama.ui.InviteQRCodeActivity;
import com.elsavel.drama.ui.WithdrawalActivity;
import com.elsavel.drama.ui.adapter.ChaseAdapter;
import com.elsavel.drama.ui.adapter.DramaGroupAdapter;
import com.elsavel.drama.ui.frag.HomeFragment;

import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * 通用 Runnable：按 kind 分派执行，携带两个参数。
 */
public final class DispatchRunnable2 implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public DispatchRunnable2(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object first = this.first;
        Object second = this.second;

        // Every branch returns, so there is no fall-through.
        switch (kind) {
            case 0:
                Fragment resumeTarget = (HomeFragment) first;
                String[] permissions = (String[]) second;

                // The fragment may have detached while this task waited, and requesting
                // permissions from a detached fragment throws, so the request is skipped.
                if (resumeTarget.isAdded() && resumeTarget.getActivity() != null) {
                    Log.e("@@@", "权限申请：队列放行 permission=android.permission.ACCESS_FINE_LOCATION requestCode=4001");
                    resumeTarget.requestPermissions(permissions, 4001);
                } else {
                    Log.e("@@@", "权限申请：排队任务 fragment 已分离，跳过 requestCode=4001");
                }
                return;

            case 1:
                // The one-element array is shared state: every runnable built with the same array
                // runs the action at most once between them, and a null action still sets the
                // flag.
                boolean[] fired = (boolean[]) first;

                Runnable action = (Runnable) second;
                // 单次执行保护：仅首次生效
                if (!fired[0]) {
                    fired[0] = true;
                    if (action != null)
                        action.run();

                }
                return;

            case 2:
                String callbackPath = (String) first;

                ResultCallback callback = (ResultCallback) second;

                // A null or empty path is reported as onError; the callback itself must be
                // non-null.
                if (callbackPath != null && !callbackPath.isEmpty()) {
                    callback.onSuccess(callbackPath);
                } else {
                    callback.onError();
                }
                return;

            case 3:
                CameraActivity initTarget = (CameraActivity) first;

                Future initPending = (Future) second;

                int cameraRequestCode = CameraActivity.requestCode;

                try {
                    // get() blocks until the provider future completes; an execution failure or
                    // interruption shows a toast and finishes the activity.
                    initTarget.cameraProvider = (ProcessCameraProvider) initPending.get();
                    initTarget.previewView.post(new DispatchRunnable(initTarget, 1));
                } catch (Exception exception2) {
                    Log.e("####", "相机初始化失败", exception2);
                    ToastUtil.showToast("相机初始化失败");
                    initTarget.finish();
                }
                return;

            case 4:
                DramaPlayerActivity resizeTarget = (DramaPlayerActivity) first;

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) second;

                int height = resizeTarget.watermarkText.getHeight();
                // A height of zero means the text has not been laid out yet, so the params are
                // left unchanged.
                if (height <= 0)
                    return;

                int top = resizeTarget.dpToPx(80);
                // Centres the text within a 21dp band that starts 80dp down; at density 3 with
                // height 30px this gives (63 - 30) / 2 + 240 = 256px, and the result never goes
                // below 0.
                params.topMargin = Math.max(0, (resizeTarget.dpToPx(21) - height) / 2 + top);
                resizeTarget.watermarkText.setLayoutParams(params);
                return;

            case 5:
                QrCodeLoadListener drawTarget = (QrCodeLoadListener) first;

                String codeUrl = (String) second;
                // Skips loading into an activity that is finishing or already destroyed.
                if (!drawTarget.activity.isFinishing() && !drawTarget.activity.isDestroyed()) {
                    InviteQRCodeActivity.loadQrImage(drawTarget.activity, codeUrl);
                }
                return;

            case 6:
                Dialog dialog = (Dialog) first;

                TextView remaining = (TextView) second;
                int withdrawalCode = WithdrawalActivity.DEFAULT_VALUE;
                // The view becomes visible only if the dialog is still open when this runs.
                if (dialog.isShowing()) {
                    remaining.setVisibility(View.VISIBLE);

                }
                return;

            case 7:
                HomeCallback historyCallback = (HomeCallback) first;

                ArrayList<JSONObject> groupItems = (ArrayList<JSONObject>) second;

                HomeFragment module = historyCallback.fragment;

                for (JSONObject item : groupItems) {
                    String date = item.getString("date");
                    // Fills "mounth" from the second dash-separated part of date, so "x-07-y"
                    // gives "07"; an existing "mounth" value or a date without a dash is left
                    // alone.
                    if (!item.containsKey("mounth") && date != null && date.contains("-")) {
                        String[] parts = date.split("-");
                        if (parts.length > 1)
                            item.put("mounth", parts[1]);

                    }
                }

                module.groupList.setLayoutManager(new LinearLayoutManager(module.getContext()));
                module.groupList.setAdapter(new DramaGroupAdapter(groupItems, module.ossBaseUrl, new HomeVideoEventListener(module), new HomeVideoEventListener(module)));
                return;

            case 8:
                HomeCallback videoCallback = (HomeCallback) first;

                ArrayList<JSONObject> pageItems = (ArrayList<JSONObject>) second;

                HomeFragment manager = videoCallback.fragment;

                JSONArray mergedList = manager.videoList;

                // Page 1 replaces the whole list and makes the first item current; an empty page 1
                // only ends the load. Later pages append, and an empty later page leaves the list
                // unchanged.
                if (manager.pageNo == 1) {
                    mergedList.clear();
                    mergedList.addAll(pageItems);
                    if (mergedList.isEmpty()) {
                        manager.recommendLoading = false;
                        return;
                    }
                    // currentVideo and currentDetail point to the same first object.
                    manager.currentVideo = mergedList.getJSONObject(0);
                    manager.currentDetail = mergedList.getJSONObject(0);
                } else if (!pageItems.isEmpty()) {
                    mergedList.addAll(pageItems);
                }
                // Once pageNo reaches lockMode, the first item is appended again at the end, so
                // with lockMode 2 every page from the second onward adds one copy of it.
                if (manager.pageNo >= manager.lockMode)
                    mergedList.add(mergedList.getJSONObject(0));

                // pageNo is not advanced when page 1 comes back empty, because that path returns
                // above.
                manager.pageNo++;
                manager.videoPager.setVideoList(mergedList.toJSONString());
                // Swiping is enabled only when the first item's is_lock equals 1; a missing key
                // reads as 0.
                boolean swipeEnabled = mergedList.getJSONObject(0).getIntValue("is_lock") == 1;
                manager.videoPager.setSwipeEnabled(swipeEnabled);
                manager.refreshUnlockInfo();
                manager.recommendLoading = false;
                return;

            case 9:
                HomeCallback recordCallback = (HomeCallback) first;

                ArrayList<JSONObject> recordItems = (ArrayList<JSONObject>) second;

                HomeFragment recordFragment = recordCallback.fragment;

                // Records are shown in a three-column grid.
                recordFragment.recordList.setLayoutManager(new GridLayoutManager(recordFragment.getContext(), 3));
                recordFragment.recordList.setAdapter(new ChaseAdapter(recordItems, recordFragment.ossBaseUrl, new HomeVideoEventListener(recordFragment)));
                return;

        }
    }
}
