/*
 * Builds and keeps current the user's profile page. onCreateView sizes the toolbar to the status
 * bar, binds the views, starts a feed ad and wires each tappable view to a MineClickListener by
 * index. On each onResume, and whenever the fragment is shown again, loadUserData reads the saved
 * user JSON and token from PrefsStore, sets loggedOut, and has updateUserUi redraw the header and
 * wallet fields from userInfo. When logged in it also requests fresh user and extended data, and
 * it always requests the banner list; the results go to callbacks that hold this fragment. Pending
 * refreshTask posts on mainHandler are cancelled on pause and when the view is destroyed, and the
 * ad is destroyed along with the view.
 */
package com.elsavel.drama.ui.frag;

import app.callback.ResponseDispatcher;
import app.callback3.MineClickListener;
import app.callback3.MineDataCallback;
import app.callback3.ScrollAlphaListener;
import app.delegate.TaskRunner;
import app.device.DeviceChannelUtils;
import app.display.AppLogUtils;
import app.util3.PrefsStore;
import app.util.ValueHelper;
import app.util2.ShareUtils;
import api.request.ApiClient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.elsavel.drama.R;
import com.elsavel.drama.core.ad.FeedAdHelper;
import com.elsavel.drama.ui.WalletActivity;

/**
 * 「我的」页面: user info, wallet summary, banners, menu entries and a feed ad.
 */
public class MineFragment extends Fragment {

    // ---- bound views ----
    public TextView inviteText;
    public TextView levelText;
    public TextView activateView;
    public TextView invitationEntry;
    public TextView withdrawEntry;
    public TextView balanceCountText;
    public TextView balanceText;
    public TextView coinCountText;
    public TextView coinText;
    public ImageView avatarView;
    public ImageView toolbarAvatarView;
    public TextView nicknameView;
    public View badgeView;
    public TextView toolbarNameText;
    public View titleBarOverlay;
    public View extraEntry;
    public FeedAdHelper feedAd;
    public FrameLayout adContainer;
    public ViewPager bannerPager;
    public LinearLayout bannerIndicatorLayout;

    // ---- state ----
    public JSONObject userInfo = new JSONObject();
    /**
     * Replaced with an empty object whenever updateUserUi draws the logged-out state.
     */
    public JSONObject extraData = new JSONObject();
    public final JSONArray listData = new JSONArray();
    /**
     * Prefix joined to relative avatar paths; it is read once in onCreateView from the "oss"
     * preference and is empty if that preference is absent.
     */
    public String ossPrefix = "";
    /**
     * Status bar height plus 44dp, in pixels, kept in a public field so other code can read it
     * after onCreateView.
     */
    public int titleBarHeight;
    /**
     * Starts true, so until loadUserData runs the page is treated as logged out.
     */
    public boolean loggedOut = true;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posted to mainHandler elsewhere; pending posts are removed in onPause and onDestroyView so
     * it cannot run while the page is paused or has no view.
     */
    public final TaskRunner refreshTask = new TaskRunner(this, 15);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_drama_center, container, false);
        // Status bar padding
        int statusBar = AppLogUtils.getStatusBarHeight(getContext());
        // Adds 0.5 before the int cast to round 44dp to the nearest pixel, e.g. density 2.0 gives
        // 88.5 → 88; with a 24px status bar the bar is 112px.
        int barHeight = statusBar + (int) (44 * getResources().getDisplayMetrics().density + 0.5f);
        titleBarHeight = barHeight;
        View toolbar = root.findViewById(R.id.mine_toolbar);
        ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
        lp.height = barHeight;
        toolbar.setLayoutParams(lp);
        // Top padding equal to the status bar keeps the toolbar contents below it while the
        // toolbar itself extends under the status bar.
        toolbar.setPadding(0, statusBar, 0, 0);

        // Title bar
        View titleBar = root.findViewById(R.id.mine_titlebar);
        // The title bar is optional in the layout; without it only the toolbar is resized.
        if (titleBar != null) {
            ViewGroup.LayoutParams tlp = titleBar.getLayoutParams();
            tlp.height = barHeight;
            titleBar.setLayoutParams(tlp);
        }
        titleBarOverlay = root.findViewById(R.id.mine_titlebar_overlay);
        toolbarAvatarView = root.findViewById(R.id.mine_toolbar_avatar);
        toolbarNameText = root.findViewById(R.id.mine_toolbar_name);
        // The overlay starts fully transparent; its alpha is changed later by the scroll listener
        // attached below.
        titleBarOverlay.setAlpha(0);

        // Scroll listener
        ((ScrollView) root.findViewById(R.id.mine_scrollview)).setOnScrollChangeListener(new ScrollAlphaListener(this, 0));

        // bindViews
        nicknameView = root.findViewById(R.id.mine_nickname);
        inviteText = root.findViewById(R.id.mine_invite_text);
        levelText = root.findViewById(R.id.mine_level);
        badgeView = root.findViewById(R.id.mine_badge);
        activateView = root.findViewById(R.id.mine_activate);
        invitationEntry = root.findViewById(R.id.mine_invitation);
        withdrawEntry = root.findViewById(R.id.mine_withdraw);
        balanceCountText = root.findViewById(R.id.mine_balance_count);
        balanceText = root.findViewById(R.id.mine_balance);
        coinCountText = root.findViewById(R.id.mine_coin_count);
        coinText = root.findViewById(R.id.mine_coin);
        avatarView = root.findViewById(R.id.mine_avatar);
        extraEntry = root.findViewById(R.id.mine_extra);
        // Hidden at creation; nothing in this class makes it visible again.
        extraEntry.setVisibility(View.GONE);
        // Feed ad for mine page
        adContainer = root.findViewById(R.id.mine_ad_container);
        bannerPager = root.findViewById(R.id.mine_banner_pager);
        bannerIndicatorLayout = root.findViewById(R.id.mine_banner_indicator);
        // The ad is attached to the mine_h5_container view and loaded right away, on every view
        // creation.
        feedAd = new FeedAdHelper(getActivity(), 127, "mine");
        feedAd.attach((ViewGroup) root.findViewById(R.id.mine_h5_container));
        feedAd.load();
        ossPrefix = PrefsStore.getString("oss", "");

        // User info cell
        root.findViewById(R.id.mine_userinfo).setOnClickListener(new MineClickListener(this, 6));
        extraEntry.setOnClickListener(new MineClickListener(this, 7));
        root.findViewById(R.id.mine_wallet_entry).setOnClickListener(new MineClickListener(this, 8));
        root.findViewById(R.id.mine_earnings_entry).setOnClickListener(new MineClickListener(this, 9));

        // Wallet rows
        root.findViewById(R.id.mine_balance_row).setOnClickListener(new MineClickListener(this, 10));
        root.findViewById(R.id.mine_coin_row).setOnClickListener(new MineClickListener(this, 11));

        // Menu items
        root.findViewById(R.id.mine_menu_history).setOnClickListener(new MineClickListener(this, 0));
        root.findViewById(R.id.mine_menu_games).setOnClickListener(new MineClickListener(this, 1));
        root.findViewById(R.id.mine_menu_sign).setOnClickListener(new MineClickListener(this, 2));
        root.findViewById(R.id.mine_menu_setting).setOnClickListener(new MineClickListener(this, 3));
        invitationEntry.setOnClickListener(new MineClickListener(this, 4));
        withdrawEntry.setOnClickListener(new MineClickListener(this, 5));

        return root;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Stops any queued refreshTask from running against a view that no longer exists.
        mainHandler.removeCallbacks(refreshTask);
        if (feedAd != null) {
            feedAd.destroy();
            // Setting the field to null lets onHiddenChanged skip reload once the ad has been
            // destroyed.
            feedAd = null;
        }
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment becomes visible again; it refreshes user data and reloads
        // the ad if one still exists.
        if (!hidden) {
            loadUserData();
            if (feedAd != null) feedAd.reload();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        mainHandler.removeCallbacks(refreshTask);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The activity can be null if the fragment is detached, so the system UI flag is set only
        // when one exists.
        if (getActivity() != null) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(8192);
        }
        loadUserData();
    }

    // ---- data loading ----

    public final boolean isViewReady() {
        // True only while the fragment is attached and its view exists, meaning view fields can be
        // touched.
        return isAdded() && getView() != null;
    }

    public final int dpToPx(int dp) {
        // Rounds to the nearest pixel, e.g. 12dp at density 2.75 is 33px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public final void updateUserUi() {
        // Logged-out state: zeroes the wallet figures, shows the login prompt text and hides the
        // avatars and badge.
        if (loggedOut) {
            extraData = new JSONObject();
            balanceCountText.setText("0");
            balanceText.setText("0.00");
            coinCountText.setText("0");
            coinText.setText("0.00");
            nicknameView.setText("点击登录");
            toolbarNameText.setText("点击登录");
            inviteText.setText("");
            levelText.setText("");
            badgeView.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);
            toolbarAvatarView.setVisibility(View.INVISIBLE);
            // Reset nickname_view layout params
            View nicknameRow = (View) nicknameView.getParent();
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) nicknameRow.getLayoutParams();
            lp.leftMargin = 0;
            nicknameRow.setLayoutParams(lp);
            nicknameView.setMinHeight(dpToPx(60));
            nicknameView.setGravity(17);
            activateView.setText("立即开通");
        } else {
            avatarView.setVisibility(View.VISIBLE);
            toolbarAvatarView.setVisibility(View.VISIBLE);
            // Reset nickname_view layout params for logged-in state
            View nicknameRow = (View) nicknameView.getParent();
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) nicknameRow.getLayoutParams();
            lp.leftMargin = dpToPx(12);
            nicknameRow.setLayoutParams(lp);
            nicknameView.setMinHeight(0);
            nicknameView.setGravity(8388611);
            nicknameView.setText(userInfo.getString("nickname"));
            toolbarNameText.setText(userInfo.getString("nickname"));

            StringBuilder sb = new StringBuilder();
            if (userInfo.get("invite") != null) {
                sb.append("用户ID: ").append(userInfo.get("invite"));
            }
            Object pInvite = userInfo.get("pinvite");
            Object paInvite = userInfo.get("painvite");
            String friendId = "";
            // A pinvite of "0" counts as absent and falls back to painvite, e.g. invite 1001,
            // pinvite 0, painvite 2002 gives "用户ID: 1001   好友ID: 2002".
            if (pInvite != null && !"0".equals(String.valueOf(pInvite))) {
                friendId = String.valueOf(pInvite);
            } else if (paInvite != null) {
                friendId = String.valueOf(paInvite);
            }
            if (!friendId.isEmpty()) {
                // The three-space separator is added only when a user ID was already written, so a
                // friend ID alone has no leading gap.
                if (sb.length() > 0) sb.append("   ");
                sb.append("好友ID: ").append(friendId);
            }
            inviteText.setText(sb.toString());
            levelText.setText("会员等级: " + userInfo.getString("user_type_name"));

            badgeView.setVisibility(View.GONE);

            String avatarUri = userInfo.getString("avatar");
            // Data URIs and empty values fall through to the grey fill; paths without an http
            // start are combined with ossPrefix before being loaded.
            if (!TextUtils.isEmpty(avatarUri) && !avatarUri.startsWith("data:image")) {
                if (!avatarUri.startsWith("http")) {
                    avatarUri = ValueHelper.appendTwo(new StringBuilder(), ossPrefix, avatarUri);
                }
                Glide.with(this)
                        .load(avatarUri)
                        .placeholder(android.R.color.darker_gray)
                        .circleCrop()
                        .into(avatarView);
                Glide.with(this)
                        .load(avatarUri)
                        .placeholder(android.R.color.darker_gray)
                        .circleCrop()
                        .into(toolbarAvatarView);
            } else {
                avatarView.setImageResource(android.R.color.darker_gray);
                toolbarAvatarView.setImageResource(android.R.color.darker_gray);
            }

            // The null check comes first, so a missing dtime shows the default activation text
            // rather than being read as a number.
            if (userInfo.get("dtime") != null && userInfo.getIntValue("dtime") > 0) {
                activateView.setText(userInfo.getString("dtime_text"));
            } else {
                activateView.setText("立即开通");
            }
        }
    }

    public final void loadUserData() {
        // Update login state from local storage
        JSONObject saved = PrefsStore.getJson("userInfo");
        userInfo = saved != null ? saved : new JSONObject();
        String token = PrefsStore.getString("token", "");
        // Both a non-empty saved token and a bound device are required; if either is missing, the
        // page is drawn logged out.
        loggedOut = TextUtils.isEmpty(token) || !DeviceChannelUtils.isUserBound();
        updateUserUi();

        // Remote refresh user info
        if (!loggedOut) {
            // The remote refresh is skipped when logged out, so the UI then relies only on what
            // was drawn from local storage.
            ShareUtils.saveUserInfo(ShareUtils.buildDeviceInfo(requireContext()), new ResponseDispatcher(this, token, 4));
            ShareUtils.saveUserInfoExtends(new JSONObject(), new MineDataCallback(this, 0));
        }

        // Channel data switches
        JSONObject channelData = PrefsStore.getJson("appChannelData");
        // A switch changes visibility only if its key is present; a value of 1 shows the entry,
        // any other value hides it, and a missing key leaves it as it was.
        if (channelData != null) {
            if (channelData.containsKey("is_invitation_switch")) {
                invitationEntry.setVisibility(channelData.getIntValue("is_invitation_switch") == 1 ? View.VISIBLE : View.GONE);
            }
            if (channelData.containsKey("is_tixian_switch")) {
                withdrawEntry.setVisibility(channelData.getIntValue("is_tixian_switch") == 1 ? View.VISIBLE : View.GONE);
            }
        }

        // Banner list for mine page
        ApiClient.sendAfterSignatureCheck("pno", "bannerList", new JSONObject(), false, new MineDataCallback(this, 1));

    }

    public final void openWallet(int tabIndex) {
        Intent intent = new Intent(requireContext(), WalletActivity.class);
        // WalletActivity receives the tab index under the "tabsId" extra.
        intent.putExtra("tabsId", tabIndex);
        startActivity(intent);
    }
}
