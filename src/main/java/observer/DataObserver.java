package observer;

import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;

import org.json.JSONObject;

/** 事件数据采集和诊断的监听（AppLogUtils.initAdSpark 注册）：取得远端 ID 时读取设备 did。 */
public class DataObserver implements IDataObserver {
    /** 最近一次读到的 did */
    public static volatile String did;

    @Override
    public void onIdLoaded(String did, String iid, String ssid) {
    }

    @Override
    public void onRemoteIdGet(boolean isNewUser, String ssids, String clientUDID, String openudid, String saasIds, String clientids, String caids) {
        did = AppLog.getDid();
    }

    @Override
    public void onRemoteAbConfigGet(boolean isNewUser, JSONObject abSdkVersionData) {
        Log.i("---测试---返回全部进组信息", String.valueOf(abSdkVersionData));
    }

    @Override
    public void onRemoteConfigGet(boolean isNewUser, JSONObject config) {
    }

    @Override
    public void onAbVidsChange(String abConfigVids, String abExposedVids) {
    }
}
