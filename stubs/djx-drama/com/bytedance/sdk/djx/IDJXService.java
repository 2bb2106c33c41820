/* Stand-in for the DJX drama SDK's IDJXService (DJXSdk.service()): catalogue queries, sign-in, like/favor, episode locks. */
package com.bytedance.sdk.djx;

import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXEpisodeStatus;
import com.bytedance.sdk.djx.model.DJXError;
import com.bytedance.sdk.djx.model.DJXOthers;
import com.bytedance.sdk.djx.model.DJXUser;

import java.util.List;
import java.util.Map;

public interface IDJXService {

    /** answers arrive on the main thread */
    interface IDJXCallback<T> {
        void onSuccess(T data, DJXOthers others);

        void onError(DJXError error);
    }

    /** builds the signed sign-in string of params (ouid, ...) with the secure key, seed and time (s) */
    String getSignString(String secureKey, String nonce, long timestamp, Map<String, String> params);

    void login(String signString, IDJXCallback<DJXUser> callback);

    void logout(IDJXCallback<DJXUser> callback);

    /** page is 1-based */
    void requestAllDrama(int page, int count, boolean order, IDJXCallback<List<? extends DJXDrama>> callback);

    void requestAllDramaByRecommend(int page, int count, IDJXCallback<List<? extends DJXDrama>> callback);

    void requestDrama(List<Long> ids, IDJXCallback<List<? extends DJXDrama>> callback);

    void requestDramaCategoryList(IDJXCallback<List<String>> callback);

    void requestDramaByCategory(String category, int page, int count, int order, IDJXCallback<List<? extends DJXDrama>> callback);

    void searchDrama(String keyword, boolean isFuzzy, int page, int count, IDJXCallback<List<? extends DJXDrama>> callback);

    void likeEpisode(long dramaId, int index, boolean like, IDJXCallback<Object> callback);

    void favorDrama(long dramaId, int index, boolean favor, IDJXCallback<Object> callback);

    /** lock state of every episode when the first freeSet are free */
    void getEpisodesStatus(long dramaId, int freeSet, IDJXCallback<List<DJXEpisodeStatus>> callback);

    void setGlobalSpeedPlay(float speed);
}
