/*
 * Shows a paged drama catalogue under a two-level nav: types on top, and sub-categories filtered
 * from one shared category list by the type's "nav" value. onViewCreated fires three requests.
 * startIfReady proceeds only after both bannerLoaded and categoryLoaded are true, then selects the
 * first type and applies any pending id pair. selectType rebuilds both copies of the nav bars,
 * then restoreOrReset either refills items from pageCache or calls requestPage. onPageLoaded
 * stores each result under the key captured at request time, and only a result for the current
 * selection reaches items and the adapter through updateList or a range insert.
 */
package com.elsavel.drama.ui.frag;

import app.delegate.TaskRunner;

import api.request.ApiClient;

import app.callback.BackgroundTask;

import app.callback3.TheaterDataCallback;
import app.callback3.TheaterSpanSizeLookup;
import app.callback3.PageState;
import app.callback3.FragmentCallback;
import app.callback3.TheaterRefreshListener;
import app.callback3.MainTabClickListener;
import app.callback3.TheaterClickListener;
import app.callback3.TheaterSpanSizeLookup2;
import app.callback3.TheaterFlingListener;
import app.callback3.GestureTouchListener;
import app.callback3.TheaterScrollListener;

import app.display.AppLogUtils;

import json.JsonBuilder;

import app.permission.ClickDispatcher;

import app.util3.PrefsStore;

import config.AppConstants;

import dialog.DialogUtil;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.elsavel.drama.R;
import com.elsavel.drama.ui.PlayerActivity;
import com.elsavel.drama.ui.adapter.TheaterAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/** @描述 短剧 */
public class TheaterFragment extends Fragment {

    /**
     * Assigned in onCreateView, so startIfReady, selectType and onPageLoaded need the view to
     * exist before they run.
     */
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public TextView emptyView;
    public TheaterAdapter adapter;

    // 1=三列网格, 2/4=线性列表, -1=尚未设置
    public int layoutType = -1;

    /**
     * banners gates the carousel in onResume when it has more than one entry; types feeds the top
     * nav; allCategories is the pool that getCategoriesForNav filters; subCategories is cleared
     * and refilled in place for the selected type.
     */
    public final JSONArray banners = new JSONArray();
    public final JSONArray types = new JSONArray();
    public final JSONArray allCategories = new JSONArray();
    public final JSONArray subCategories = new JSONArray();
    /**
     * requestPage reads "nav" and "id" from these; currentSubType is an empty object when the type
     * has no sub-categories, so its id is null and "0" is sent instead.
     */
    public JSONObject currentType = new JSONObject();
    public JSONObject currentSubType = new JSONObject();

    /**
     * Positions in types and subCategories; together they form cacheKey().
     */
    public int selectedTypeIndex = 0;
    public int selectedSubIndex = 0;
    /**
     * page is the page number sent by requestPage; pageCount comes from the last response, and
     * updateList compares the two to choose the footer text; requestPage resets pageSize to 15 or
     * 20.
     */
    public int page = 1, pageSize = 15, pageCount = 1;
    /**
     * Set true by restoreOrReset before a fresh request, and false when a cached state is restored
     * or a page for the current key arrives.
     */
    public boolean loading = false;
    /**
     * Lets startIfReady run its body at most once, even if called again after both flags are set.
     */
    public boolean initialized = false;
    public boolean bannerLoaded = false;
    public boolean categoryLoaded = false;
    /**
     * Lets the first selectType(0, null) run even though index 0 already equals selectedTypeIndex.
     */
    public boolean hasSelectedType = false;
    /**
     * Base prepended by resolveUrl to relative image paths; read from prefs in onCreateView.
     */
    public String ossUrl = "";

    /**
     * pageCache is keyed by "typeIndex_subIndex"; selectedSubIndexes remembers, per type index,
     * the last sub index so switching back to a type restores it; items is the list currently
     * shown.
     */
    public final HashMap<String, PageState> pageCache = new HashMap<>();
    public final HashMap<Integer, Integer> selectedSubIndexes = new HashMap<>();
    public final ArrayList<JSONObject> items = new ArrayList<>();

    // Selection applied once the fragment's data is ready
    public String pendingId, pendingSubId;

    /**
     * Views of the header inflated from theater_nav_widget, which the adapter shows as its first
     * row.
     */
    public ViewPager viewPager;
    public FrameLayout specialNavContainer;
    public LinearLayout topNavLayout, subNavLayout;
    public HorizontalScrollView topNavScroll, subNavScroll;

    // Second copy of the nav bars inside the fragment layout's nav header
    public View navHeader;
    /**
     * Side copies are rebuilt alongside the header bars, so both always show the same entries and
     * selection.
     */
    public LinearLayout sideNavLayout, sideSubNavLayout;
    public HorizontalScrollView sideSubNavScroll;
    public LinearLayout topTabLayout;

    /**
     * Runs on the main thread; bannerRunnable is posted in onResume and removed in onPause and
     * onDestroyView so it does not fire while the fragment is hidden or its view is gone.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final TaskRunner bannerRunnable = new TaskRunner(this, 16);

    /**
     * initialized is set before the empty check, so an empty type list shows emptyView once and is
     * never retried here. The pending pair is applied only when both ids are non-null; if just one
     * is set, both stay pending.
     */
    public static void startIfReady(TheaterFragment fragment) {
        if (fragment.bannerLoaded && fragment.categoryLoaded && !fragment.initialized) {
            fragment.initialized = true;
            if (fragment.types.isEmpty()) {
                fragment.emptyView.setVisibility(View.VISIBLE);
                return;
            }
            fragment.selectType(0, null);
            String typeId = fragment.pendingId;
            if (typeId != null) {
                String subId = fragment.pendingSubId;
                if (subId != null) {
                    fragment.pendingId = null;
                    fragment.pendingSubId = null;
                    fragment.selectByIds(typeId, subId);
                }
            }
        }
    }

    /**
     * Ignored until startIfReady has run. An unmatched typeId falls back to type 0 and an
     * unmatched subId to sub 0. The sub list comes from getCategoriesForNav, so its indexes match
     * the subCategories that selectType builds, including the prepended "0" entry: ids "7","9"
     * become "0","7","9", and subId "9" gives sIdx 2.
     */
    public final void selectByIds(String typeId, String subId) {
        if (!initialized || types.isEmpty()) return;
        int tIdx = 0;
        for (int i = 0; i < types.size(); i++) {
            if (typeId.equals(types.getJSONObject(i).getString("id"))) {
                tIdx = i;
                break;
            }
        }
        JSONArray subs = getCategoriesForNav(types.getJSONObject(tIdx).getIntValue("nav"));
        int sIdx = 0;
        for (int i = 0; i < subs.size(); i++) {
            if (subId.equals(subs.getJSONObject(i).getString("id"))) {
                sIdx = i;
                break;
            }
        }
        // Passing a non-null sub index skips selectType's same-type early return, so re-selecting
        // the current type still switches the sub-category.
        selectType(tIdx, sIdx);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        View v = inflater.inflate(R.layout.fragment_theater, container, false);
        int sbHeight = AppLogUtils.getStatusBarHeight(getContext());
        // Top padding clears the status bar plus 8 px.
        v.setPadding(v.getPaddingLeft(), sbHeight + 8, v.getPaddingRight(), 0);

        // Inflated against the container but not attached; the adapter places it itself.
        View headerView = inflater.inflate(R.layout.theater_nav_widget, container, false);
        viewPager = headerView.findViewById(R.id.viewpager);
        specialNavContainer = headerView.findViewById(R.id.special_nav_container);
        topTabLayout = headerView.findViewById(R.id.top_feed_tabs);
        topNavLayout = headerView.findViewById(R.id.top_nav_layout);
        subNavLayout = headerView.findViewById(R.id.sub_nav_layout);
        topNavScroll = headerView.findViewById(R.id.top_nav_scroll);
        subNavScroll = headerView.findViewById(R.id.sub_nav_scroll);

        recyclerView = v.findViewById(R.id.recyclerview);
        swipeRefresh = v.findViewById(R.id.swipe_refresh);
        emptyView = v.findViewById(R.id.empty_view);

        navHeader = v.findViewById(R.id.nav_header);
        sideNavLayout = v.findViewById(R.id.side_top_nav_layout);
        sideSubNavLayout = v.findViewById(R.id.side_sub_nav_layout);
        sideSubNavScroll = v.findViewById(R.id.side_sub_nav_scroll);

        // Read before the adapter is built, because the adapter and resolveUrl both use it.
        ossUrl = PrefsStore.getString("oss", "");
        adapter = new TheaterAdapter(ossUrl,
                new TheaterRefreshListener(this),
                new TheaterRefreshListener(this));
        adapter.headerView = headerView;
        adapter.notifyDataSetChanged();
        // The header must be set first, since createGridLayoutManager picks its span lookup from
        // adapter.headerView. layoutType is still -1 here, so the first updateList replaces this
        // manager with a new one.
        recyclerView.setLayoutManager(createGridLayoutManager());
        recyclerView.setAdapter(adapter);

        swipeRefresh.setColorSchemeResources(android.R.color.holo_orange_light);
        swipeRefresh.setOnRefreshListener(new TheaterRefreshListener(this));

        // Fling gestures reach the detector through an item touch listener, so they are seen
        // without consuming normal list scrolling.
        GestureDetector gestureDetector = new GestureDetector(getContext(), new TheaterFlingListener(this));
        recyclerView.addOnItemTouchListener(new GestureTouchListener(gestureDetector));
        recyclerView.addOnScrollListener(new TheaterScrollListener(this));

        View btnSearch = v.findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(new ClickDispatcher(this, 7));
        View clAll = v.findViewById(R.id.cl_all);
        clAll.setOnClickListener(new MainTabClickListener());

        return v;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // startIfReady waits on both flags instead of relying on call order.
        ApiClient.sendAfterSignatureCheck("pno", "bannerList", new JSONObject(),
                false, new TheaterDataCallback(this, 0));
        JSONObject p1 = new JSONObject();
        p1.put("type", "type1");
        ApiClient.sendAfterSignatureCheck("pno", "categoryList", p1,
                false, new TheaterDataCallback(this, 1));
        JSONObject p2 = new JSONObject();
        p2.put("type", "type");
        ApiClient.sendAfterSignatureCheck("pno", "categoryList", p2,
                false, new TheaterDataCallback(this, 2));
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (banners.size() > 1) {
            // Removing before posting keeps repeated resumes from queuing the runnable twice.
            handler.removeCallbacks(bannerRunnable);
            handler.postDelayed(bannerRunnable, 4000);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        handler.removeCallbacks(bannerRunnable);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(bannerRunnable);
    }

    public final void openPlayer(int index, long vid, long historyTime) {
        Intent i = new Intent(getContext(), PlayerActivity.class);
        i.putExtra("vid", vid);
        i.putExtra("mid", 0);
        // A negative index is clamped to 0.
        i.putExtra("play_nums", Math.max(0, index));
        i.putExtra("currentPlayTime", historyTime);
        startActivity(i);
    }

    // =====================================================================
    // Type / sub-type selection
    // =====================================================================

    public final void selectType(int index, Integer selectSubIndex) {
        // Out-of-range indexes are ignored.
        if (index < 0 || index >= types.size()) return;
        // After the first selection, tapping the current type without a sub index does nothing.
        if (hasSelectedType && index == selectedTypeIndex && selectSubIndex == null) return;

        // Saves the outgoing type's sub index; selectedSubIndex still belongs to the old type at
        // this point.
        selectedSubIndexes.put(selectedTypeIndex, selectedSubIndex);
        selectedTypeIndex = index;
        currentType = types.getJSONObject(index);

        if (selectSubIndex != null) {
            // An explicit sub index overrides the remembered one for the new type.
            selectedSubIndexes.put(index, selectSubIndex);
        }

        // selectedTypeIndex is updated before this rebuild because createTypeItemView reads it to
        // style the selected item.
        topNavLayout.removeAllViews();
        sideNavLayout.removeAllViews();
        for (int i = 0; i < types.size(); i++) {
            topNavLayout.addView(createTypeItemView(i, topNavLayout));
            sideNavLayout.addView(createTypeItemView(i, sideNavLayout));
        }

        JSONArray categories = getCategoriesForNav(currentType.getIntValue("nav"));
        int navType = currentType.getIntValue("nav");
        // nav 1 or 8 shows the special container; nav 2 or 3 hides the sub-category bar.
        specialNavContainer.setVisibility(navType == 1 || navType == 8 ? View.VISIBLE : View.GONE);
        subNavScroll.setVisibility(navType == 2 || navType == 3 ? View.GONE : View.VISIBLE);

        subCategories.clear();
        subCategories.addAll(categories);
        // A remembered index is used only if it still fits the new list: a remembered 3 against
        // two entries falls back to 0.
        Integer cachedSub = selectedSubIndexes.get(selectedTypeIndex);
        selectedSubIndex = (cachedSub != null && cachedSub >= 0 && cachedSub < subCategories.size())
                ? cachedSub : 0;
        if (!subCategories.isEmpty()) {
            currentSubType = subCategories.getJSONObject(selectedSubIndex);
        } else {
            currentSubType = new JSONObject();
        }
        // Sub nav is rebuilt after selectedSubIndex is final so the right item is highlighted;
        // restoreOrReset then uses the new cacheKey().
        refreshSubNav();
        restoreOrReset();

        // Auto-scroll top nav to show selected item
        if (topNavScroll != null && topNavLayout != null) {
            // Posted rather than run immediately, so the views just added can be measured first.
            topNavScroll.post(new BackgroundTask(6, this, topNavLayout, topNavScroll));
        }
        // Looked up inside navHeader on each call and null-checked before use.
        HorizontalScrollView sideNavScroll = (HorizontalScrollView) navHeader.findViewById(R.id.side_top_nav_scroll);
        if (sideNavScroll != null && sideNavLayout != null) {
            sideNavScroll.post(new BackgroundTask(6, this, sideNavLayout, sideNavScroll));
        }

        // Set last, so the early return above applies only after one full selection.
        hasSelectedType = true;
    }

    public final String cacheKey() {
        // Built from indexes, not ids: type 2 with sub 0 gives "2_0".
        return selectedTypeIndex + "_" + selectedSubIndex;
    }

    public final void onPageLoaded(JSONArray data, String key, int resultPage, int resultPageCount) {
        // Creates an empty state on the first result for a key.
        PageState state = pageCache.get(key);
        if (state == null) {
            state = new PageState();
            state.items = new JSONArray();
            state.pageIndex = 1;
            state.pageCount = 1;
            pageCache.put(key, state);
        }

        // A result for a selection the user has left goes only into the cache. Page 1, or an empty
        // cache, replaces the items; later pages append. loading and the adapter are left
        // untouched.
        if (!key.equals(cacheKey())) {
            if (resultPage <= 1 || state.items == null || state.items.isEmpty()) {
                state.items = new JSONArray();
            }
            for (int i = 0; i < data.size(); i++) {
                state.items.add(data.getJSONObject(i));
            }
            state.pageIndex = resultPage;
            state.pageCount = resultPageCount;
            if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
            return;
        }

        pageCount = resultPageCount;
        // Appends only for page 2 or later with items already shown; for example, page 2 arriving
        // over 15 items adds 15 more.
        boolean isAppend = resultPage > 1 && !items.isEmpty();
        if (!isAppend) items.clear();
        for (int i = 0; i < data.size(); i++) items.add(data.getJSONObject(i));

        // The cache gets its own list, so items.clear() in restoreOrReset cannot empty it; the
        // element objects are shared.
        JSONArray stateItems = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            stateItems.add(items.get(i));
        }
        state.items = stateItems;
        state.pageIndex = resultPage;
        state.pageCount = resultPageCount;
        loading = false;
        if (isAppend) {
            if (!data.isEmpty()) {
                // The header view, if present, occupies the first adapter position
                int start = adapter.items.size() + (adapter.headerView != null ? 1 : 0);
                for (int i = 0; i < data.size(); i++) adapter.items.add(data.getJSONObject(i));
                adapter.notifyItemRangeInserted(start, data.size());
            }
            // The footer row is last, so it is refreshed only when the adapter shows it.
            adapter.footerText = resultPage >= resultPageCount ? "—— 已显示全部内容 ——" : "加载中...";
            if (adapter.showLoading) {
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
            }
        } else {
            // A first page or a refresh goes through the full updateList, which may also switch
            // the layout manager.
            updateList();
        }
        if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
    }

    public final View createTypeItemView(int index, ViewGroup parent) {
        JSONObject cat = types.getJSONObject(index);
        View v = getLayoutInflater().inflate(R.layout.theater_nav_type_item, parent, false);
        ImageView img = v.findViewById(R.id.cat_icon);
        TextView title = v.findViewById(R.id.cat_title);

        title.setText(cat.getString("name"));
        boolean selected = (index == selectedTypeIndex);
        // The selected item loads "after_image" and the others "image"; with no URL the icon keeps
        // the layout's own visibility.
        String imgUrl = cat.getString(selected ? "after_image" : "image");
        if (imgUrl != null && !imgUrl.isEmpty()) {
            img.setVisibility(View.VISIBLE);
            Glide.with(this).load(resolveUrl(imgUrl)).into(img);
        }

        v.setBackgroundResource(selected ? R.drawable.bg_nav_selected_top : R.drawable.bg_nav_top);
        // ARGB colours: white when selected, grey otherwise.
        title.setTextColor(selected ? 0xFFFFFFFF : 0xFF666666);
        // Last argument is 1 here and 0 in createSubItemView, which separates type taps from sub
        // taps in the shared listener.
        v.setOnClickListener(new TheaterClickListener(this, index, 1));
        return v;
    }

    public final TextView createSubItemView(int index, ViewGroup parent) {
        JSONObject cat = subCategories.getJSONObject(index);
        TextView tv = (TextView) getLayoutInflater().inflate(R.layout.theater_nav_sub_item, parent, false);
        tv.setText(cat.getString("name"));
        boolean selected = (index == selectedSubIndex);
        tv.setBackgroundResource(selected ? R.drawable.bg_nav_selected_sub : R.drawable.bg_nav_sub);
        // Selected sub item gets orange text.
        tv.setTextColor(selected ? 0xFFFF6400 : 0xFF666666);
        tv.setOnClickListener(new TheaterClickListener(this, index, 0));
        return tv;
    }

    public final int dpToPx(int dp) {
        // At density 3, 24 dp gives 72 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public final void requestPage() {
        if (items.isEmpty()) {
            emptyView.setText("加载中...");
            emptyView.setVisibility(View.VISIBLE);
        }
        // Key and page are captured now, so onPageLoaded can file the result correctly even if the
        // selection changes before it arrives.
        String cacheKey = cacheKey();
        int reqPage = page;

        int source = currentType.getIntValue("nav");
        JSONObject data = new JSONObject();
        // nav 4 sends the sub id as "channel", the others as "type"; a missing id becomes "0".
        if (source == 4) {
            data.put("source", source);
            String subId = currentSubType.getString("id");
            data.put("channel", subId != null ? subId : "0");
        } else {
            data.put("source", source);
            String subId = currentSubType.getString("id");
            data.put("type", subId != null ? subId : "0");
        }
        data.put("id", currentType.getString("id"));
        // nav 2 pages hold 20 items, all others 15.
        pageSize = source == 2 ? 20 : 15;

        JSONObject params = new JSONObject();
        params.putAll(data);
        params.put("page", page);
        params.put("limit", pageSize);

        DialogUtil.requestDramaList(params, new FragmentCallback(reqPage, this, cacheKey, 1));
    }

    public final JSONArray getCategoriesForNav(int navType) {
        // Every branch except nav 4 keeps the categories whose "nav" equals navType. nav 4 uses
        // two fixed entries with ids "1" and "2".
        JSONArray filtered = new JSONArray();
        if (navType == 8) {
            for (int i = 0; i < allCategories.size(); i++) {
                JSONObject c = allCategories.getJSONObject(i);
                if (c.getIntValue("nav") == 8) filtered.add(c);
            }
        } else if (navType == 2 || navType == 3) {
            for (int i = 0; i < allCategories.size(); i++) {
                JSONObject c = allCategories.getJSONObject(i);
                if (c.getIntValue("nav") == navType) filtered.add(c);
            }
        } else if (navType == 4) {
            JSONObject g1 = JsonBuilder.of("name", "男频", "id", "1");
            JSONObject g2 = JsonBuilder.of("name", "女频", "id", "2");
            filtered.add(g1);
            filtered.add(g2);
        } else {
            for (int i = 0; i < allCategories.size(); i++) {
                JSONObject c = allCategories.getJSONObject(i);
                if (c.getIntValue("nav") == navType) filtered.add(c);
            }
        }
        // An "all" entry with id "0" is prepended when more than one entry remains and navType is
        // neither 5 nor 6: nav 4 goes from two entries to three, while a single entry is left
        // alone.
        if (filtered.size() > 1 && navType != 5 && navType != 6) {
            filtered.add(0, JsonBuilder.of("name", "全部", "id", "0"));
        }
        return filtered;
    }

    public final String resolveUrl(String url) {
        // Absolute http(s) URLs pass through unchanged. With ossUrl "cdn/" or "cdn", both "/a.jpg"
        // and "a.jpg" become "cdn/a.jpg", since exactly one slash is kept between the base and the
        // path.
        if (url == null || url.isEmpty()) return "";
        if (url.startsWith("http://") || url.startsWith("https://")) return url;
        if (url.startsWith("/")) return ossUrl.endsWith("/") ? ossUrl + url.substring(1) : ossUrl + url;
        return ossUrl.endsWith("/") ? ossUrl + url : ossUrl + "/" + url;
    }

    public final void restoreOrReset() {
        // On a cache hit, page becomes the last page loaded for that key and no request is sent.
        PageState cached = pageCache.get(cacheKey());
        if (cached != null) {
            page = cached.pageIndex;
            pageCount = cached.pageCount;
            loading = false;
            items.clear();
            for (int i = 0; i < cached.items.size(); i++) items.add(cached.items.getJSONObject(i));
            updateList();
            return;
        }
        // On a miss, page 1 is requested. updateList runs first and sets the "no data" text;
        // requestPage then replaces it with the loading text while items is empty.
        page = 1; pageCount = 1; loading = true;
        items.clear();
        updateList();
        requestPage();
    }

    // =====================================================================
    // List update & layout switching
    // =====================================================================

    public final GridLayoutManager createGridLayoutManager() {
        // Three columns; the span lookup depends on whether a header row is present.
        GridLayoutManager manager = new GridLayoutManager(requireContext(), 3);
        if (adapter.headerView != null) {
            manager.setSpanSizeLookup(new TheaterSpanSizeLookup(this));
        } else {
            manager.setSpanSizeLookup(new TheaterSpanSizeLookup2(this));
        }
        return manager;
    }

    public final void updateList() {
        emptyView.setText("暂无数据");
        int source = currentType.getIntValue("nav");
        // nav 2 maps to 2, nav 4 to 4, everything else to the grid (1). The manager is replaced
        // only when this changes, so going from 2 to 4 still creates a fresh linear manager.
        int newLayout = (source == 2) ? 2 : (source == 4 ? 4 : 1);

        if (newLayout != layoutType) {
            RecyclerView.LayoutManager lm;
            if (newLayout == 1) {
                lm = createGridLayoutManager();
            } else {
                lm = new LinearLayoutManager(requireContext());
            }
            recyclerView.setLayoutManager(lm);
            layoutType = newLayout;
        }

        // The footer shows only when items exist; its text marks the end once page reaches
        // pageCount.
        boolean showMore = !items.isEmpty();
        String loadMoreText = showMore ?
                (page >= pageCount ? "—— 已显示全部内容 ——" : "加载中...") : "";

        if (newLayout == 1) {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int gaps = dpToPx(24), margin = dpToPx(8);
            // For a screen 1080 px wide at density 3: gaps 72, margin 24, round(1008 / 3) - 24 =
            // 312 px per column, which coverHeight turns into the fixed cover height.
            int columnWidth = Math.round((screenWidth - gaps) / 3f) - margin;
            adapter.fixedHeight = AppConstants.coverHeight(columnWidth);
        } else {
            adapter.fixedHeight = 0;
        }

        adapter.setData(newLayout, items, showMore, loadMoreText);

        // Hidden as soon as any item is shown.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public final void refreshSubNav() {
        // Both sub bars are cleared and rebuilt so they match subCategories and selectedSubIndex.
        subNavLayout.removeAllViews();
        sideSubNavLayout.removeAllViews();
        for (int i = 0; i < subCategories.size(); i++) {
            subNavLayout.addView(createSubItemView(i, subNavLayout));
            sideSubNavLayout.addView(createSubItemView(i, sideSubNavLayout));
        }
        // Mirrors the visibility selectType set on subNavScroll, so this must run after that
        // assignment.
        sideSubNavScroll.setVisibility(subNavScroll.getVisibility());
    }
}
