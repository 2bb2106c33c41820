/*
 * Answers page queries about mediation and waterfall configs and reads or writes a flag through
 * the TTAdSdk manager, with the branch fixed by action at construction. Actions 0 to 3 read
 * MediationRepository. Action 0 returns one waterfall entry found by mediation_id and media_id,
 * and 1 lists each rit type group with its mediation ids. Action 2 looks up a mediation by rit_id,
 * and 3 lists the media entries of one mediation. Action 4 reads the flag and any other action
 * writes it; query misses in 0, 1 and 3 end in a null return rather than an error reply.
 */
package ad.mediation.bridge;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bytedance.sdk.a.a.e;
import com.bytedance.sdk.a.a.f;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.ArrayList;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.MediationConfig;
import model.RitCallback;
import model.RitTypeGroup;
import model.WaterfallConfig;
import repository.CallbackRepository;
import repository.MediationRepository;
import util.ArgumentBundle;
import util.CollectionUtil;
import util.ToolsState;

public final class MediationQueryHandler extends e {
    /**
     * 0 to 4 each pick one query; any other value takes the flag-writing branch.
     */
    public final int action;
    public MediationQueryHandler(
            int action) {
        this.action = action;
    }

    @Override
    public final Object a(Object obj, f listener) throws JSONException {
        switch (action) {
            case 0:
                JSONObject callData = (JSONObject) obj;

                // optString yields "" for a missing key, so an absent id can match only an entry
                // whose id is itself "".
                String mediationId = callData.optString("mediation_id");
            String mediaId = callData.optString("media_id");

                ArrayList mediationList = MediationRepository.mediationConfigs;
                if (!CollectionUtil.isEmpty(mediationList)) {
                    for (int i = 0; i < mediationList.size(); i++) {
                        MediationConfig mediationInfo = (MediationConfig) mediationList.get(i);
                        if (mediationInfo.id.equals(mediationId)) {
                            ArrayList ritList = mediationInfo.mediaConfigs;
                            if (!CollectionUtil.isEmpty(ritList)) {
                                for (int j = 0; j < ritList.size(); j++) {
                                    WaterfallConfig ritInfo = (WaterfallConfig) ritList.get(j);
                                    if (ritInfo.mediaId.equals(mediaId)) {
                                        // 构建返回结果
                                        JSONObject result = new JSONObject();
                                        JSONObject ritInfoJson = new JSONObject();

                                        ritInfoJson.put("media_id", ritInfo.mediaId);
                                        ritInfoJson.put("rit_type", ritInfo.ritType);
                                        ritInfoJson.put("adn_name", ritInfo.adnName);
                                        ritInfoJson.put("sub_adtype", ritInfo.subAdType);
                                        ritInfoJson.put("origin_type", ritInfo.originType);


                                                    // 获取广告位回调列表
                                                    ArrayList callbackList = CallbackRepository.getCallbacks(ritInfo.ritType);
                                        // callback_list is added only when the repository has
                                        // callbacks for the entry's rit type; otherwise the key is
                                        // absent rather than an empty array.
                                        if (!CollectionUtil.isEmpty(callbackList)) {
                                            JSONArray callbackListJson = new JSONArray();
                                            for (int k = 0; k < callbackList.size(); k++) {
                                                RitCallback callback = (RitCallback) callbackList.get(k);
                                                callbackListJson.put(callback.name);
                                            }
                                            ritInfoJson.put("callback_list", callbackListJson);
                                                    }

                                        result.put("detail", ritInfoJson);
                                        result.put("code", 1);
                                        result.put("msg", "success");

                                        return result;
                                    }
                                }
                            }
                            // Reached when the first mediation with the requested id has no
                            // matching media entry; the outer loop also stops, so later configs
                            // with the same id are never searched.
                            break;
                        }
                    }
                }

            break;
            case 1:
                JSONObject callDatag = (JSONObject) obj;

            ArrayList ritTypeList = MediationRepository.getRitTypeGroups();
            if (!CollectionUtil.isEmpty(ritTypeList)) {
                JSONArray ritTypeListJson = new JSONArray();

                for (int i = 0; i < ritTypeList.size(); i++) {
                    RitTypeGroup ritType = (RitTypeGroup) ritTypeList.get(i);

                    JSONObject ritTypeJson = new JSONObject();
                    // Each group becomes {rit_type, mediation_id_list:[{id}, ...]}; an empty or
                    // null group list returns null instead.
                    ritTypeJson.put("rit_type", ritType.ritType);

                    JSONArray mediationListJson = new JSONArray();
                    for (int j = 0; j < ritType.mediationConfigs.size(); j++) {
                        MediationConfig mediation = (MediationConfig) ritType.mediationConfigs.get(j);
                        JSONObject mediationJson = new JSONObject();
                        mediationJson.put("id", mediation.id);
                        mediationListJson.put(mediationJson);
                    }

                    ritTypeJson.put("mediation_id_list", mediationListJson);
                    ritTypeListJson.put(ritTypeJson);
                }

                JSONObject result = new JSONObject();
                result.put("rit_type_list", ritTypeListJson);
                result.put("code", 1);
                result.put("msg", "success");

                return result;
            }

            break;

            case 2:
                JSONObject callDatae = (JSONObject) obj;

            JSONObject resulte = new JSONObject();

            // 直接使用 rit_id 查询广告位配置
            String ritId = "";

            // Without a rit_id key the id stays "", which the empty-id check below reports.
            if (callDatae != null && callDatae.has("rit_id")) {
                ritId = callDatae.optString("rit_id");
            }

            // 遍历所有 ritType，查找匹配的 ritId
            MediationConfig matchedMediationConfig = null;
            ArrayList ritTypeListe = MediationRepository.getRitTypeGroups();
            if (!CollectionUtil.isEmpty(ritTypeListe)) {
                // Groups are scanned in order and the search stops at the first mediation whose id
                // equals ritId, across all groups.
                for (Object ritTypeItem : ritTypeListe) {
                    RitTypeGroup ritTypeE = (RitTypeGroup) ritTypeItem;
                    // 遍历当前 ritType 下的 mediationList，查找匹配的 ritId
                    for (Object mediationItem : ritTypeE.mediationConfigs) {
                        MediationConfig mediation = (MediationConfig) mediationItem;
                        if (mediation.id.equals(ritId)) {
                            matchedMediationConfig = mediation;
                            break;
                        }
                    }
                    if (matchedMediationConfig != null) {
                        break;
                    }
                }
            }

            int toolsMode = ToolsState.mode;

            // 查找 pangle 媒体的 media_id
            String pangleMediationId = "";
            // Takes the media id of the first entry that is not sb and whose adn name is "pangle".
            if (matchedMediationConfig != null) {
                for (Object mediaItem : matchedMediationConfig.mediaConfigs) {
                    WaterfallConfig mediaConfig = (WaterfallConfig) mediaItem;
                    if (!mediaConfig.isSb() && "pangle".equals(mediaConfig.adnName)) {
                        pangleMediationId = mediaConfig.mediaId;
                        break;
                    }
                }
            }
            TextUtils.isEmpty(pangleMediationId);

            // Every branch replies with code 10000 and only msg differs. A blank id gives "ritId
            // is empty", a match whose ritType is not -1 gives "queryConfig is null", and no match
            // or ritType -1 gives "ritType is empty".
            if (TextUtils.isEmpty(ritId)) {
                resulte.put("code", 10000);
                resulte.put("msg", "ritId is empty");
            } else if (matchedMediationConfig != null
                    && matchedMediationConfig.ritType != -1) {
                resulte.put("code", 10000);
                resulte.put("msg", "queryConfig is null");
            } else {
                resulte.put("code", 10000);
                resulte.put("msg", "ritType is empty");
            }
            return resulte;
            case 3:
                JSONObject callDataf = (JSONObject) obj;
                // getString throws JSONException when mediation_id is missing, and a propagates
                // it.
                String mediationIdf = callDataf.getString("mediation_id");

                ArrayList ritTypeListf = MediationRepository.getRitTypeGroups();
                if (ritTypeListf != null && !ritTypeListf.isEmpty()) {
                    for (Object ritTypeItemf : ritTypeListf) {
                        RitTypeGroup ritTypef = (RitTypeGroup) ritTypeItemf;
                        // 遍历当前 ritType 下的 mediationList，查找匹配的 mediationId
                        for (Object mediationItemf : ritTypef.mediationConfigs) {
                            MediationConfig mediationf = (MediationConfig) mediationItemf;
                            if (mediationf.id.equals(mediationIdf)) {
                                // 构建返回结果
                                JSONObject resultf = new JSONObject();
                                resultf.put("rit_type", mediationf.ritType);

                                JSONArray mediaListJson = new JSONArray();
                                // The array is attached before it is filled; JSONObject keeps the
                                // reference, so entries added below still appear in the reply, and
                                // an empty list is sent as [].
                                resultf.put("media_id_list", mediaListJson);

                                // 添加 mediaConfigList
                                if (!CollectionUtil.isEmpty(mediationf.mediaConfigs)) {
                                    for (Object mediaItemf : mediationf.mediaConfigs) {
                                        WaterfallConfig mediaConfig = (WaterfallConfig) mediaItemf;
                                        JSONObject mediaJson = new JSONObject();
                                        mediaJson.put("media_id", mediaConfig.mediaId);
                                        mediaJson.put("adn_name", mediaConfig.adnName);
                                        // is_sb comes from isSb() and test is copied as stored;
                                        // entries keep repository order.
                                        mediaJson.put("is_sb", mediaConfig.isSb());
                                        mediaJson.put("test", mediaConfig.test);
                                        mediaListJson.put(mediaJson);
                                    }
                                }

                                resultf.put("code", 1);
                                resultf.put("msg", "success");

                                return resultf;
                            }
                        }
                    }
                }

                break;
            case 4:
                JSONObject callDataii = (JSONObject) obj;

                boolean enableReadi = false;
            // The manager's extra Function is fetched with a Bundle whose action is 4 and called
            // with the read command key. Only a Boolean true result sets enable; a null manager or
            // Function, or any other result, leaves it false.
            TTAdManager ttAdManageri = TTAdSdk.getAdManager();
            if (ttAdManageri != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("action", 4);
                Function<SparseArray<Object>, Object> consumer = ttAdManageri.getExtra(Function.class, bundle);
                if (consumer != null) {
                    SparseArray<Object> args = new SparseArray<>();
                    args.put(-99999987, 10002);
                    Object ret = consumer.apply(args);
                    if (ret instanceof Boolean && (Boolean) ret) {
                        enableReadi = true;
                    }
                }
            }

            // 构建返回结果
            JSONObject resultii = new JSONObject();
            // This reply carries only enable, with no code or msg keys.
            resultii.put("enable", enableReadi);

            return resultii;
            default:
                JSONObject callDataj = (JSONObject) obj;

            // Without an enable key nothing is written; getBoolean throws JSONException when the
            // value is neither a boolean nor the string "true" or "false".
            if (callDataj != null && callDataj.has("enable")) {
                boolean enablej = callDataj.getBoolean("enable");

                TTAdManager ttAdManagerj = TTAdSdk.getAdManager();
                if (ttAdManagerj != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("action", 4);
                    Function<SparseArray<Object>, Object> consumerj = ttAdManagerj.getExtra(Function.class, bundle);
                    if (consumerj != null) {
                        // Arguments go in the ArgumentBundle's values array, with key 1 holding
                        // the new flag next to the write command key. An empty array is sent if
                        // values is null, the result is ignored, and a returns null.
                        ArgumentBundle argumentBundle = new ArgumentBundle(new SparseArray<>());
                        SparseArray args = argumentBundle.values;
                        args.put(1, enablej);
                        args.put(-99999987, 10001);
                        consumerj.apply(args == null ? new SparseArray<>() : args);
                    }
                }
            }

                break;
        }
        return null;
    }
}
