/*
 * Bus listener whose behaviour is chosen by the mode given at construction, with the held
 * ComponentCallbacks cast to the type that mode expects. Mode 0 closes a CoinFlowActivity, and
 * mode 1 posts a WelfareTask to a WelfareFragment's main handler. Any other mode treats the
 * component as the App and runs start-up work: it clears the stored "where_download" value and
 * sends a "logAppStart" request with an empty JSON body. It then reads the stored "appChannelData"
 * object and, for each switch in it set to 1, records VPN state, accessibility state or SIM state.
 * The event object passed to onEvent is never read.
 */
package app.drama.listeners;

import android.app.ActivityManager;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.App;
import com.elsavel.drama.core.event.Bus;
import com.elsavel.drama.ui.CoinFlowActivity;
import com.elsavel.drama.ui.frag.WelfareFragment;

import api.request.ApiClient;
import api.request.ApiResultHandler;
import app.callback3.WelfareTask;
import app.util3.PrefsStore;
import device.info.SystemStateCollector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AppStartEventListener implements Bus.Listener {
    /**
     * Selects the branch in onEvent, and any value other than 0 or 1 runs the start-up branch. The
     * mode must match the runtime type of the held component, or the cast throws
     * ClassCastException.
     */
    public final int mode;
    /**
     * This is the component that onEvent acts on, not necessarily a Context: it must be a
     * CoinFlowActivity, a WelfareFragment or the App, according to mode.
     */
    public final ComponentCallbacks context;

    public AppStartEventListener(ComponentCallbacks componentCallbacks, int i) {
        this.mode = i;
        this.context = componentCallbacks;
    }

    @Override
    public final void onEvent(Object obj) {
        boolean z;
        int i = this.mode;
        ComponentCallbacks componentCallbacks = this.context;
        switch (i) {
            case 0: {
                CoinFlowActivity coinFlowActivity = (CoinFlowActivity) componentCallbacks;
                // Skips finish() when the activity is already finishing or destroyed, so repeated
                // events do nothing.
                if (!coinFlowActivity.isFinishing() && !coinFlowActivity.isDestroyed()) {
                    coinFlowActivity.finish();
                    return;
                }
                return;
            }
            case 1: {
                WelfareFragment fragment = (WelfareFragment) componentCallbacks;
                Handler handler = fragment.mainHandler;
                // If the handler is null the event is dropped, not queued for later.
                if (handler != null) {
                    handler.post(new WelfareTask(fragment, 3));
                }
                return;
            }
            default:
                Context context = (App) componentCallbacks;
                // Cleared before the start-up log request is sent.
                PrefsStore.put("where_download", null);
                JSONObject jSONObject = new JSONObject();
                // The result goes to ApiResultHandler mode 9, and nothing in this method reads it.
                ApiClient.sendAfterSignatureCheck("prv", "logAppStart", jSONObject, false, new ApiResultHandler(9));
                JSONObject y = PrefsStore.getJson("appChannelData");
                // Without stored channel data none of the three checks run and no state is
                // written.
                if (y != null) {
                    if (y.getIntValue("is_vpn_switch") == 1) {
                        JSONObject jSONObject2 = new JSONObject();
                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                        boolean z2 = false;
                        // Scans the networks in order and stops at the first whose capabilities
                        // report transport 4, NetworkCapabilities.TRANSPORT_VPN. With no
                        // ConnectivityManager, or no such network, the stored VpnState is false.
                        if (connectivityManager != null) {
                            Network[] allNetworks = connectivityManager.getAllNetworks();
                            int length = allNetworks.length;
                            int i2 = 0;
                            while (true) {
                                if (i2 >= length) {
                                    break;
                                }
                                Network network = allNetworks[i2];
                                i2++;
                                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                                if (networkCapabilities != null && networkCapabilities.hasTransport(4)) {
                                    z2 = true;
                                    break;
                                }
                            }
                        }
                        jSONObject2.put("VpnState", Boolean.valueOf(z2));
                        PrefsStore.putJson("channelVpnStatus", jSONObject2);
                    }
                    if (y.getIntValue("is_accessibility_switch") == 1) {
                        JSONObject jSONObject3 = new JSONObject();
                        boolean isEnabled = ((AccessibilityManager) context.getSystemService("accessibility")).isEnabled();
                        // Only installed services that declare the AccessibilityService action
                        // with the spoken-feedback category are candidates for the enabled check
                        // below.
                        Intent intent = new Intent("android.accessibilityservice.AccessibilityService");
                        intent.addCategory("android.accessibilityservice.category.FEEDBACK_SPOKEN");
                        List<ResolveInfo> queryIntentServices = context.getPackageManager().queryIntentServices(intent, 0);
                        if (queryIntentServices == null || queryIntentServices.size() <= 0) {
                            z = false;
                        } else if (Build.VERSION.SDK_INT >= 26) {
                            z = false;
                            for (ResolveInfo resolveInfo : queryIntentServices) {
                                String str = resolveInfo.serviceInfo.packageName + "/" + resolveInfo.serviceInfo.name;
                                TextUtils.SimpleStringSplitter simpleStringSplitter = new TextUtils.SimpleStringSplitter(':');
                                // The setting is read again for every candidate, and a null value
                                // counts as no match.
                                String string = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), "enabled_accessibility_services");
                                boolean z3 = false;
                                if (string != null) {
                                    simpleStringSplitter.setString(string);
                                    while (simpleStringSplitter.hasNext()) {
                                        if (simpleStringSplitter.next().equalsIgnoreCase(str)) {
                                            z3 = true;
                                            break;
                                        }
                                    }
                                }
                                z |= z3;
                            }
                        } else {
                            // Below API 26, a candidate counts when its package appears among the
                            // running services' packages. This tests only the package, not the
                            // specific service class.
                            ArrayList arrayList = new ArrayList();
                            Iterator<ActivityManager.RunningServiceInfo> it2 = ((ActivityManager) context.getSystemService("activity")).getRunningServices(Integer.MAX_VALUE).iterator();
                            while (it2.hasNext()) {
                                arrayList.add(it2.next().service.getPackageName());
                            }
                            z = false;
                            for (ResolveInfo resolveInfo2 : queryIntentServices) {
                                if (arrayList.contains(resolveInfo2.serviceInfo.packageName)) {
                                    z = true;
                                }
                            }
                        }
                        // Stored as true only when the manager reports accessibility enabled and
                        // at least one candidate matched; with no candidates it is false.
                        jSONObject3.put("AccessibilityState", Boolean.valueOf(isEnabled && z));
                        PrefsStore.putJson("channelAccessibilityList", jSONObject3);
                    }
                    if (y.getIntValue("is_sim_switch") == 1) {
                        // Collecting and storing SIM state is left to SystemStateCollector.
                        new SystemStateCollector(context).collectSimState();
                    }
                }
                return;
        }
    }
}
