/*
 * Hosts a short-drama detail player from the DJX SDK inside this screen's fl_container. onCreate
 * copies launch options from the Intent into fields and parses the drama from the "outerDrama"
 * JSON extra. If the SDK reports a successful start, init runs initWidget and commits the widget's
 * fragment. initWidget turns those fields, plus more Intent extras (boolean flags default to
 * false, margins and offsets to -1), into a DJXDramaDetailConfig. It can also add a custom report
 * hook and a provider that places DramaDrawAdView pages at listed positions. The widget stays in
 * dpWidget until onDestroy releases it.
 */
package com.example.athree_CSJDJ;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXCustomView;
import com.bytedance.sdk.djx.IDJXWidget;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaAdCustomProvider;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DramaDetailActivity2 extends AppCompatActivity {

    /**
     * Log tag used by the DramaDrawAdView callbacks below.
     */
    private static final String TAG = "DramaDetailActivity";

    /**
     * 剧集开放类型
     */
    private DJXDramaUnlockAdMode adMode;
    /**
     * 剧集免费集数
     */
    private int freeSet;
    /**
     * 剧集上锁集数
     */
    private int lockSet;
    /**
     * 剧集开放追剧Log事件时长
     */
    private int playDuration;
    /**
     * 是否开启无限流
     */
    private boolean enableInfiniteScroll;
    /**
     * 是否开启连续播放解锁
     */
    private boolean enableContinuesUnlock;
    /**
     * 是否开启自定义上报
     */
    private boolean enableCustomReport;
    /**
     * 来自推荐流的FromGid
     */
    private long fromGid;
    /**
     * 是否插入Draw广告
     */
    private boolean insertDrawAd;
    /**
     * 插入Draw广告位置
     */
    private String insertDrawAdConfigStr;
    /**
     * 剧集widget
     */
    private IDJXWidget dpWidget;
    /**
     * 存放剧集信息
     */
    private DJXDrama drama;

    /**
     * 设置全局倍速
     */
    public static final String KEY_GLOBAL_SPEED = "djxsdk_tt_player_global_speed";
    /**
     * 解锁方式
     */
    public static final String KEY_DRAMA_AD_MODE = "key_drama_ad_mode";
    /**
     * 免费数
     */
    public static final String KEY_DRAMA_FREE_SET = "key_drama_free_set";
    /**
     * 追剧时长
     */
    public static final String KEY_DRAMA_PLAY_DURATION = "key_drama_play_duration";
    /**
     * 是否开启无限滑动
     */
    public static final String KEY_DRAMA_ENABLE_INFINITY = "key_drama_enable_infinity";
    /**
     * 是否开启连续解锁
     */
    public static final String KEY_DRAMA_ENABLE_CONTINUES_UNLOCK = "key_drama_enable_continues_unlock";
    /**
     * 是否开启自定义上报
     */
    public static final String KEY_CUSTOM_REPORT_PAGE = "key_custom_report_page";
    /**
     * 来自剧集卡片的Gid
     */
    public static final String KEY_FROM_GID = "from_gid";
    /**
     * 是否插入Draw广告
     */
    public static final String KEY_DRAMA_INSERT_DRAW_AD = "key_drama_insert_draw_ad";
    /**
     * Draw广告配置
     */
    public static final String KEY_DRAMA_INSERT_DRAW_AD_CONFIG = "key_drama_insert_draw_ad_config";
    /**
     * 用来标识是否已初始化
     */
    private boolean isInited = false;
    /**
     * 是否请求到激励广告资源
     */
    private boolean isRewardArrived = false;

    /**
     *关闭点赞按钮
     */
    public static final String KEY_DRAMA_HIDE_LIKE_BUTTON = "key_drama_hide_like_button";

    /**
     *关闭追剧按钮
     */
    public static final String KEY_DRAMA_HIDE_FAVOR_BUTTON = "key_drama_hide_favor_button";

    /**
     *关闭激励弹窗
     */
    public static final String KEY_DRAMA_HIDE_REWARD_DIALOG = "key_drama_hide_reward_dialog";
    /**
     *隐藏返回按钮
     */
    public static final String KEY_DRAMA_HIDE_BACK = "key_drama_hide_back";
    /**
     *隐藏顶部info区域
     */
    public static final String KEY_DRAMA_HIDE_TOP_INFO = "key_drama_hide_top_info";
    /**
     *隐藏底部info区域
     */
    public static final String KEY_DRAMA_HIDE_BOTTOM_INFO = "key_drama_hide_bottom_info";
    /**
     *隐藏更多按钮
     */
    public static final String KEY_DRAMA_HIDE_MORE = "key_drama_hide_more";
    /**
     *隐藏非wifi下播放提示
     */
    public static final String KEY_DRAMA_HIDE_CELLULAR_TOAST = "key_drama_hide_cellular_toast";
    /**
     *剧情简介距离顶部距离设置
     */
    public static final String KEY_DRAMA_SCRIPT_TOP_MARGIN = "key_drama_script_top_margin";
    /**
     *剧集底部icp距离底部距离设置
     */
    public static final String KEY_DRAMA_ICP_BOTTOM_MARGIN = "key_drama_icp_bottom_margin";
    /**
     *整体距离顶部距离设置
     */
    public static final String KEY_DRAMA_TOP_OFFSET = "key_drama_top_offset";

    /**
     *整体距离底部距离设置
     */
    public static final String KEY_DRAMA_BOTTOM_OFFSET = "key_drama_bottom_offset";

    public static final String KEY_DRAMA_LOCK_SET = "key_drama_lock_set";

    public static final String KEY_DRAMA_INSERT_CUSTOM_VIEW = "key_drama_insert_custom_view";

    /**
     * Every launch option is read into fields before anything is built, because initWidget reads
     * those fields rather than the Intent. Absent extras fall back to 0, 0L, false or null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before init runs, since the fragment transaction targets
        // R.id.fl_container inside it.
        setContentView(R.layout.drama_activity_detail);
        // If this parse yields null, initWidget creates no widget and the container stays empty.
        drama = JSONObject.parseObject(getIntent().getStringExtra("outerDrama"), DJXDrama.class);
        // May be null when the extra is absent; it is passed unchanged to
        // DJXDramaDetailConfig.obtain.
        adMode = (DJXDramaUnlockAdMode) getIntent().getSerializableExtra(KEY_DRAMA_AD_MODE);
        freeSet = getIntent().getIntExtra(KEY_DRAMA_FREE_SET, 0);
        playDuration = getIntent().getIntExtra(KEY_DRAMA_PLAY_DURATION, 0);
        enableInfiniteScroll = getIntent().getBooleanExtra(KEY_DRAMA_ENABLE_INFINITY, false);
        enableCustomReport = getIntent().getBooleanExtra(KEY_CUSTOM_REPORT_PAGE, false);
        fromGid = getIntent().getLongExtra(KEY_FROM_GID, 0L);
        insertDrawAd = getIntent().getBooleanExtra(KEY_DRAMA_INSERT_DRAW_AD, false);
        insertDrawAdConfigStr = getIntent().getStringExtra(KEY_DRAMA_INSERT_DRAW_AD_CONFIG);
        // init is called only from here, so if the SDK has not started successfully by onCreate,
        // this screen never builds a player.
        if (DJXSdk.isStartSuccess()) {
            init();
        }
    }

    /**
     * Runs at most once per activity instance. isInited is set even when dpWidget stayed null, so
     * a later call will not retry. replace removes any fragment already in fl_container.
     */
    private void init() {
        if (isInited) {
            return;
        }
        initWidget();
        // dpWidget is null when no drama was parsed, and then no transaction is made.
        if (dpWidget != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, dpWidget.getFragment())
                    .commit();
        }
        isInited = true;
    }

    /**
     * 初始化Widget
     */
    private void initWidget() {
        /**
         * 创建个性化参数DJXDramaDetailConfig，包含：
         * adMode 解锁方式
         * freeSet 免费集数（仅解锁类型为激励才生效）
         * unlockListener 关立即解锁行为回调监听（仅解锁类型为激励才生效）
         */
        DJXDramaDetailConfig config = DJXDramaDetailConfig.obtain(adMode, freeSet,
                new IDJXDramaUnlockListener() {
                    @Override
                    public void unlockFlowStart(DJXDrama djxDrama, UnlockCallback unlockCallback,
                                                Map<String, ?> params) {

                    }

                    @Override
                    public void showCustomAd(DJXDrama djxDrama, CustomAdCallback callback) {

                    }

                    @Override
                    public void unlockFlowEnd(DJXDrama djxDrama, UnlockErrorStatus status, Map<String, ?> map) {

                    }

                });
        /**
         * 开启无限流
         */
        config.infiniteScrollEnabled(enableInfiniteScroll);
        /**
         * 自定义广告监听器
         */
        config.adListener(new DefaultAdListener());
        /** 设置关闭点赞按钮*/
        config.hideLikeButton(getIntent().getBooleanExtra(KEY_DRAMA_HIDE_LIKE_BUTTON,false));
        /** 设置关闭追剧按钮*/
        config.hideFavorButton(getIntent().getBooleanExtra(KEY_DRAMA_HIDE_FAVOR_BUTTON,false));
        /** 设置关闭激励弹窗 */
        config.hideRewardDialog(getIntent().getBooleanExtra(KEY_DRAMA_HIDE_REWARD_DIALOG,false));
        /** 设置隐藏返回按钮 */
        config.hideBack(getIntent().getBooleanExtra(KEY_DRAMA_HIDE_BACK,false),null);
        /** 设置隐藏顶部Info区域 */
        config.hideTopInfo(getIntent().getBooleanExtra(KEY_DRAMA_HIDE_TOP_INFO,false));
        /** 设置隐藏底部Info区域 */
        config.hideBottomInfo(getIntent().getBooleanExtra(KEY_DRAMA_HIDE_BOTTOM_INFO,false));
        /** 设置隐藏更多按钮*/
        config.hideMore(getIntent().getBooleanExtra(KEY_DRAMA_HIDE_MORE,false));
        /** 设置隐藏非wifi下播放提示 */
        config.hideCellularToast(getIntent().getBooleanExtra(KEY_DRAMA_HIDE_CELLULAR_TOAST,false));
        /** 设置剧情简介顶部距离 */
        config.setScriptTipsTopMargin(getIntent().getIntExtra(KEY_DRAMA_SCRIPT_TOP_MARGIN,-1));
        /** 设置剧集底部icp距离底部距离 */
        config.setIcpTipsBottomMargin(getIntent().getIntExtra(KEY_DRAMA_ICP_BOTTOM_MARGIN,-1));
        /** 距离顶 */
        config.setTopOffset(getIntent().getIntExtra(KEY_DRAMA_TOP_OFFSET,-1));
        /** 距离底 */
        config.setBottomOffset(getIntent().getIntExtra(KEY_DRAMA_BOTTOM_OFFSET,-1));
        /**
         * 设置自定义上报
         */
        if (enableCustomReport) {
            // Installed only when the custom-report extra is true; each callback's context and
            // millis are forwarded to enterCustomReport.
            config.setCustomReport((context, millis) -> enterCustomReport(context, millis));
        }
        /** 插入 Draw自定义view */
        if (insertDrawAd) {
            // Registered only when draw ad insertion was requested. The SDK asks this provider
            // where to insert pages and for the view to show at each of them.
            config.adCustomProvider(new IDJXDramaAdCustomProvider() {
                @Override
                public List<Integer> getDetailDrawAdPositions() {
                    // The string is parsed again on every call. For example, "3,7" gives [3, 7],
                    // and a null or empty config gives an empty list.
                    return toNumberList(insertDrawAdConfigStr);
                }

                @Override
                public IDJXCustomView getDetailAdDrawView() {
                    // A new view object is returned per request, with the activity as the context
                    // for the views it creates.
                    return new DramaDrawAdView(DramaDetailActivity2.this);
                }
            });
        }

        /**
         * 创建DJXWidget
         */
        if (drama != null) {
            // Opens at drama.id and episode drama.index with the config above. fromGid is sent as
            // text, so an absent extra becomes "0". This is the only place dpWidget is assigned,
            // which is why init and onDestroy check it for null.
            dpWidget = DJXSdk.factory().createDramaDetail(
                    DJXWidgetDramaDetailParams.obtain(drama.id, drama.index, config)
                            /* 追剧时长 */
                            .currentDuration(playDuration)
                            /* 透传FromGid */
                            .fromGid(String.valueOf(fromGid))
                            /* 设置该Widget位于哪里 */
                            .from(DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DRAMA_CARD)
            );
        }
    }

    private void enterCustomReport(Context context, long millis) {
    }



    /**
     * Releases the widget built in initWidget. The destroy call is skipped when none was built,
     * for example when the SDK had not started or no drama was parsed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dpWidget != null) {
            dpWidget.destroy();
        }
    }

    /**
     * Splits on commas and parses each piece with Integer.parseInt: "2,5,9" gives [2, 5, 9], and
     * "2,5," gives [2, 5] because split drops trailing empty pieces. Each piece must be a plain
     * integer: " 5" or the empty middle piece of "2,,5" makes parseInt throw
     * NumberFormatException.
     */
    private List<Integer> toNumberList(String positions) {
        if (positions == null || positions.isEmpty()) {
            return new ArrayList<>();
        }
        List<Integer> result = new ArrayList<>();
        String[] temp = positions.split(",");
        for (String t : temp) {
            result.add(Integer.parseInt(t));
        }
        return result;
    }

    // drama 插入draw广告
    private class DramaDrawAdView implements IDJXCustomView {
        /**
         * The activity passed in by getDetailAdDrawView; used to create the views in bindHolder.
         */
        private Context ctx;
        /**
         * Set by notifyListener. The click handler in bindHolder calls notifyDelete on it, so
         * notifyListener must have been called before the first click.
         */
        private IDJXNotifyListener myListener;

        public DramaDrawAdView(Context context) {
            ctx = context;
        }

        @Override
        public void notifyListener(IDJXNotifyListener listener) {
            myListener = listener;
        }

        /**
         * Only logs; the view itself is created in bindHolder.
         */
        @Override
        public void createHolder(int videoId, int videoIndex) {
            Log.d(TAG, "DramaDrawAdView createHolder");
        }

        /**
         * Builds a new view on each call. The -1 width and height in LayoutParams mean
         * MATCH_PARENT, so the page fills the slot, with the text centered on the
         * default_window_bg color. Tapping the text asks the SDK, through myListener, to delete
         * this item.
         */
        @Override
        public View bindHolder(int videoId, int videoIndex) {
            Log.d(TAG, "DramaDrawAdView bindHolder");
            TextView text = new TextView(ctx);
            text.setText("这是一个伪 Draw 广告");
            text.setTextColor(Color.BLACK);
            text.setOnClickListener(v -> myListener.notifyDelete());
            LinearLayout ll = new LinearLayout(ctx);
            ll.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            ll.setBackground(ctx.getDrawable(R.color.default_window_bg));
            ll.setGravity(Gravity.CENTER);
            ll.addView(text);
            return ll;
        }

        @Override
        public void selectHolder(int videoId, int videoIndex) {
            Log.d(TAG, "DramaDrawAdView selectHolder");
        }

        @Override
        public void onDestroy() {
            Log.d(TAG, "DramaDrawAdView onDestroy");
        }
    }

}
