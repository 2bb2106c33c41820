/*
 * Shows one drama in the SDK's detail widget, configured from the launching intent. onCreate
 * parses the drama from JSON and copies the playback, ad and report options into fields. init then
 * calls initWidget, which turns those fields and further intent flags into a DJXDramaDetailConfig,
 * creates the widget and places its fragment in fl_container. The widget is destroyed together
 * with the activity. When draw ads are enabled, DramaDrawAdView supplies the view shown at the
 * positions listed in a comma-separated extra, and tapping it asks the SDK to remove that view.
 */
package com.elsavel.drama.modules.drama;

import locale.LocaleContextWrapper;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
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

@Keep
public class DramaDetailActivity2 extends AppCompatActivity {
    /**
     * Log tag for the lifecycle logs of DramaDrawAdView.
     */
    private static final String TAG = "DramaDetailActivity";

    public static final String KEY_DRAMA_AD_MODE = "key_drama_ad_mode";
    public static final String KEY_DRAMA_FREE_SET = "key_drama_free_set";
    public static final String KEY_DRAMA_LOCK_SET = "key_drama_lock_set";
    public static final String KEY_DRAMA_PLAY_DURATION = "key_drama_play_duration";
    public static final String KEY_DRAMA_ENABLE_INFINITY = "key_drama_enable_infinity";
    public static final String KEY_DRAMA_ENABLE_CONTINUES_UNLOCK = "key_drama_enable_continues_unlock";
    public static final String KEY_CUSTOM_REPORT_PAGE = "key_custom_report_page";

    public static final String KEY_DRAMA_HIDE_LIKE_BUTTON = "key_drama_hide_like_button";
    public static final String KEY_DRAMA_HIDE_FAVOR_BUTTON = "key_drama_hide_favor_button";
    public static final String KEY_DRAMA_HIDE_REWARD_DIALOG = "key_drama_hide_reward_dialog";
    public static final String KEY_DRAMA_HIDE_BACK = "key_drama_hide_back";
    public static final String KEY_DRAMA_HIDE_TOP_INFO = "key_drama_hide_top_info";
    public static final String KEY_DRAMA_HIDE_BOTTOM_INFO = "key_drama_hide_bottom_info";
    public static final String KEY_DRAMA_HIDE_MORE = "key_drama_hide_more";
    public static final String KEY_DRAMA_HIDE_CELLULAR_TOAST = "key_drama_hide_cellular_toast";
    public static final String KEY_DRAMA_INSERT_CUSTOM_VIEW = "key_drama_insert_custom_view";
    public static final String KEY_DRAMA_INSERT_DRAW_AD_CONFIG = "key_drama_insert_draw_ad_config";
    public static final String KEY_DRAMA_INSERT_DRAW_AD = "key_drama_insert_draw_ad";
    public static final String KEY_DRAMA_ICP_BOTTOM_MARGIN = "key_drama_icp_bottom_margin";
    public static final String KEY_DRAMA_SCRIPT_TOP_MARGIN = "key_drama_script_top_margin";
    public static final String KEY_FROM_GID = "from_gid";

    public static final String KEY_DRAMA_TOP_OFFSET = "key_drama_top_offset";
    public static final String KEY_DRAMA_BOTTOM_OFFSET = "key_drama_bottom_offset";

    public static final String KEY_GLOBAL_SPEED= "djxsdk_tt_player_global_speed";

    /**
     * Set once init has run, even when no widget was created because drama was null, so a repeated
     * init call does not retry.
     */
    private boolean isInited = false;
    private IDJXWidget dpWidget;
    private DJXDrama drama;

    private boolean isRewardArrived = false;
    private DJXDramaUnlockAdMode adMode;
    private boolean enableInfiniteScroll;
    private boolean enableContinuesUnlock;
    private boolean enableCustomReport = false;

    private int freeSet;
    private int lockSet;
    private int playDuration;
    private long fromGid;
    private boolean insertDrawAd = false;
    private String insertDrawAdConfigStr;

    @Override
    public void attachBaseContext(Context newBase) {
        // Resources of this activity are resolved through the context returned by
        // LocaleContextWrapper.wrap, so the wrapping has to happen here, when the base context is
        // attached.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout has to contain fl_container, because init places the widget fragment there.
        setContentView(ResourceIds.layout.drama_activity_detail);
        String res = getIntent().getStringExtra("outerDrama");
        // The drama arrives as JSON under "outerDrama". If this yields null, initWidget creates no
        // widget and the screen keeps the bare layout.
        drama = JSON.parseObject(res,DJXDrama.class);
        // A missing extra leaves adMode null, and that null is passed as is to
        // DJXDramaDetailConfig.obtain.
        adMode = (DJXDramaUnlockAdMode) getIntent().getSerializableExtra(KEY_DRAMA_AD_MODE);
        freeSet = getIntent().getIntExtra(KEY_DRAMA_FREE_SET, 0);
        playDuration = getIntent().getIntExtra(KEY_DRAMA_PLAY_DURATION, 0);
        enableInfiniteScroll = getIntent().getBooleanExtra(KEY_DRAMA_ENABLE_INFINITY, false);
        enableCustomReport = getIntent().getBooleanExtra(KEY_CUSTOM_REPORT_PAGE, false);
        // Defaults to 0 when the extra is absent, and initWidget then sends it as the string "0".
        fromGid = getIntent().getLongExtra(KEY_FROM_GID, 0L);
        insertDrawAd = getIntent().getBooleanExtra(KEY_DRAMA_INSERT_DRAW_AD, false);
        // Holds the comma-separated draw ad positions, which are used only when insertDrawAd is
        // true; see toNumberList.
        insertDrawAdConfigStr = getIntent().getStringExtra(KEY_DRAMA_INSERT_DRAW_AD_CONFIG);

        // In this class init is reached only through this check, so the widget is built only if
        // the SDK reports a successful start when the activity is created.
        if (DJXSdk.isStartSuccess()) {
            init();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dpWidget stays null if init never ran or drama was null.
        if (dpWidget != null) {
            dpWidget.destroy();
        }
    }

    private void init() {
        if (isInited) {
            return;
        }
        initWidget();
        // replace removes any fragment already in fl_container before it adds the widget's
        // fragment.
        if (dpWidget != null) {
            getSupportFragmentManager().beginTransaction().replace(ResourceIds.id.fl_container, dpWidget.getFragment()).commit();
        }
        isInited = true;
    }

    private void initWidget() {
        // The three callbacks of the unlock listener have empty bodies, so this screen takes no
        // action on custom ad requests or on the start and end of the unlock flow.
        DJXDramaDetailConfig config = DJXDramaDetailConfig.obtain(adMode, freeSet, new IDJXDramaUnlockListener() {
            @Override
            public void showCustomAd(DJXDrama drama, IDJXDramaUnlockListener.CustomAdCallback callback) {
            }

            @Override
            public void unlockFlowEnd(@NonNull DJXDrama drama,
                    @NonNull IDJXDramaUnlockListener.UnlockErrorStatus status,
                    @NonNull Map<String, ? extends Object> map) {
            }

            @Override
            public void unlockFlowStart(@NonNull DJXDrama drama,
                    @NonNull IDJXDramaUnlockListener.UnlockCallback callback,
                    @NonNull Map<String, ? extends Object> map) {
            }
        });
        config.infiniteScrollEnabled(enableInfiniteScroll);
        config.adListener(new DefaultAdListener());
        // Each hide flag defaults to false, so an absent extra leaves that option off.
        config.hideLikeButton(getIntent().getBooleanExtra(KEY_DRAMA_HIDE_LIKE_BUTTON, false));
        config.hideFavorButton(getIntent().getBooleanExtra(KEY_DRAMA_HIDE_FAVOR_BUTTON, false));
        config.hideRewardDialog(getIntent().getBooleanExtra(KEY_DRAMA_HIDE_REWARD_DIALOG, false));
        config.hideBack(getIntent().getBooleanExtra(KEY_DRAMA_HIDE_BACK, false), null);
        config.hideTopInfo(getIntent().getBooleanExtra(KEY_DRAMA_HIDE_TOP_INFO, false));
        config.hideBottomInfo(getIntent().getBooleanExtra(KEY_DRAMA_HIDE_BOTTOM_INFO, false));
        config.hideMore(getIntent().getBooleanExtra(KEY_DRAMA_HIDE_MORE, false));
        config.hideCellularToast(getIntent().getBooleanExtra(KEY_DRAMA_HIDE_CELLULAR_TOAST, false));
        // Margins and offsets default to -1 when absent and are handed to the config unchanged.
        config.setScriptTipsTopMargin(getIntent().getIntExtra(KEY_DRAMA_SCRIPT_TOP_MARGIN, -1));
        config.setIcpTipsBottomMargin(getIntent().getIntExtra(KEY_DRAMA_ICP_BOTTOM_MARGIN, -1));
        config.setTopOffset(getIntent().getIntExtra(KEY_DRAMA_TOP_OFFSET, -1));
        config.setBottomOffset(getIntent().getIntExtra(KEY_DRAMA_BOTTOM_OFFSET, -1));
        // The relay gets kind 2, and its onEnter routes that kind to forwardToCustomReport of this
        // class.
        if (enableCustomReport) {
            config.setCustomReport(new DramaCallbackRelay(DramaDetailActivity2.this, 2));
        }
        // The config gets a provider only when draw ads are enabled. The provider returns a new
        // DramaDrawAdView on each request and the positions parsed from insertDrawAdConfigStr.
        if (insertDrawAd) {
            config.adCustomProvider(new IDJXDramaAdCustomProvider() {

                @Override
                public IDJXCustomView getDetailAdDrawView() {
                    return new DramaDrawAdView(DramaDetailActivity2.this);
                }

                @Override
                public List<Integer> getDetailDrawAdPositions() {
                    // The string is parsed again on every call; for example, "3,5,8" gives [3, 5,
                    // 8].
                    return toNumberList(insertDrawAdConfigStr);
                }

            });
        }
        

        // The widget opens at drama.id and drama.index, resumes at playDuration, carries fromGid
        // as a decimal string and marks the entry as DRAMA_CARD.
        if (drama != null) {
            dpWidget = DJXSdk.factory().createDramaDetail(DJXWidgetDramaDetailParams.obtain(drama.id, drama.index, config)
                    .currentDuration(playDuration).fromGid(String.valueOf(fromGid))
                    .from(DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DRAMA_CARD));

        }

    }

    private void enterCustomReport(Context context, long gid) {
    }

    /**
     * Lets {@link DramaCallbackRelay} reach the private custom report handler.
     */
    public static void forwardToCustomReport(DramaDetailActivity2 activity, Context context, long gid) {
        activity.enterCustomReport(context, gid);
    }

    /**
     * Null or empty input gives an empty list. Items are not trimmed, so "3, 5" throws
     * NumberFormatException on " 5", and so does the empty middle item in "3,,5". String.split
     * drops trailing empty strings, so "3,5," gives [3, 5].
     */
    private List<Integer> toNumberList(String str) {
        if (str == null || str.isEmpty()) {
            return new ArrayList<>();
        }

        List<Integer> list = new ArrayList<>();
        String[] arr = str.split(",");
        for (String item : arr) {
            int i = Integer.parseInt(item);
            list.add(i);
        }

        return list;
    }

    /**
     * Custom view the SDK places at draw ad positions. Each bind builds a centered label over the
     * window background color, and tapping the label calls notifyDelete on the listener the SDK
     * handed over.
     */
    public class DramaDrawAdView implements IDJXCustomView {

        private Context ctx;
        /**
         * Set by the SDK through notifyListener. onDrawAdClick dereferences it, so a click before
         * that call throws NullPointerException.
         */
        private IDJXCustomView.IDJXNotifyListener myListener;

        public DramaDrawAdView(Context context) {
            this.ctx = context;
        }

        @Override
        public void createHolder(int id, int pos) {
            Log.d(TAG, "DramaDrawAdView createHolder");
        }

        @Override
        public View bindHolder(int id, int pos) {
            Log.d(TAG, "DramaDrawAdView bindHolder");

            // A new view tree is built on every bind, and id and pos are ignored, so every slot
            // looks the same.
            TextView tv = new TextView(ctx);
            tv.setText("这是一个伪 Draw 广告");
            tv.setTextColor(Color.BLACK);
            tv.setOnClickListener((v) -> {
                onDrawAdClick(v);
            });

            LinearLayout layout = new LinearLayout(ctx);
            // The container fills its slot and centers the label, and ctx.getDrawable turns the
            // color resource into the background drawable.
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            layout.setBackground(ctx.getDrawable(ResourceIds.color.default_window_bg));
            layout.setGravity(Gravity.CENTER);
            layout.addView(tv);

            return layout;
        }

        @Override
        public void selectHolder(int id, int pos) {
            Log.d(TAG, "DramaDrawAdView selectHolder");
        }

        @Override
        public void onDestroy() {
            Log.d(TAG, "DramaDrawAdView onDestroy");
        }

        @Override
        public void notifyListener(IDJXCustomView.IDJXNotifyListener listener) {
           myListener = listener;
        }

        /**
         * Entry for {@link DrawAdClickListener} type 0.
         */
        public static void handleClick(DramaDrawAdView adView, View v) {
            adView.onDrawAdClick(v);
        }

        private void onDrawAdClick(View v) {
            this.myListener.notifyDelete();
        }
    }
}
