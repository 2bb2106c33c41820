/*
 * Builds the JSON reply for one ad network's detail page. It reports the app id and key, the SDK
 * and adapter version strings, whether each version is in the supported range, and whether the
 * manifest setup is present. Handler a reads only the AdnConfig given at construction, ignores the
 * call data, and always wraps the "detail" object with code 1 and msg "success". Networks that
 * DialogUtil.isCustomAdn flags take both versions straight from the Aa record. Other networks get
 * their versions range-checked through AdTracker2, and the outcomes are also kept in sdkFound and
 * adapterFound.
 */
package ad.mediation.bridge;

import android.text.TextUtils;

import com.bytedance.sdk.a.a.e;
import com.bytedance.sdk.a.a.f;
import com.bytedance.tools.ui.webview.MediationAdnDetailActivity;
import com.google.android.gms.internal.ads.Aa;

import org.json.JSONException;
import org.json.JSONObject;

import adn.DialogUtil;
import model.AdnConfig;
import tracker.AdTracker2;

public final class AdapterDetailHandler extends e {
    public final AdnConfig adnInfo;

    public final MediationAdnDetailActivity activity;
    /**
     * Both flags are rewritten on every call of a with a non-null adnInfo and otherwise keep their
     * last values; they drive the 1/2 status codes and the two tip strings.
     */
    public boolean adapterFound;
    public boolean sdkFound;
    public AdapterDetailHandler(AdnConfig adnInfo, MediationAdnDetailActivity activity) {
        this.adnInfo = adnInfo;
        this.activity = activity;
    }

    @Override
    public final Object a(Object obj, f fVar) throws JSONException {

        JSONObject callData = (JSONObject) obj;

        JSONObject detailResult = new JSONObject();
        JSONObject result = new JSONObject();

        AdnConfig adnConfig = adnInfo;
        // With no config the reply still reports code 1 and success, but "detail" is an empty
        // object.
        if (adnConfig != null) {
            String appId = adnConfig.appId;
            // A null or empty id or key is sent as "-", so the page always gets a value for both
            // keys.
            detailResult.put("app_id", TextUtils.isEmpty(appId) ? "-" : appId);

            String appKey = adnConfig.appKey;
            detailResult.put("app_key", TextUtils.isEmpty(appKey) ? "-" : appKey);

            String sdkVersion;
            boolean customAdn = DialogUtil.isCustomAdn(adnConfig.adnName);
            Aa info = DialogUtil.getAdnVersionInfo(adnConfig.adnName);
            // For a custom network, a non-null version record alone marks the SDK as found; no
            // range check is made on the a field it reports.
            if (customAdn) {
                if (info != null) {
                    sdkVersion = info.a;
                    sdkFound = true;
                } else {
                    sdkVersion = "未找到";
                    sdkFound = false;
                }
            } else {
                // A non-empty version string from DialogUtil is range-checked by AdTracker2; an
                // empty one gives the placeholder "未找到" and sdkFound false.
                String versionInfo = DialogUtil.getSdkVersion(adnConfig.adnName);
                if (!TextUtils.isEmpty(versionInfo)) {
                    sdkVersion = versionInfo;
                    sdkFound = AdTracker2.isSdkVersionSupported(adnConfig.adnName, sdkVersion);
                } else {
                    sdkFound = false;
                    sdkVersion = "未找到";
                }
            }
            detailResult.put("adn_version", sdkVersion);

            String adapterVersion;
            boolean customAdnc = DialogUtil.isCustomAdn(adnConfig.adnName);
            Aa infoc = DialogUtil.getAdnVersionInfo(adnConfig.adnName);
            if (customAdnc) {
                if (infoc != null) {
                    adapterVersion = infoc.b;
                    adapterFound = true;
                } else {
                    adapterVersion = "未找到";
                    adapterFound = false;
                }
            } else {
                // Built-in networks take the adapter version from the same record's b field but
                // then range-check it; a missing record becomes an empty string so it falls into
                // the not-found branch.
                Aa adapterInfo;
                adapterInfo = DialogUtil.getAdnVersionInfo(adnConfig.adnName);
                String adapterCode;
                if (adapterInfo != null) {
                    adapterCode = adapterInfo.b;
                } else {
                    adapterCode = "";
                }
                if (!TextUtils.isEmpty(adapterCode)) {
                    adapterVersion = adapterCode;
                    adapterFound = AdTracker2.isAdapterVersionSupported(adnConfig.adnName, adapterVersion);
                } else {
                    adapterVersion = "未找到";
                    adapterFound = false;
                }
            }
            detailResult.put("adapter_version", adapterVersion);
            // Status codes here are 1 for found and in range, 2 for anything else.
            detailResult.put("adapter", adapterFound ? 1 : 2);
            detailResult.put("sdk", sdkFound ? 1 : 2);

            boolean hasManifest = false;
            // Custom networks skip the manifest check, so their manifest value comes out as 2.
            if (DialogUtil.isCustomAdn(adnConfig.adnName)) {
                hasManifest = false;
            } else {
                // 检查ADN的Manifest
                hasManifest = DialogUtil.hasManifestConfig(activity, adnConfig.adnName);
            }

            detailResult.put("manifest", hasManifest ? 1 : 2);
            
            // Tips follow the flags only, so a missing version and an out-of-range version both
            // get the "not in range" tip.
            detailResult.put("adn_tip", sdkFound ? "版本号在支持范围内" : "版本号不在支持范围");
            detailResult.put("adapter_tip", adapterFound ? "版本号在支持范围内" : "版本号不在支持范围");


        }
        result.put("detail", detailResult);
        result.put("code", 1);
        result.put("msg", "success");
        return result;
    }

}
