package api;

import com.alibaba.fastjson.JSONObject;

import api.request.ApiClient;
import api.request.ResultCallback;

/**
 * 短剧相关接口：详情、播放次数、观看记录与观看数据、点赞、追剧。
 * 参数照调用方拼好的原样发出；callback 可为 null（只发不收）。
 */
public final class FavoriteApi {
    private FavoriteApi() {
    }

    /** 短剧详情（含选集 video_data）：params {id}。 */
    public static void fetchVideoDetail(JSONObject params, ResultCallback callback) {
        ApiClient.sendAfterSignatureCheck("pno", "videoDetail", params, false, callback);
    }

    /** 播放次数加一：params {vl_id}。 */
    public static void upPlayNum(JSONObject params, ResultCallback callback) {
        ApiClient.sendAfterSignatureCheck("pno", "upPlayNum", params, false, callback);
    }

    /** 记入观看历史：params {vl_id, vid?}。 */
    public static void addPlayRecord(JSONObject params, ResultCallback callback) {
        ApiClient.sendAfterSignatureCheck("prv", "videoLookAdd", params, false, callback);
    }

    /** 观看数据上报：params {videolist_id, video_id, duration, total_viewing_rate}，同样记入观看历史。 */
    public static void addVidSeriesData(JSONObject params, ResultCallback callback) {
        ApiClient.sendAfterSignatureCheck("prv", "videoLookAdd", params, false, callback);
    }

    /** 点赞/取消点赞（服务端切换）：params {vid 短剧 id, mid 剧集 id}。 */
    public static void toggleLike(JSONObject params, ResultCallback callback) {
        ApiClient.sendAfterSignatureCheck("prv", "videoLike", params, false, callback);
    }

    /** 追剧/取消追剧（服务端切换）：params {vid 短剧 id, mid 剧集 id}。 */
    public static void collect(JSONObject params, ResultCallback callback) {
        ApiClient.sendAfterSignatureCheck("prv", "videorecordAdd", params, false, callback);
    }
}
