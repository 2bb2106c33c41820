package app.drama.listeners;

import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.DramaPlayerActivity;

import api.FavoriteApi;

/**
 * DJX 播放页的延时任务，kind 选择要做的事：
 * 0 隐藏控件；1 解锁广告加载超时；2 打开选集面板；3 放开选集按钮；4/7/8/10 视频布局后重排控件；
 * 5 重新拉取我方详情；6 刷新点赞/收藏按钮；9/11 重排控件并显示控件。
 */
public final class DramaPlayerTask implements Runnable {
    public final DramaPlayerActivity activity;
    public final int kind;

    public DramaPlayerTask(DramaPlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        DramaPlayerActivity a = activity;
        if (a.isFinishing() || a.isDestroyed()) return;
        switch (kind) {
            case 0: {
                // 自动隐藏控件：图标文字全部隐藏，备案号跟随 controlsVisible
                for (Object item : a.getControlViews()) {
                    View view = (View) item;
                    if (view != null) view.setVisibility(View.INVISIBLE);
                }
                a.controlsVisible = false;
                a.updateSubtitleVisibility();
                return;
            }
            case 1: {
                // 20 秒内广告既没展示也没失败：收起加载框，回到解锁卡让用户重试
                a.loadingTimeoutTask = null;
                Log.e("####", "DJX 解锁广告加载超时");
                a.setLoading(false);
                if (!a.unlockSucceeded) a.showUnlockOverlay("广告加载超时，请稍后重试");
                return;
            }
            case 2:
                a.showEpisodePanel();
                return;
            case 3:
                a.actionPending = false;
                return;
            case 5: {
                // 我方详情未拿到时再请求一次
                if (a.ourDramaId > 0L && a.ourDrama.get("id") == null) {
                    JSONObject params = new JSONObject();
                    params.put("id", Long.valueOf(a.ourDramaId));
                    a.ourDetailRequested = true;
                    FavoriteApi.fetchVideoDetail(params, new ApiResponseHandler(a, 4));
                }
                return;
            }
            case 6:
                a.updateActionButtons();
                return;
            case 9:
            case 11:
                a.applyVideoSdkHide();
                a.layoutControls();
                a.showControls(true);
                return;
            default:
                // 4, 7, 8, 10: SDK 视图就绪后隐藏其进度条并按视频尺寸重排控件
                a.applyVideoSdkHide();
                a.layoutControls();
                return;
        }
    }
}
