/*
 * Embeds a DJX SDK short-drama draw feed in a Weex component. The constructor parses the DramaObj
 * attribute as JSON. When the host FrameLayout is built, the window is kept awake and, if the SDK
 * has started, init creates the draw widget from that JSON and adds its fragment to the layout by
 * view id. The isInited flag makes init run at most once. destroy undoes this: it clears the
 * screen flag, removes and destroys the widget fragment, and empties the layout.
 */
package com.example.athree_CSJDJ;

import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXWidget;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDrawListener;
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode;
import com.bytedance.sdk.djx.params.DJXWidgetDrawParams;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.Map;

public class CSJDJDrawView extends WXComponent<FrameLayout> {  //短剧视频
    private FrameLayout MainView;
    public FragmentActivity MainActivity;
    /**
     * Parsed DramaObj attribute; initDrawWidget reads shortplay_id from it.
     */
    private JSONObject object = null;

    private IDJXWidget dpWidget = null;
    /**
     * Set after the first init even if no widget was created, so a failed creation is not retried.
     */
    private boolean isInited = false;


    public CSJDJDrawView(WXSDKInstance instance, WXVContainer parent, int index, BasicComponentData basicComponentData) {
        super(instance, parent, index, basicComponentData);
    }

    public CSJDJDrawView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        MainActivity = (FragmentActivity) instance.getContext();
        // Requires a DramaObj attribute whose string form is a JSON object.
        object = JSONObject.parseObject(basicComponentData.getAttrs().get("DramaObj").toString());
    }

    @Override
    protected FrameLayout initComponentHostView(Context context) {
        MainView = new FrameLayout(context);
        MainView.setBackgroundColor(Color.BLUE);
        MainActivity.getWindow().addFlags(FLAG_KEEP_SCREEN_ON);
        // The fragment transaction in init uses this id as its container, so it must be set before
        // init runs.
        MainView.setId(View.generateViewId());
        // init is private and called only here, so the feed appears only if the SDK is ready at
        // this moment; otherwise the layout stays empty.
        if (DJXSdk.isStartSuccess()) {
            init();
        }
        return MainView;
    }

    private void init() {
        if (isInited) {
            return;
        }
        initDrawWidget();
        // The widget is attached only when the factory returned one.
        if (dpWidget != null) {
            FragmentTransaction transaction = MainActivity.getSupportFragmentManager().beginTransaction();
            transaction.add(MainView.getId(), dpWidget.getFragment());
            // commit schedules the transaction, so the fragment is added later on the main thread,
            // not before this method returns.
            transaction.commit();
        }
        isInited = true;
    }

    private void initDrawWidget() {
        Log.i("createCustomView","==="+object.getInteger("shortplay_id"));
        // fastjson's getLong returns null for a missing key; for example {} gives null and
        // topDramaId falls back to 21548, while {"shortplay_id":123} gives 123.
        Long shortplayId = object.getLong("shortplay_id");
        IDJXDrawListener drawListener = new IDJXDrawListener() {//此监听为非抽象类，可只覆盖对应的方法使用
            @Override
            public View createCustomView(ViewGroup group, Map<String, Object> map) {
                //自定义view创建的监听
                return super.createCustomView(group, map);
            }

        };
        // Detail pages opened from the feed use the common unlock-ad mode with a
        // DefaultDramaUnlockListener.
        DJXDramaDetailConfig config = DJXDramaDetailConfig.obtain(DJXDramaUnlockAdMode.MODE_COMMON,
                -1, new DefaultDramaUnlockListener(-1, null));
        DJXWidgetDrawParams params = DJXWidgetDrawParams.obtain();
        params.adOffset(0)//广告距中间的位置偏移
                .drawContentType(1)//视频类型
                .drawChannelType(1)//Feed流视频类型
                .hideChannelName(true)//是否隐藏短剧频道名称
                .hideLikeButton(true)//右侧边栏点赞
                .hideFavorButton(true)//右侧边栏追剧
                .hideDramaInfo(true)//是否隐藏短剧信息
                .hideDramaEnter(true)//是否隐藏短剧封面
                .dramaFree(10)//短剧免费集（大于0）
                .topDramaId(shortplayId != null ? shortplayId : 21548)//置顶短剧id
                .hideClose(false, null)//是否隐藏关闭按钮
                .listener(new DefaultDrawListener(drawListener))
                .adListener(new DefaultAdListener(null))
                .detailConfig(config);


        // The factory builds the widget from these params; its fragment is what init adds to
        // MainView.
        dpWidget = DJXSdk.factory().createDraw(params);
    }

    @Override
    public void destroy() {
        MainActivity.getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
        if (dpWidget != null) {
            // commitAllowingStateLoss avoids an exception when the activity has already saved its
            // state, which can happen during teardown.
            MainActivity.getSupportFragmentManager().beginTransaction()
                    .remove(dpWidget.getFragment()).commitAllowingStateLoss();
            dpWidget.destroy();
        }
        // Clears whatever child views the fragment left in the container.
        MainView.removeAllViews();
        super.destroy();
    }
}
