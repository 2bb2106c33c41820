/*
 * Hosts the four bottom tabs and switches between them by showing one fragment and hiding the rest
 * in one committed transaction. onCreate fills fragments from FragmentManager tags or
 * newTabFragment, wires each tab view to selectTab, and picks the first tab from saved state or
 * the launching intent; onNewIntent can switch later. When state is already saved, selectTab
 * stores pendingTab and onResume replays it. After each switch the tab styles and the coin float
 * ball are refreshed, and onPause hides the ball on the home tab. instanceRef gives other code
 * weak access to the live page.
 */
package com.elsavel.drama;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elsavel.drama.core.base.BaseActivity;
import com.elsavel.drama.modules.drama.CSJDJModule;
import com.elsavel.drama.ui.frag.HomeFragment;
import com.elsavel.drama.ui.frag.MineFragment;
import com.elsavel.drama.ui.frag.TheaterFragment;
import com.elsavel.drama.ui.frag.WelfareFragment;

import java.lang.ref.WeakReference;

import app.permission.FloatBall;

/**
 * 主页：内容区 + 底部四个 Tab（首页 / 剧场 / 福利 / 我的）。
 * fragments[] 的下标就是 Tab 下标，剧场固定在 1；selectTab(i) 显示对应 Fragment、隐藏其余。
 */
public class MainActivity extends BaseActivity {

    /** 当前存活的主页；没有时 get() 返回 null（引用本身永不为 null）。 */
    public static WeakReference<MainActivity> instanceRef = new WeakReference<>(null);

    public static final int TAB_HOME = 0;
    public static final int TAB_THEATER = 1;
    public static final int TAB_WELFARE = 2;
    public static final int TAB_MINE = 3;

    /** Intent extra：启动时要打开的 Tab 下标。 */
    public static final String EXTRA_TAB = "tab";

    /**
     * Index-aligned with the TAB_ constants; used both when adding fragments and when finding
     * restored ones.
     */
    public static final String[] TAB_TAGS = {"tab_home", "tab_theater", "tab_welfare", "tab_mine"};

    public final Fragment[] fragments = new Fragment[4];
    public final TextView[] tabViews = new TextView[4];
    /**
     * Starts at -1, so the first selectTab never takes the already-selected shortcut.
     */
    public int currentTab = -1;
    /** 状态保存后才请求的 Tab，onResume 时切换；-1 表示没有。 */
    public int pendingTab = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set here and in onResume; onDestroy clears it only if it still points to this instance,
        // so a newer page's reference survives.
        instanceRef = new WeakReference<>(this);
        // 短剧模块的宿主页（登录结果等写入它的 SharedPreferences）
        CSJDJModule.setContext(this);

        // 重建时沿用 FragmentManager 恢复的实例，否则新建；四个实例一开始就都在，
        // 剧场页未显示时也能接收待选分类。
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fragments.length; i++) {
            Fragment restored = fm.findFragmentByTag(TAB_TAGS[i]);
            // Reusing the restored fragment avoids adding a second one under the same tag.
            fragments[i] = restored != null ? restored : newTabFragment(i);
        }

        tabViews[TAB_HOME] = findViewById(R.id.tab_home);
        tabViews[TAB_THEATER] = findViewById(R.id.tab_theater);
        tabViews[TAB_WELFARE] = findViewById(R.id.tab_welfare);
        tabViews[TAB_MINE] = findViewById(R.id.tab_mine);
        for (int i = 0; i < tabViews.length; i++) {
            // A per-iteration copy is needed because the lambda can only capture an effectively
            // final value.
            final int index = i;
            tabViews[i].setOnClickListener(v -> selectTab(index));
        }

        int tab = TAB_HOME;
        if (savedInstanceState != null) {
            // On recreation the saved tab wins over the intent, so the page returns to the tab it
            // last showed.
            tab = savedInstanceState.getInt(EXTRA_TAB, TAB_HOME);
        } else if (getIntent() != null) {
            tab = getIntent().getIntExtra(EXTRA_TAB, TAB_HOME);
        }
        selectTab(tab);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Intents without the tab extra only replace the stored intent and leave the current tab
        // alone.
        if (intent != null && intent.hasExtra(EXTRA_TAB)) {
            selectTab(intent.getIntExtra(EXTRA_TAB, TAB_HOME));
        }
    }

    public static Fragment newTabFragment(int index) {
        switch (index) {
            case TAB_THEATER:
                return new TheaterFragment();
            case TAB_WELFARE:
                return new WelfareFragment();
            case TAB_MINE:
                return new MineFragment();
            default:
                // Any index other than 1, 2 or 3, including 0, gives the home fragment.
                return new HomeFragment();
        }
    }

    /**
     * 显示第 index 个 Tab 的 Fragment（首次显示时才添加），隐藏其余已添加的 Fragment。
     * 越界的下标不做任何事；重复选中当前 Tab 也不重建。
     */
    public final void selectTab(int index) {
        if (index < 0 || index >= fragments.length) {
            return;
        }
        if (isFinishing() || isDestroyed()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        // Between onSaveInstanceState and the next resume a commit would throw
        // IllegalStateException.
        if (fm.isStateSaved()) {
            // 状态已保存时不能再提交事务，只记下要显示的 Tab，回到前台时再切
            pendingTab = index;
            return;
        }
        // Already visible: only the styles are refreshed, with no transaction and no float ball
        // update.
        if (index == currentTab && fragments[index].isAdded() && !fragments[index].isHidden()) {
            updateTabStyle();
            return;
        }
        FragmentTransaction tx = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            Fragment f = fragments[i];
            if (i == index) {
                if (f.isAdded()) {
                    tx.show(f);
                } else {
                    // The tag is set only on first add; later selections just show the same
                    // instance.
                    tx.add(R.id.main_content, f, TAB_TAGS[i]);
                }
            } else if (f.isAdded() && !f.isHidden()) {
                tx.hide(f);
            }
        }
        // commitNow runs synchronously, so isAdded and isHidden are already accurate for the next
        // selectTab and currentTab matches the screen.
        tx.commitNow();
        currentTab = index;
        updateTabStyle();
        updateFloatBall();
    }

    public final void updateTabStyle() {
        for (int i = 0; i < tabViews.length; i++) {
            TextView tab = tabViews[i];
            if (tab == null) {
                continue;
            }
            boolean selected = i == currentTab;
            tab.setSelected(selected);
            // ARGB values: orange for the selected tab, grey for the rest.
            tab.setTextColor(selected ? 0xFFFF6400 : 0xFF999999);
        }
    }

    /**
     * 金币悬浮球只在首页 Tab 由这里挂载；福利页自己挂载/隐藏，剧场和我的页不显示。
     * 窗口还没挂上时不挂载（FloatBall 会逐帧重试），等 onAttachedToWindow 再挂。
     */
    public final void updateFloatBall() {
        // The ball needs an attached decor view with a window token; without one it waits for
        // onAttachedToWindow. On the welfare tab the ball is left as it is.
        if (currentTab == TAB_HOME) {
            if (getWindow() != null && getWindow().getDecorView().isAttachedToWindow()
                    && getWindow().getAttributes().token != null) {
                FloatBall.getInstance().show(this);
            }
        } else if (currentTab != TAB_WELFARE) {
            FloatBall.getInstance().hide();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Second chance to show the ball once the window exists.
        updateFloatBall();
    }

    @Override
    public void onResume() {
        super.onResume();
        instanceRef = new WeakReference<>(this);
        // pendingTab is cleared before selectTab, so if selectTab stores a new pending tab it is
        // not overwritten.
        if (pendingTab >= 0) {
            int wanted = pendingTab;
            pendingTab = -1;
            selectTab(wanted);
        } else {
            updateFloatBall();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the home tab's ball is managed from here, so only it is hidden.
        if (currentTab == TAB_HOME) {
            FloatBall.getInstance().hide();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A page saved before any tab was shown restores to home.
        outState.putInt(EXTRA_TAB, currentTab < 0 ? TAB_HOME : currentTab);
    }

    @Override
    public void onDestroy() {
        // Comparing first keeps a newer page's reference intact.
        if (instanceRef.get() == this) {
            instanceRef = new WeakReference<>(null);
        }
        super.onDestroy();
    }
}
