/*
 * Handles three callbacks for the adolescent-mode screen, all working on one AdolescentActivity. A
 * password entered to leave the mode is sent to the server only when a login token is stored;
 * without a token the login screen opens instead. Window insets become top padding for the header
 * and bottom padding for the rvDrama grid. A tapped list item opens either a short-play detail
 * page or PlayerActivity, depending on its shortplay_id.
 */
package app.drama.listeners;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.R;
import com.elsavel.drama.ui.AdolescentActivity;
import com.elsavel.drama.ui.PlayerActivity;

import api.request.ApiClient;
import app.theater.ui.ItemSelectListener;
import json.JsonBuilder;
import app.permission.ToastUtil;
import app.util3.PrefsStore;
import app.util2.ShareUtils;

/**
 * 青少年模式页面的回调：监护密码输入、列表项点击和窗口 insets。
 */
public final class AdolescentExitListener implements PasswordInputCallback, OnApplyWindowInsetsListener, ItemSelectListener {
  public final AdolescentActivity activity;

  public AdolescentExitListener(AdolescentActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResult(String input) {
    // An empty or missing token stops the request here; the "" default makes a missing key count
    // as empty.
    if (TextUtils.isEmpty(PrefsStore.getString("token", ""))) {
      ToastUtil.showToast("请先登录后再关闭青少年模式");
      ShareUtils.openLoginActivity(activity);
      return;
    }
    // The password is sent under the key "password", and the reply is handed to an
    // AdolescentCallback built with 2.
    ApiClient.sendAfterSignatureCheck("prv", "keepOut",
            JsonBuilder.of("password", input), false, new AdolescentCallback(activity, 2));
  }

  @Override
  public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
    int sbH = insets.getSystemWindowInsetTop(), nbH = insets.getSystemWindowInsetBottom();
    if (activity.headerView != null) activity.headerView.setPadding(0, sbH, 0, 0);
    View grid = activity.findViewById(R.id.rvDrama);
    // Six pixels are kept above and below the grid content, with the navigation bar inset added at
    // the bottom, so a 48 px inset gives bottom padding 54.
    if (grid != null) grid.setPadding(0, 6, 0, nbH + 6);
    activity.updateHeaderPadding();
    return insets;
  }

  @Override
  public void onItemSelected(JSONObject item) {
    Object idObj = item.get("id");
    if (idObj == null) return;
    // The id is accepted as a number or as a numeric string; a non-numeric string throws
    // NumberFormatException.
    long id = idObj instanceof Number ? ((Number) idObj).longValue() : Long.parseLong(String.valueOf(idObj));
    // A non-zero shortplay_id takes the detail route: DramaObj is stored in prefs before the
    // detail page opens, and a missing DramaObj only shows a toast.
    if (item.getIntValue("shortplay_id") != 0) {
      JSONObject obj = item.getJSONObject("DramaObj");
      if (obj != null) {
        PrefsStore.putObject("DramaObj", obj);
        ShareUtils.openDramaDetail(activity, obj, item.getIntValue("free_episodes"), false, 0);
        return;
      } else {
        ToastUtil.showToast("短剧数据加载失败，请稍后再试");
      }
    } else {
      Intent intent = new Intent(activity, PlayerActivity.class);
      intent.putExtra("vid", id);
      intent.putExtra("mid", 0);
      activity.startActivity(intent);
    }
  }

}
