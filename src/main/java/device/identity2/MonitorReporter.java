/*
 * Bridges the EventReporter callbacks onto an SDKMonitor. isEnabled parses a JSON config,
 * registers its config and report URL lists with SDKMonitorUtils, initialises the monitor for the
 * app id and stores the instance in monitor. Until that happens, onStart, onReport and onEnd do
 * nothing, because each of them checks monitor for null first. onStart forwards its arguments as
 * an API error record, onEnd as an SLA record, and onReport as a monitor event.
 */
package device.identity2;

import android.content.Context;
import android.util.Log;

import com.bytedance.framwork.core.sdkmonitor.SDKMonitor;
import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MonitorReporter extends EventReporter {
    /**
     * Null until isEnabled succeeds on a parseable config. All three reporting callbacks share it.
     */
    public SDKMonitor monitor;

    @Override
    public final void onStart(int logType, String url, String name, long statusAllowLog, long timestamp) {
        // Read once into a local, so the null check and the call see the same reference.
        SDKMonitor monitor = this.monitor;
        if (monitor == null) {
            return;
        }
        monitor.monitorApiError(statusAllowLog, timestamp, url, null, name,
                logType, null);
    }

    @Override
    public final void onReport(String serviceName,
                               JSONObject category, JSONObject metric,
                               JSONObject extra) {
        String message;
        message = (String) IdentityTracker.getConfigValue(16777217, 0, 0L, "", new byte[]{});
        if (monitor != null) {
            try {
                // The combined JSON is only logged at error level. monitorEvent below receives the
                // four arguments separately.
                JSONObject jSONObject = new JSONObject();
                jSONObject.put((String) IdentityTracker.getConfigValue(16777217, 0, 0L, "", new byte[]{}), serviceName);
                jSONObject.put((String) IdentityTracker.getConfigValue(16777217, 0, 0L, "", new byte[]{}), category);
                jSONObject.put((String) IdentityTracker.getConfigValue(16777217, 0, 0L, "", new byte[]{}), metric);
                jSONObject.put((String) IdentityTracker.getConfigValue(16777217, 0, 0L, "", new byte[]{}), extra);
                message = jSONObject.toString();
                Log.e((String) IdentityTracker.getConfigValue(16777217, 0, 0L, "", new byte[]{}), jSONObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An event whose category and metric are both empty is dropped. For example, category
            // {} with metric {"a":1} is still sent.
            if (category.length() > 0 || metric.length() > 0) {
                monitor.monitorEvent(serviceName, category, metric, extra);
            }
        }
    }

    @Override
    public final boolean isEnabled(String config) {
        Context context = AppContextHolder.instance.context;
        String appId = null;
        JSONObject json = null;
        try {
            // A config that is not valid JSON leaves json null, so the method returns false
            // without touching the monitor.
            json = new JSONObject(config);
        } catch (JSONException e) {
            String message = (String) IdentityTracker.getConfigValue(16777217, 0, 0L, "", new byte[]{});
        }
        if (json != null) {
            try {
                appId = json.getString((String) IdentityTracker.getConfigValue(16777217, 0, 0L, "", new byte[]{}));
                json.getString((String) IdentityTracker.getConfigValue(16777217, 0, 0L, "", new byte[]{}));
                ArrayList<String> configUrls = new ArrayList<String>();
                ArrayList<String> reportUrls = new ArrayList<String>();

                JSONArray config_urls = json.getJSONArray((String) IdentityTracker.getConfigValue(16777217, 0, 0L, "", new byte[]{}));
                JSONArray report_urls = json.getJSONArray((String) IdentityTracker.getConfigValue(16777217, 0, 0L, "", new byte[]{}));

                for (int i = 0; i < config_urls.length(); i++) {
                    configUrls.add(config_urls.getString(i));
                }

                for (int i = 0; i < report_urls.length(); i++) {
                    reportUrls.add(report_urls.getString(i));
                }

                // If either URL list is empty, including an empty array, the config is rejected
                // before anything is registered or initialised.
                if (configUrls.size() <= 0 || reportUrls.size() <= 0) {
                    return false;
                }

                SDKMonitorUtils.setConfigUrl(appId, configUrls);
                SDKMonitorUtils.setDefaultReportUrl(appId, reportUrls);
            } catch (JSONException e) {
                String message = (String) IdentityTracker.getConfigValue(16777217, 0, 0L, "", new byte[]{});
            }
            // Two keys are removed before the config goes to initMonitor, so only the remaining
            // fields reach it.
            json.remove((String) IdentityTracker.getConfigValue(16777217, 0, 0L, "", new byte[]{}));
            json.remove((String) IdentityTracker.getConfigValue(16777217, 0, 0L, "", new byte[]{}));
            SDKMonitorUtils.initMonitor(context, appId, json, new ExtendParamsProvider());
            // The instance looked up by app id becomes the target of every later callback.
            monitor = SDKMonitorUtils.getInstance(appId);
            return true;
        }
        return false;
    }

    @Override
    public final void onEnd(int logType, String url, String string, long statusAllowLog, long timestamp) {
        SDKMonitor monitor = this.monitor;
        if (monitor == null) {
            return;
        }
        monitor.monitorSLA(statusAllowLog, timestamp, url, null, string,
                logType, null);
    }
}
