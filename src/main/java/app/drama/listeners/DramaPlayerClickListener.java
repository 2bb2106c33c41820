/*
 * Dispatches the player screen's button clicks by a mode chosen at construction, reading and
 * changing the DramaPlayerActivity's public state directly. The like and favourite toggles update
 * local state first and refresh the buttons, then send a request. That request goes to the app's
 * own API when the current episode and drama have ids, and otherwise to CSJDJModule keyed by the
 * DJX drama id. Other modes open plot details, post delayed tasks on the activity handler, confirm
 * or retry an ad unlock, close the screen, or build the playback speed dialog.
 */
package app.drama.listeners;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo;
import com.bytedance.sdk.djx.model.DJXDramaUnlockMethod;
import com.bytedance.sdk.djx.model.DJXUnlockModeType;
import com.elsavel.drama.R;
import com.elsavel.drama.modules.drama.CSJDJModule;
import com.elsavel.drama.ui.CSJPlotDetailsActivity;
import com.elsavel.drama.ui.DramaPlayerActivity;

import java.util.ArrayList;

import api.request.ApiClient;
import app.permission.PopupDialog;
import app.permission.ToastUtil;
import api.FavoriteApi;

public final class DramaPlayerClickListener implements View.OnClickListener {
    public final int mode;
    public final DramaPlayerActivity activity;

    public DramaPlayerClickListener(DramaPlayerActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch(mode) {
            case 0:
                // Mode 0 toggles the like on the current episode. The server-backed path needs the
                // episode id and the drama id; without them the DJX path below is used.
                JSONObject playdl = activity.findCurrentEpisode();
                if (playdl != null && activity.ourDrama.get("id") != null && playdl.get("id") != null) {
                    // Only love_status 1 counts as liked, and the toggle writes 1 or 2. With
                    // love_status 1 and give 5 the episode becomes love_status 2 and give 4; from
                    // 2 with give 0 it becomes 1 and 1.
                    int current = playdl.getIntValue("love_status") == 1 ? 1 : 0;
                    playdl.put("love_status", current == 0 ? 1 : 2);
                    int give = Math.max(0, playdl.getIntValue("give") + (current != 0 ? -1 : 1));
                    playdl.put("give", give);
                    ArrayList episodes = activity.episodeList;
                    for(int i = 0; i < episodes.size(); ++i) {
                        // Ids are compared as strings, so a number and its string form match; only
                        // the first match is replaced before the loop stops.
                        if (String.valueOf(((JSONObject) episodes.get(i)).get("id")).equals(String.valueOf(playdl.get("id")))) {
                            episodes.set(i, playdl);
                            break;
                        }
                    }
                    JSONObject params = new JSONObject();
                    params.put("vid", activity.ourDrama.get("id"));
                    params.put("mid", playdl.get("id"));
                    FavoriteApi.toggleLike(params, null);
                    activity.updateActionButtons();
                } else {
                    long oldCsjId = activity.getDjxDramaId();
                    // Without a positive DJX id nothing is toggled and a loading toast is shown
                    // instead.
                    if (oldCsjId <= 0L) {
                        ToastUtil.show("剧集信息加载中，请稍后再试");
                        break;
                    }
                    // The stored like state only applies when it was recorded for the current
                    // episode index; after a switch to another episode it reads as not liked.
                    boolean curLike = activity.likeState != null && activity.likedIndex == activity.currentIndex ? activity.likeState : false;
                    boolean isLike = !curLike;
                    long oldCount = activity.giveCount;
                    activity.likeState = isLike;
                    activity.likedIndex = activity.currentIndex;
                    // A negative giveCount is left as is; otherwise it moves by one and never
                    // drops below 0.
                    if(activity.giveCount >= 0L) {
                        activity.giveCount = Math.max(0L, activity.giveCount + (curLike ? -1L : 1L));
                    }
                    activity.updateActionButtons();
                    // The callback receives the like state and count from before the toggle.
                    CSJDJModule.likeEpisode(oldCsjId, activity.currentIndex, isLike, new ModuleInvokeCallback(activity, curLike, oldCount));
                }
                break;
            case 1:
                // Mode 1 toggles following the drama.
                JSONObject playdl_1 = activity.findCurrentEpisode();
                if (playdl_1 != null && activity.ourDrama.get("id") != null && playdl_1.get("id") != null) {
                    // A non-negative followStatus cached on the activity takes priority over the
                    // episode's field. Status 1 becomes 2 and every other value becomes 1.
                    int newFollowStatus = activity.followStatus >= 0 ? activity.followStatus : playdl_1.getIntValue("follow_status");
                    newFollowStatus = newFollowStatus == 1 ? 2 : 1;
                    activity.followStatus = newFollowStatus;
                    ArrayList<JSONObject> episodes = activity.episodeList;
                    // Follow status applies to the whole drama, so every episode in the list gets
                    // the new value.
                    for(JSONObject video : episodes) {
                        video.put("follow_status", newFollowStatus);
                    }
                    JSONObject params = new JSONObject();
                    params.put("vid", activity.ourDrama.get("id"));
                    params.put("mid", playdl_1.get("id"));
                    FavoriteApi.collect(params, null);
                    activity.updateActionButtons();
                } else {
                    // Either id is enough: the own-backend record calls need ourDramaId and the
                    // module call needs the DJX id.
                    long oldCsjId_1 = activity.ourDramaId > 0L ? activity.ourDramaId : 0L;
                    long csjId = activity.getDjxDramaId();
                    if (oldCsjId_1 <= 0L && csjId <= 0L) {
                        ToastUtil.show("剧集信息加载中，请稍后再试");
                        break;
                    }
                    // The drama counts as favoured if either flag is true; both flags and
                    // djxDrama's isFavor are set to the inverse before any request is sent.
                    boolean currentFavor = (activity.ourFollowed != null && activity.ourFollowed) || (activity.favorite != null && activity.favorite);
                    boolean newFavor = !currentFavor;
                    activity.ourFollowed = newFavor;
                    activity.favorite = newFavor;
                    activity.djxDrama.put("isFavor", newFavor);
                    activity.updateActionButtons();
                    if (oldCsjId_1 > 0L) {
                        // If the drama was not favoured before, a record is added with mid 0; if
                        // it was, the record is deleted by the id as a string.
                        if (!currentFavor) {
                            JSONObject reserve = new JSONObject();
                            reserve.put("vid", oldCsjId_1);
                            reserve.put("mid", 0);
                            ApiClient.sendAfterSignatureCheck("prv", "videorecordAdd", reserve, false, null);
                        } else {
                            JSONObject reserve_1 = new JSONObject();
                            reserve_1.put("ids", String.valueOf(oldCsjId_1));
                            ApiClient.sendAfterSignatureCheck("prv", "videorecordDel", reserve_1, false, null);
                        }
                    }
                    if (csjId > 0L) {
                        // The callback receives the favour state from before the toggle.
                        CSJDJModule.favorDrama(csjId, newFavor, new FavorDramaCallback(activity, currentFavor));
                    }
                }
                break;
            case 2:
                activity.getClass();
                // Mode 2 copies djxDrama. ourDrama overrides total, title and icpName only when it
                // holds a positive sum or a non-empty string, and the current index, free episode
                // setting and positive own drama id are added.
                JSONObject dramaObj = new JSONObject();
                dramaObj.putAll(activity.djxDrama);
                if (activity.ourDrama != null) {
                    int total = activity.ourDrama.getIntValue("sum");
                    if (total > 0) dramaObj.put("total", total);
                    String dramaname = activity.ourDrama.getString("name");
                    if (!TextUtils.isEmpty(dramaname)) {
                        dramaObj.put("title", dramaname);
                    }
                    String icpName = activity.ourDrama.getString("icp_name");
                    if (!TextUtils.isEmpty(icpName)) {
                        dramaObj.put("icpName", icpName);
                    }
                }
                dramaObj.put("index", activity.currentIndex);
                dramaObj.put("freeSet", activity.freeEpisodes);
                if (activity.ourDramaId > 0L) {
                    dramaObj.put("ourDramaId", activity.ourDramaId);
                }
                Intent intent = new Intent(activity, CSJPlotDetailsActivity.class);
                // The object travels as a JSON string, and freeEpisodes also as a separate extra.
                intent.putExtra("DramaObj", dramaObj.toJSONString());
                intent.putExtra("freeEpisodes", activity.freeEpisodes);
                activity.startActivity(intent);
                break;
            case 3:
                // actionPending blocks repeat taps; it is set here and this listener never clears
                // it.
                if (activity.dramaWidget == null || activity.actionPending) {
                    break;
                }
                activity.actionPending = true;
                // Task 2 runs on the next handler turn and task 3 runs 1500 ms later.
                activity.handler.post(new DramaPlayerTask(activity, 2));
                activity.handler.postDelayed(new DramaPlayerTask(activity, 3), 1500L);
                break;
            case 4:
                // Mode 4 closes the unlock overlay and steps back one episode.
                activity.dismissOverlays();
                activity.unlockOverlay.setVisibility(View.GONE);
                int prevIndex = activity.currentIndex;
                // Only indexes above 1 step back. Index 5 posts a jump to 4 after 250 ms, while
                // index 1 only closes the overlay.
                if (prevIndex > 1 && activity.dramaWidget != null) {
                    activity.handler.postDelayed(new DramaIndexTask(activity, prevIndex - 1, 0), 250L);
                }
                break;
            case 5:
                // Mode 5 is the unlock button. Taps are ignored while the countdown runs, when
                // unlockStatus is 0, or when no unlock callback is pending.
                if (activity.unlockCountdownSeconds > 0) {
                    break;
                }
                int currentStatus = activity.unlockStatus;
                if (currentStatus == 0 || activity.unlockCallback == null) {
                    break;
                }
                // In status 2 a tap restarts the ad: the running ad and countdown are cancelled
                // and the layer is hidden before startUnlockAd.
                if (currentStatus == 2) {
                    activity.unlockSucceeded = false;
                    activity.cancelUnlockAd();
                    activity.cancelCountdown();
                    activity.showUnlockLayer(false);
                    activity.startUnlockAd();
                } else {
                    // Any other status moves to 2, resets the unlock flags and countdown, and
                    // confirms the unlock for the stored drama and episode with the ad method, so
                    // a later tap takes the restart branch above.
                    activity.unlockStatus = 2;
                    activity.unlockCheckDone = false;
                    activity.wasPausedForAd = false;
                    activity.unlockSucceeded = false;
                    activity.cancelCountdown();
                    activity.showUnlockLayer(false);
                    if (activity.unlockCallback != null) {
                        activity.unlockCallback.onConfirm(new DJXDramaUnlockInfo(activity.unlockDramaId, activity.unlockEpisodeNum, DJXDramaUnlockMethod.METHOD_AD, false, "", false, DJXUnlockModeType.UNLOCKTYPE_DEFAULT));
                    }
                }
                break;
            case 6:
                activity.finish();
                break;
            default:
                // The default mode builds the playback speed dialog and keeps it in speedDialog.
                PopupDialog popup = new PopupDialog(activity);
                activity.speedDialog = popup;
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                // Landscape needs both the configured orientation and a screen wider than tall; in
                // that case the dialog gets half the width.
                boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && dm.widthPixels > dm.heightPixels;
                popup.widthRatio = isLandscape ? 0.5f : 1.0f;
                View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_speed, null);
                WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
                // The bottom system inset is added to the bottom padding; it is 0 when no insets
                // are available.
                int bottomInset = insets != null ? insets.getSystemWindowInsetBottom() : 0;
                contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), contentView.getPaddingBottom() + bottomInset);
                // Portrait rows use 56 px. Landscape starts at 48 but is recalculated below.
                int rowHPx = isLandscape ? 48 : 56;
                if (isLandscape) {
                    // 横屏时按可用高度均分六行倍速选项
                    int minListHeight = activity.dp(150);
                    // Available height is the screen height minus dp(104) and the inset, at least
                    // dp(150), split over six rows of at least dp(32). With a 1080 px screen, no
                    // inset and dp(104) at 312 px, each row gets 768 / 6 = 128 px.
                    int availableHeight = dm.heightPixels - activity.dp(104) - bottomInset;
                    int listHeight = Math.max(minListHeight, availableHeight);
                    int rowH = listHeight / 6;
                    int minRowH = activity.dp(32);
                    rowH = Math.max(minRowH, rowH);
                    rowHPx = rowH;
                }
                int listHeightTotal = rowHPx * 6;
                if (isLandscape) {
                    int headerHeight = activity.dp(78);
                    int contentHeight = headerHeight + listHeightTotal;
                    int dialogHeight = contentHeight + bottomInset;
                    // Landscape dialog height is the dp(78) header plus six rows plus the inset,
                    // capped at the screen height; portrait leaves heightPx unset.
                    dialogHeight = Math.min(dm.heightPixels, dialogHeight);
                    popup.heightPx = dialogHeight;
                }
                popup.setContentView(contentView);

                View closeButton = contentView.findViewById(R.id.btn_close);
                closeButton.setOnClickListener(new DialogDismissListener(popup, 0));
                LinearLayout ll = (LinearLayout)contentView.findViewById(R.id.ll_rates);
                // Six rates, fastest first; the loop count of 6 must match this array's length.
                float[] rates = new float[]{3.0F, 2.0F, 1.5F, 1.25F, 1.0F, 0.75F};
                for(int i = 0; i < 6; i++) {
                    float r = rates[i];
                    LinearLayout item = new LinearLayout(activity);
                    // Horizontal row with vertically centred content.
                    item.setOrientation(0);
                    item.setGravity(16);
                    item.setMinimumHeight(rowHPx);
                    item.setPadding(activity.dp(20), isLandscape ? activity.dp(2) : activity.dp(6), activity.dp(20),
                            isLandscape ? activity.dp(2) : activity.dp(6));
                    TextView tvRate = new TextView(activity);
                    // Whole rates drop the decimal, so 3.0 shows as 3X and 1.25 as 1.25X.
                    String rateText = r == (float)((int)r) ? String.valueOf((int)r) : String.valueOf(r);
                    tvRate.setText(rateText + "X");
                    tvRate.setTextSize(15.0F);
                    LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(-2, -2);
                    item.addView(tvRate, tvParams);
                    TextView tvCheck = new TextView(activity);
                    tvCheck.setText("✓");
                    tvCheck.setTextColor(Color.rgb(255, 100, 0));
                    tvCheck.setTextSize(18.0F);
                    // A float tolerance finds the current speed's row, which gets orange text and
                    // a visible check. Other rows keep the check INVISIBLE rather than GONE, so it
                    // still takes up space.
                    boolean selected = Math.abs(r - activity.playbackSpeed) < 0.001F;
                    if (selected) {
                        tvRate.setTextColor(Color.rgb(255, 100, 0));
                        tvCheck.setVisibility(View.VISIBLE);
                    } else {
                        tvRate.setTextColor(Color.BLACK);
                        tvCheck.setVisibility(View.INVISIBLE);
                    }
                    LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(-2, -2);
                    checkParams.leftMargin = activity.dp(4);
                    item.addView(tvCheck, checkParams);
                    // Each row's listener receives its rate and the dialog.
                    item.setOnClickListener(new SpeedOptionClickListener(activity, r, popup, 0));
                    ll.addView(item);
                }
                popup.show();

        }
    }
}
