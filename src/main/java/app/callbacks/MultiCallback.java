/*
 * One object that serves as three callback types. invoke branches on kind, but onItemSelected and
 * onApplyWindowInsets never read kind, so which behaviour runs depends on where the instance is
 * registered. An item click looks up the saved play position. It then opens the in-app player,
 * opens the SDK detail page with the cached drama object, or first requests the drama data. The
 * location path turns a location result into a flat JSON text cached in preferences.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.core.modules.ModuleCallback;
import com.elsavel.drama.modules.drama.CSJDJModule;
import com.elsavel.drama.ui.MoreDramaListActivity;
import com.elsavel.drama.ui.PlayerActivity;

import java.util.ArrayList;

import app.display.AppLogUtils;
import app.drama.listeners.DramaDataCallback;
import app.permission.ToastUtil;
import app.theater.ui.ItemSelectListener;
import app.util2.ShareUtils;
import app.util3.PrefsStore;

/**
 * 一个类按 kind 充当几种回调：
 * 1 - 短剧 SDK 退出登录的结果（ModuleCallback），只记日志；
 * 2 - MoreDramaListActivity 的短剧卡片点击（ItemSelectListener），按播放记录打开短剧；
 * 3 - ParticularsActivity 根布局的系统栏 insets：左右和底部留出导航栏（顶部由页面自己按状态栏留白）；
 * 5 - 首页一次定位的结果（ModuleCallback，{code, data: BDLocation | errorCode, errorMsg}），
 *     成功时缓存到 channelNativeLocation。
 */
public final class MultiCallback implements ModuleCallback, ItemSelectListener, OnApplyWindowInsetsListener {
    public final int kind;
    public final Object target;

    public MultiCallback(int kind) {
        this(null, kind);
    }

    public MultiCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void invoke(JSONObject result) {
        switch (kind) {
            case 1:
                Log.e("####", "短剧退出登录 result=" + result);
                return;
            case 5:
                saveLocation((Context) target, result);
                return;
            default:
                Log.e("####", "MultiCallback kind=" + kind + " result=" + result);
        }
    }

    /** kind 2：同剧场页的点击规则，目标是 MoreDramaListActivity。 */
    @Override
    public final void onItemSelected(JSONObject item) {
        MoreDramaListActivity activity = (MoreDramaListActivity) target;
        // An item without an id is ignored.
        Object iid = item.get("id");
        if (iid == null) {
            return;
        }
        // The id may be a number or text; non-numeric text throws NumberFormatException here.
        long aid = (iid instanceof Number) ? ((Number) iid).longValue() : Long.parseLong(String.valueOf(iid));
        // 播放记录 [起始毫秒, 集序号]；没有记录时从第 1 集开始
        long[] lastTime = ShareUtils.getVideoPlayTimeRecord(aid);
        long startMs = lastTime[0];
        // A record of [0, 0] starts at episode 1 from 0 ms, and [45000, 3] starts at episode 3
        // from 45000 ms.
        int initialIndex = lastTime[1] > 0L ? (int) lastTime[1] : 1;
        // A shortplay_id of 0, or a missing one, uses the in-app player. play_nums is zero-based,
        // so episode 3 is sent as 2.
        if (item.getIntValue("shortplay_id") == 0) {
            Intent intent = new Intent(activity, PlayerActivity.class);
            intent.putExtra("vid", aid);
            intent.putExtra("mid", 0);
            intent.putExtra("play_nums", Math.max(0, initialIndex - 1));
            intent.putExtra("currentPlayTime", startMs);
            activity.startActivity(intent);
            return;
        }
        JSONObject dramaObj = item.getJSONObject("DramaObj");
        if (dramaObj != null) {
            // The episode index is written into the drama object and saved before the detail page
            // opens; startMs is narrowed to int.
            dramaObj.put("index", initialIndex);
            PrefsStore.put("DramaObj", dramaObj);
            ShareUtils.openDramaDetail(activity, dramaObj, item.getIntValue("free_episodes"), false, (int) startMs);
            return;
        }
        // 列表项还没有短剧 SDK 的数据：按 shortplay_id 补拉后打开
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(item.getLongValue("shortplay_id"));
        try {
            // Catching Throwable means a failure thrown by requestDrama shows a toast instead of
            // crashing.
            CSJDJModule.requestDrama(ids, new DramaDataCallback(activity, item, initialIndex, startMs, 0));
        } catch (Throwable t) {
            Log.e("####", "按需补拉短剧失败", t);
            ToastUtil.show("短剧数据加载失败，请稍后再试");
        }
    }

    /** kind 3：内容画到系统栏下面，根布局左右和底部按系统栏留白。 */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Top padding is always 0. For example, a bottom navigation bar of 48 px gives a bottom
        // padding of 48.
        view.setPadding(bars.left, 0, bars.right, bars.bottom);
        // The insets are returned unchanged, so child views still receive them.
        return insets;
    }

    /** kind 5：定位成功时把 BDLocation 的字段按渠道上报用的格式缓存（覆盖旧值），失败只记日志。 */
    private static void saveLocation(Context context, JSONObject result) {
        // A null result, or any code other than 1, is only logged, and the earlier cached location
        // stays.
        if (result == null || result.getIntValue("code") != 1) {
            Log.e("@@@", "定位失败 " + result);
            return;
        }
        Object raw = result.get("data");
        // JSON.toJSON converts the location object into a JSONObject. Anything that does not
        // become an object leaves every field below null.
        Object converted = raw == null ? null : JSON.toJSON(raw);
        JSONObject data = converted instanceof JSONObject ? (JSONObject) converted : new JSONObject();
        // An ordered object keeps the fields in the order they are put, so the cached text always
        // lists them in this order.
        JSONObject loc = new JSONObject(true);
        loc.put("lng", data.getString("longitude"));
        loc.put("lat", data.getString("latitude"));
        loc.put("country_code", data.getString("countryCode"));
        loc.put("country", data.getString("country"));
        loc.put("province", data.getString("province"));
        loc.put("city_code", data.getString("cityCode"));
        loc.put("city", data.getString("city"));
        loc.put("district", data.getString("district"));
        loc.put("town", data.getString("town"));
        loc.put("street", data.getString("street"));
        loc.put("addr", data.getString("addrStr"));
        // The two POI fields are always empty and type is always 1.
        loc.put("poi_name", "");
        loc.put("poi_tag", "");
        loc.put("locationdescribe", data.getString("locationDescribe"));
        loc.put("device_id", AppLogUtils.getDeviceId(context));
        loc.put("type", 1);
        // Stored as text, overwriting any earlier location.
        PrefsStore.putString("channelNativeLocation", loc.toJSONString());
        Log.e("@@@", "定位结果 " + loc.toJSONString());
    }
}
