/*
 * Serves three page calls, with the branch fixed by the action given at construction. Action 0
 * lists every configured network with its adapter, SDK and manifest status. Action 1 opens the
 * network detail activity for the given adn_name, and any other action opens the waterfall info
 * activity for mediation_id. Only action 0 can return a JSON reply; the navigation branches start
 * an activity and return null.
 */
package ad.mediation.bridge;

import android.content.Context;
import android.content.Intent;

import com.bytedance.sdk.a.a.e;
import com.bytedance.sdk.a.a.f;
import com.bytedance.tools.ui.webview.MediationAdnDetailActivity;
import com.bytedance.tools.ui.webview.MediationRitInfoActivity;
import com.bytedance.tools.ui.webview.ToolsBaseInfoActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adn.DialogUtil;
import model.AdnConfig;
import repository.MediationRepository;
import util.CollectionUtil;

public final class MediationListHandler extends e {
    public final ToolsBaseInfoActivity activity;
    /**
     * 0 selects the list query, 1 the network detail page, and any other value the waterfall info
     * page.
     */
    public final int action;
    public MediationListHandler(ToolsBaseInfoActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object a(Object obj, f fVar) throws JSONException {
        switch (action) {
            case 0:
                JSONObject callData = (JSONObject) obj;
                
            // A null fVar or an empty config list produces no reply at all: control falls out of
            // the switch and a returns null.
            if (fVar != null) {
                ArrayList mediationList = MediationRepository.getAdnConfigs();
                if (!CollectionUtil.isEmpty(mediationList)) {
                    // 构建ADN信息列表
                    JSONArray adnList = new JSONArray();

                    for (int i = 0; i < mediationList.size(); i++) {
                        AdnConfig adnInfo = (AdnConfig) mediationList.get(i);

                        JSONObject adnItem = new JSONObject();
                        adnItem.put("adn_name", adnInfo.adnName);

                        // 检查适配器
                            adnItem.put("adapter", DialogUtil.hasAdapter(adnInfo.adnName) ? 1 : 2);

                        // 检查SDK
                            adnItem.put("sdk", DialogUtil.hasSdk(adnInfo.adnName) ? 1 : 2);

                        // 检查Manifest
                        if (DialogUtil.isCustomAdn(adnInfo.adnName)) {
                            // Custom networks get manifest 0 because no manifest check is made for
                            // them, which keeps them apart from 1 (present) and 2 (absent);
                            // adapter and sdk above use only 1 and 2.
                            adnItem.put("manifest", 0);
                        } else {
                            // 检查ADN的Manifest
                            adnItem.put("manifest", DialogUtil.hasManifestConfig(activity, adnInfo.adnName) ? 1 : 2);
                        }

                        adnList.put(adnItem);
                    }

                    // The reply holds one item per config in repository order, each with adn_name,
                    // adapter, sdk and manifest.
                    JSONObject result = new JSONObject();
                    result.put("m_adn_intros", adnList);
                    result.put("code", 1);
                    result.put("msg", "success");

                    return result;
                }

            }

                break;
            case 1:
                JSONObject callDatac = (JSONObject) obj;
                Context contextc = activity;


            if (contextc != null && callDatac != null) {

                // getString throws JSONException when adn_name is missing; a declares that
                // exception, so it propagates and no activity is started.
                String adnName = callDatac.getString("adn_name");


                Intent intent = new Intent(contextc, MediationAdnDetailActivity.class);
                intent.putExtra("adn_name", adnName);
                contextc.startActivity(intent);
            }

            break;

            default:
                JSONObject callDatam = (JSONObject) obj;
                Context context = activity;


            if (context != null && callDatam != null) {

                // As with adn_name, a missing mediation_id throws before the intent is built.
                String mediationId = callDatam.getString("mediation_id");


                Intent intent = new Intent(context, MediationRitInfoActivity.class);
                intent.putExtra("mediation_id", mediationId);
                context.startActivity(intent);
            }
                break;
        }
        return null;
    }
}
