/*
 * Hosts the drama detail player supplied by DJXSdk: it reads all player settings from the
 * launching intent, builds a detail config, asks the SDK factory for a widget and places that
 * widget's fragment into fl_container. onCreate parses the outerDrama JSON, stops early when the
 * SDK has not started, then runs init() and adds a watermark taken from the same JSON. Unlock
 * requests come back through DramaUnlockListener, which calls showContinuesDialog and the
 * loading-dialog helpers here. The companion's @JvmStatic entries let Java helpers read the
 * private intent-backed values and run the same dialog and watermark steps. onResume and onPause
 * register and clear this activity with AdManager and the Bus.
 */
package com.elsavel.drama.modules.drama

import locale.LocaleContextWrapper
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXCustomView
import com.bytedance.sdk.djx.IDJXWidget
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaAdCustomProvider
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo
import com.bytedance.sdk.djx.model.DJXDramaUnlockMethod
import com.bytedance.sdk.djx.model.DJXUnlockModeType
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams
import com.elsavel.drama.R
import com.elsavel.drama.core.event.Bus
import com.elsavel.drama.modules.ad.AdManager
import java.util.Locale

/**
 * 短剧详情页：通过 DJXSdk.factory().createDramaDetail 创建详情组件，
 * 用 supportFragmentManager 挂载，并处理解锁弹窗与水印。
 */
@Keep
class DramaDetailActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "DramaDetailActivity"

        /**
         * Shared by every instance and read only when initWidget builds the widget params, so a
         * caller must set it before starting the activity; it keeps its value for later launches
         * until it is changed.
         */
        var enterFrom: DJXWidgetDramaDetailParams.DJXDramaEnterFrom =
            DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DRAMA_CARD

        /**
         * Intent extra keys; initWidget falls back to false for each hide flag and to -1 for each
         * margin or offset that is absent.
         */
        const val KEY_FROM_GID = "from_gid"
        const val KEY_DRAMA_FREE_SET = "key_drama_free_set"
        const val KEY_DRAMA_LOCK_SET = "key_drama_lock_set"
        const val KEY_DRAMA_PLAY_DURATION = "key_drama_play_duration"
        const val KEY_DRAMA_ENABLE_INFINITY = "key_drama_enable_infinity"
        const val KEY_DRAMA_ENABLE_CONTINUES_UNLOCK = "key_drama_enable_continues_unlock"
        const val KEY_CUSTOM_REPORT_PAGE = "key_custom_report_page"
        const val KEY_DRAMA_AD_MODE = "key_drama_ad_mode"
        const val KEY_DRAMA_INSERT_DRAW_AD = "key_drama_insert_draw_ad"
        const val KEY_DRAMA_INSERT_DRAW_AD_CONFIG = "key_drama_insert_draw_ad_config"
        const val KEY_GLOBAL_SPEED = "djxsdk_tt_player_global_speed"

        const val KEY_DRAMA_HIDE_LIKE_BUTTON = "key_drama_hide_like_button"
        const val KEY_DRAMA_HIDE_FAVOR_BUTTON = "key_drama_hide_favor_button"
        const val KEY_DRAMA_HIDE_REWARD_DIALOG = "key_drama_hide_reward_dialog"
        const val KEY_DRAMA_HIDE_BACK = "key_drama_hide_back"
        const val KEY_DRAMA_HIDE_TOP_INFO = "key_drama_hide_top_info"
        const val KEY_DRAMA_HIDE_BOTTOM_INFO = "key_drama_hide_bottom_info"
        const val KEY_DRAMA_HIDE_MORE = "key_drama_hide_more"
        const val KEY_DRAMA_HIDE_CELLULAR_TOAST = "key_drama_hide_cellular_toast"
        const val KEY_DRAMA_INSERT_CUSTOM_VIEW = "key_drama_insert_custom_view"
        const val KEY_DRAMA_SCRIPT_TOP_MARGIN = "key_drama_script_top_margin"
        const val KEY_DRAMA_ICP_BOTTOM_MARGIN = "key_drama_icp_bottom_margin"
        const val KEY_DRAMA_TOP_OFFSET = "key_drama_top_offset"
        const val KEY_DRAMA_BOTTOM_OFFSET = "key_drama_bottom_offset"

        // Entries for the Java helpers (DramaActivityAccessor, DramaCallbackRelay, UnlockClickListener).
        @JvmStatic fun readFreeSet(activity: DramaDetailActivity): Int = activity.freeSet
        @JvmStatic fun readLockSet(activity: DramaDetailActivity): Int = activity.lockSet
        @JvmStatic fun readPlayDuration(activity: DramaDetailActivity): Int = activity.playDuration
        @JvmStatic fun readEnableInfiniteScroll(activity: DramaDetailActivity): Boolean = activity.enableInfiniteScroll
        @JvmStatic fun readEnableContinuesUnlock(activity: DramaDetailActivity): Boolean = activity.enableContinuesUnlock
        @JvmStatic fun readEnableCustomReport(activity: DramaDetailActivity): Boolean = activity.enableCustomReport
        @JvmStatic fun readAdMode(activity: DramaDetailActivity): DJXDramaUnlockAdMode = activity.adMode
        @JvmStatic fun readFromGid(activity: DramaDetailActivity): Long = activity.fromGid
        @JvmStatic fun readInsertDrawAd(activity: DramaDetailActivity): Boolean = activity.insertDrawAd
        @JvmStatic fun readInsertDrawAdConfig(activity: DramaDetailActivity): String? = activity.insertDrawAdConfigStr
        @JvmStatic fun readRewardAdId(activity: DramaDetailActivity): String = activity.rewardAdId
        @JvmStatic fun createDramaDetailListener(activity: DramaDetailActivity): DramaDetailListener = DramaDetailListener(activity)

        /** 水印跟随状态栏高度下移（addWatermarkOverlay 里 post 的同一步） */
        @JvmStatic
        fun updateWatermarkMargin(activity: DramaDetailActivity, lp: FrameLayout.LayoutParams, watermark: TextView) {
            // Same calculation as the post block in addWatermarkOverlay: with a status bar of 72
            // px at density 3, the top margin becomes 36 + 72 = 108 px.
            val statusTop = activity.window.decorView.rootWindowInsets?.systemWindowInsetTop ?: 0
            lp.topMargin = activity.dp2(12) + statusTop
            watermark.layoutParams = lp
        }

        @JvmStatic
        fun forwardToCustomReport(activity: DramaDetailActivity, context: Context, gid: Long) {
            activity.enterCustomReport(context, gid)
        }

        /** 连续解锁弹窗的确认键：继续按 lockSet 广告解锁 */
        @JvmStatic
        fun onContinuesConfirm(drama: DJXDrama, lockSet: Int, callback: IDJXDramaUnlockListener.UnlockCallback,
                               dialog: DialogInterface?, which: Int) {
            // Mirrors the positive button of showContinuesDialog: it asks the SDK to ad-unlock the
            // next lockSet episodes in continuous mode.
            callback.onConfirm(
                DJXDramaUnlockInfo(
                    drama.id, lockSet, DJXDramaUnlockMethod.METHOD_AD,
                    false, null, false, DJXUnlockModeType.UNLOCKTYPE_CONTINUES
                )
            )
        }

        /** 连续解锁弹窗的关闭键：取消本次解锁并关闭弹窗 */
        @JvmStatic
        fun onContinuesCancel(drama: DJXDrama, lockSet: Int, callback: IDJXDramaUnlockListener.UnlockCallback,
                              dialog: DialogInterface?, which: Int) {
            // Mirrors the negative button of showContinuesDialog: it sends the six-argument unlock
            // info with the final flag set to true, then cancels the dialog if one was passed in.
            callback.onConfirm(DJXDramaUnlockInfo(drama.id, lockSet, DJXDramaUnlockMethod.METHOD_AD, false, null, true))
            dialog?.cancel()
        }


    }

    /**
     * Created lazily by showUnlockLoading and set back to null by hideUnlockLoading, so each load
     * after a hide builds a fresh dialog.
     */
    private var unlockLoadingDialog: ProgressDialog? = null

    private var drama: DJXDrama? = null
    /**
     * Kept as raw JSON so fields that DJXDrama does not map, such as watermark, can still be read.
     */
    private var outerDramaJson: JSONObject? = null
    private var dpWidget: IDJXWidget? = null
    /**
     * Defaults are 5 free episodes and 2 episodes per unlock when the launcher does not supply
     * them.
     */
    private val freeSet by lazy { intent.getIntExtra(KEY_DRAMA_FREE_SET, 5) }
    internal val lockSet by lazy { intent.getIntExtra(KEY_DRAMA_LOCK_SET, 2) }

    private val playDuration by lazy {
        // The extra is in seconds and the SDK receives milliseconds, so 30 becomes 30000; absent
        // means start from 0.
        val duration = intent.getIntExtra(KEY_DRAMA_PLAY_DURATION, 0) * 1000
        duration
    }

    private val enableInfiniteScroll by lazy {
        intent.getBooleanExtra(KEY_DRAMA_ENABLE_INFINITY, true)
    }
    internal val enableContinuesUnlock by lazy {
        intent.getBooleanExtra(KEY_DRAMA_ENABLE_CONTINUES_UNLOCK, false)
    }
    private val enableCustomReport by lazy {
        intent.getBooleanExtra(KEY_CUSTOM_REPORT_PAGE, false)
    }
    private val adMode by lazy {
        // A missing extra, or one of another type, makes the safe cast yield null, so the mode
        // falls back to MODE_SPECIFIC.
        val mode = intent.getSerializableExtra(KEY_DRAMA_AD_MODE) as? DJXDramaUnlockAdMode
        mode ?: DJXDramaUnlockAdMode.MODE_SPECIFIC
    }
    private val fromGid by lazy {
        // -1 marks "no source gid"; initWidget passes it on as the string "-1".
        val fromGid = intent.getLongExtra(KEY_FROM_GID, -1L)
        fromGid
    }

    private val insertDrawAd by lazy { intent.getBooleanExtra(KEY_DRAMA_INSERT_DRAW_AD, false) }
    private val insertDrawAdConfigStr by lazy { intent.getStringExtra(KEY_DRAMA_INSERT_DRAW_AD_CONFIG) }
    private val adPositions: MutableList<Int> = mutableListOf()

    internal val rewardAdId by lazy { intent.getStringExtra("reward_ad_id") ?: "YOUR_REWARD_AD_ID" }
    private val dramaDetailListener by lazy { DramaDetailListener(this) }

    private var isInited = false

    /**
     * Wraps the base context before the activity uses it, so resources and the strings shown here
     * follow the app's chosen locale.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Draws content behind the status and navigation bars; the watermark later adds the
        // status-bar inset so it does not sit under the bar.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.BLACK
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        setContentView(R.layout.drama_activity_detail)

        val outerDramaJson = intent.getStringExtra("outerDrama")
        // The same string is parsed twice: once as a generic object for extra fields and once into
        // the SDK model that supplies id and index.
        this.outerDramaJson = JSON.parseObject(outerDramaJson)
        this.drama = JSON.parseObject(outerDramaJson, DJXDrama::class.java)

        // Without a started SDK no widget can be created, so the page shows a toast and closes
        // instead of opening an empty container.
        if (!DJXSdk.isStartSuccess()) {
            Log.e("####", "DramaDetailActivity: DJX 未启动，无法打开短剧 outerDrama=${(outerDramaJson ?: "").take(120)}")
            Toast.makeText(this, "短剧模块初始化中，请稍后重试", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        init()
        // 用 outerDramaJson 里的 watermark 字段
        addWatermarkOverlay()
    }

    private fun addWatermarkOverlay() {
        // A blank value, or the literal text "(null)" or "<null>", counts as no watermark, and
        // nothing is added.
        val watermarkText = outerDramaJson?.getString("watermark") ?: ""
        if (watermarkText.isBlank() || watermarkText == "(null)" || watermarkText == "<null>") return
        // The text is added to the window's content frame above the player fragment, and it is
        // made neither clickable nor focusable so touches still reach the player.
        val contentView = findViewById<FrameLayout>(android.R.id.content) ?: return
        val watermark = TextView(this).apply {
            text = watermarkText
            setTextColor(Color.parseColor("#80FFFFFF"))
            textSize = 16f
            gravity = Gravity.CENTER_HORIZONTAL
            isClickable = false
            isFocusable = false
        }
        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            topMargin = dp2(12)
            leftMargin = dp2(80)
            rightMargin = dp2(80)
        }
        contentView.addView(watermark, lp)
        // 延迟到 WindowInsets 可用后补偿状态栏高度
        contentView.post {
            // Insets are read only after this post has run, since they may not be available while
            // onCreate is still running.
            val statusTop = window.decorView.rootWindowInsets?.systemWindowInsetTop ?: 0
            lp.topMargin = dp2(12) + statusTop
            watermark.layoutParams = lp
        }
    }

    /**
     * Converts dp to px and rounds to the nearest pixel: at density 2.75, 12 dp gives 12 × 2.75 +
     * 0.5 = 33.5, which truncates to 33.
     */
    private fun dp2(v: Int): Int = (v * resources.displayMetrics.density + 0.5f).toInt()

    private fun enterCustomReport(context: Context, gid: Long) {
        // 自定义举报页：暂无实现
    }

    private fun init() {
        // The guard keeps a second call from creating another widget and replacing the fragment
        // again.
        if (isInited) return
        initWidget()
        // When drama failed to parse, initWidget leaves dpWidget null and no fragment is
        // committed, so the container stays empty.
        dpWidget?.let {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fl_container, it.fragment)
                .commit()
        }
        isInited = true
    }

    private fun initWidget() {
        // The unlock listener is created here with a reference to this activity, so SDK unlock
        // callbacks can reach lockSet, rewardAdId and the dialogs.
        val config = DJXDramaDetailConfig.obtain(
            adMode,
            freeSet,
            DramaUnlockListener(this)
        )
        config.infiniteScrollEnabled(enableInfiniteScroll)
        config.listener(DefaultDramaListener(dramaDetailListener))
        config.adListener(DefaultAdListener())
        config.hideLikeButton(intent.getBooleanExtra(KEY_DRAMA_HIDE_LIKE_BUTTON, false))
        config.hideFavorButton(intent.getBooleanExtra(KEY_DRAMA_HIDE_FAVOR_BUTTON, false))
        config.hideRewardDialog(intent.getBooleanExtra(KEY_DRAMA_HIDE_REWARD_DIALOG, false))
        config.hideBack(intent.getBooleanExtra(KEY_DRAMA_HIDE_BACK, false), null)
        config.hideTopInfo(intent.getBooleanExtra(KEY_DRAMA_HIDE_TOP_INFO, false))
        config.hideBottomInfo(intent.getBooleanExtra(KEY_DRAMA_HIDE_BOTTOM_INFO, false))
        config.hideMore(intent.getBooleanExtra(KEY_DRAMA_HIDE_MORE, false))
        config.hideCellularToast(intent.getBooleanExtra(KEY_DRAMA_HIDE_CELLULAR_TOAST, false))
        config.setScriptTipsTopMargin(intent.getIntExtra(KEY_DRAMA_SCRIPT_TOP_MARGIN, -1))
        config.setIcpTipsBottomMargin(intent.getIntExtra(KEY_DRAMA_ICP_BOTTOM_MARGIN, -1))
        config.setTopOffset(intent.getIntExtra(KEY_DRAMA_TOP_OFFSET, -1))
        config.setBottomOffset(intent.getIntExtra(KEY_DRAMA_BOTTOM_OFFSET, -1))

        if (enableCustomReport) {
            // Installed only when the launcher asks for it; the SDK's context argument is
            // force-unwrapped before it reaches the report handler.
            config.setCustomReport { context, gid ->
                enterCustomReport(context!!, gid);
            }
        }
        if (insertDrawAd) {
            // Adds in-feed draw-ad slots filled by DramaDrawAdView at the positions parsed from
            // the config string; with no config string the provider returns null.
            config.adCustomProvider(object : IDJXDramaAdCustomProvider {
                override fun getDetailAdDrawView(): IDJXCustomView {
                    return DramaDrawAdView(this@DramaDetailActivity)
                }

                override fun getDetailDrawAdPositions(): List<Int>? {
                    insertDrawAdConfigStr?.let { return toNumberList(it) }
                    return null
                }
            })
        }

        drama?.let {
            // The widget starts at the parsed drama's episode index, resumes at playDuration, and
            // carries the source gid and the shared enterFrom value.
            dpWidget = DJXSdk.factory().createDramaDetail(
                DJXWidgetDramaDetailParams.obtain(
                    it.id,
                    it.index,
                    config
                ).currentDuration(playDuration).fromGid(fromGid.toString()).from(enterFrom)
            )
        }
    }


    /**
     * Splits on commas and parses each entry as an Int without trimming, so "3,6,9" gives [3, 6,
     * 9]; an empty string gives an empty list.
     */
    private fun toNumberList(str: String): List<Int> {
        if (str.isEmpty()) return emptyList()
        val result: MutableList<Int> = mutableListOf()
        val numbers = str.split(",")
        for (number in numbers) {
            result.add(number.toInt())
        }
        return result
    }

    /** 连续解锁确认弹窗：确认则继续解锁下一段剧集，关闭则取消 */
    internal fun showContinuesDialog(
        activity: Activity,
        lockSet: Int,
        drama: DJXDrama,
        callback: IDJXDramaUnlockListener.UnlockCallback,
        map: Map<String, *>?,
        startIndex: Int,
        endIndex: Int?
    ) {
        // Example: with lockSet 2 and startIndex 5 the message reads 第5-6集; with endIndex 7 the
        // button reads 再解锁7-8集.
        val builder = AlertDialog.Builder(activity)
        val message = if (lockSet == 1) {
            String.format(Locale.getDefault(), "您已解锁第%d集", startIndex, startIndex + lockSet - 1)
        } else {
            String.format(Locale.getDefault(), "您已解锁第%d-%d集", startIndex, startIndex + lockSet - 1)
        }
        // Without a first-unlock index the method returns before showing anything, and this dialog
        // never calls the callback.
        if (endIndex == null) return
        val confirmText = if (lockSet == 1) {
            String.format(Locale.getDefault(), "再解锁第%d集", endIndex, endIndex + lockSet - 1)
        } else {
            String.format(Locale.getDefault(), "再解锁%d-%d集", endIndex, endIndex + lockSet - 1)
        }
        // Not cancelable, so Back cannot dismiss it; the user has to press one of the two buttons,
        // and each of them reports back to the SDK through onConfirm.
        builder.setMessage(message).setCancelable(false)
            .setPositiveButton(confirmText) { _, _ ->
                callback.onConfirm(
                    DJXDramaUnlockInfo(
                        drama.id, lockSet,
                        DJXDramaUnlockMethod.METHOD_AD,
                        false, null, false,
                        DJXUnlockModeType.UNLOCKTYPE_CONTINUES
                    )
                )
            }
            .setNegativeButton("关闭弹窗") { dialog, _ ->
                callback.onConfirm(
                    DJXDramaUnlockInfo(
                        drama.id, lockSet,
                        DJXDramaUnlockMethod.METHOD_AD,
                        false, null, true
                    )
                )
                dialog.cancel()
            }
        val dialog: Dialog = builder.create()
        dialog.show()
    }

    /**
     * Reuses the existing dialog if one is still held; any exception thrown while creating or
     * showing it is ignored, so the unlock flow goes on without a spinner.
     */
    internal fun showUnlockLoading() {
        try {
            if (unlockLoadingDialog == null) {
                unlockLoadingDialog = ProgressDialog(this).apply {
                    setMessage("广告加载中...")
                    setCancelable(false)
                }
            }
            unlockLoadingDialog?.show()
        } catch (_: Exception) {}
    }

    internal fun hideUnlockLoading() {
        // The reference is cleared even if dismiss throws, so the next show starts with a new
        // dialog.
        try { unlockLoadingDialog?.dismiss() } catch (_: Exception) {}
        unlockLoadingDialog = null
    }

    private var isRewardArrived = false

    /**
     * Placeholder view for SDK draw-ad slots; tapping its text asks the widget, through the
     * listener it registered, to delete the slot.
     */
    class DramaDrawAdView(val ctx: Context) : IDJXCustomView {
        private var myListener: IDJXCustomView.IDJXNotifyListener? = null

        companion object {
            /** Entry for DrawAdClickListener: the fake draw ad asks the widget to remove it. */
            @JvmStatic
            fun forwardDeleteClick(view: DramaDrawAdView, v: View?) {
                // Does nothing until the SDK has passed a listener to notifyListener.
                view.myListener?.notifyDelete()
            }
        }

        override fun bindHolder(position: Int, index: Int): View {
            DemoLog.d(TAG, "DramaDrawAdView bindHolder")
            // A plain text label is centred vertically in a full-size LinearLayout that uses the
            // default window background.
            val tips = TextView(ctx).apply {
                text = String.format("这是一个伪 Draw 广告")
                setTextColor(Color.BLACK)
                setOnClickListener {
                    myListener?.notifyDelete()
                }
            }
            return LinearLayout(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                background = ctx.getDrawable(R.color.default_window_bg)
                setVerticalGravity(Gravity.CENTER)
                addView(tips)
            }
        }

        override fun createHolder(position: Int, index: Int) {
            DemoLog.d(TAG, "DramaDrawAdView createHolder")
        }

        override fun notifyListener(listener: IDJXCustomView.IDJXNotifyListener?) {
            // Stores the SDK listener; both click paths use it to call notifyDelete.
            myListener = listener
        }

        override fun onDestroy() {
            DemoLog.d(TAG, "DramaDrawAdView onDestroy")
        }

        override fun selectHolder(position: Int, index: Int) {
            DemoLog.d(TAG, "DramaDrawAdView selectHolder")
        }
    }

    override fun onPause() {
        super.onPause()
        // Posting null on pause and this activity on resume tells Bus subscribers which page, if
        // any, is in the foreground.
        Bus.post("playerFloatBall", null)
    }

    override fun onResume() {
        super.onResume()
        // 解锁激励视频在本页展示
        AdManager.setContext(this)
        Bus.post("playerFloatBall", this)
    }

    override fun onDestroy() {
        // The loading dialog is dismissed before super.onDestroy so it does not outlive the
        // activity's window; the widget is released after that.
        hideUnlockLoading()
        super.onDestroy()
        dpWidget?.destroy()
    }
}
