/*
 * Receives the results of welfare-screen requests and applies each one to a single
 * WelfareFragment, with kind choosing the branch. Kinds 0 to 2 advance or close the reward-ad flow
 * through the fragment's pendingCoinReward, retryCount, afterAdCallback and refreshUserData. Kinds
 * 4 to 6 fill the balance labels and rebuild the sign-in grid and the coin ranking from the
 * returned JSON; the grid and the ranking clear their old views first. Kinds 7 and 8 fetch and
 * show share progress, and any other kind feeds ad progress to the FloatBall singleton. onError
 * acts only for kinds 0 to 2.
 */
package app.callback3;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import api.request.ApiClient;
import api.request.ResultCallback;
import app.drama.listeners.ApiResponseHandler;
import app.permission.FloatBall;
import app.permission.PopupDialog2;
import app.util.ValueHelper;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.frag.WelfareFragment;

import java.text.DecimalFormat;
import java.util.Date;

// 福利页各项数据请求的回调，按 kind 分派
public final class WelfareDataCallback implements ResultCallback {

    /**
     * Selects the branch in both onSuccess and onError. A kind not listed in onSuccess lands in
     * its default ad-progress branch.
     */
    public final int kind;
    public final WelfareFragment fragment;

    public WelfareDataCallback(WelfareFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(int code, Object data) {
        switch (kind) {
            case 0: {
                WelfareFragment welfareFragment = (WelfareFragment) fragment;
                // A numeric result adds to the reward collected so far. Any other value, including
                // null, adds nothing but still counts as a step.
                if (data instanceof Number) {
                    welfareFragment.pendingCoinReward += ((Number) data).intValue();
                }
                welfareFragment.skipCount++;
                // While retryCount is under 2, another ad step runs. After that the flow ends by
                // granting pendingCoinReward if it is positive, or else by running afterAdCallback
                // directly. For example, retryCount 2 with pending 0 only runs afterAdCallback.
                if (welfareFragment.retryCount < 2) {
                    welfareFragment.runAdStep();
                } else if (welfareFragment.pendingCoinReward > 0) {
                    welfareFragment.grantCoinReward();
                } else {
                    welfareFragment.afterAdCallback.run();
                }
                break;
            }
            // kind 1: addCoin 结果
            case 1: {
                Log.e("####", ValueHelper.buildIntString(code, "[Welfare] addCoin 成功 code=", " data=")
                        .append(String.valueOf(data)).toString());
                WelfareFragment welfareFragment = (WelfareFragment) fragment;
                // The popup is skipped when adMode is 2 or when the fragment has no activity or is
                // detaching. afterAdCallback and refreshUserData run in every case, so the flow
                // still closes.
                if (welfareFragment.adMode != 2 && welfareFragment.getActivity() != null && !welfareFragment.isDetached() && !welfareFragment.isRemoving()) {
                    FragmentActivity ctx = WelfareFragment.resolveActivity(welfareFragment);
                    // The message is built from pendingCoinReward with the coin suffix, so that
                    // field must still hold the granted amount when this result arrives.
                    String desc = ValueHelper.appendIntAndString(welfareFragment.pendingCoinReward, new StringBuilder(), "金币");
                    new PopupDialog2(ctx, "恭喜获得", desc, "MissionPopup").show();
                }
                welfareFragment.afterAdCallback.run();
                welfareFragment.refreshUserData();
                break;
            }
            case 2: {
                WelfareFragment welfareFragment = (WelfareFragment) fragment;
                if (data instanceof Number) {
                    welfareFragment.pendingCoinReward += ((Number) data).intValue();
                }
                welfareFragment.skipCount++;
                // Same as kind 0, except that the closing path also refreshes user data when
                // nothing was earned.
                if (welfareFragment.retryCount < 2) {
                    welfareFragment.runAdStep();
                } else if (welfareFragment.pendingCoinReward > 0) {
                    welfareFragment.grantCoinReward();
                } else {
                    welfareFragment.afterAdCallback.run();
                    welfareFragment.refreshUserData();
                }
                break;
            }
            case 3: {
                WelfareFragment welfareFragment = (WelfareFragment) fragment;
                // Success only triggers the next fetch; the returned code and data are not used.
                welfareFragment.fetchCoinLookLimit();
                break;
            }
            // kind 4: 金币与余额
            case 4: {
                // Non-object results leave extraData and the labels unchanged.
                if (!(data instanceof JSONObject)) break;
                JSONObject result = (JSONObject) data;
                WelfareFragment welfareFragment = (WelfareFragment) fragment;
                welfareFragment.extraData = result;
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                // The cash shown is money + current_income + current_money, each read as 0 when
                // absent. For example, 1.5 + 0.25 + 0.3 formats as 2.05 with the 0.00 pattern.
                double base = welfareFragment.extraData.getDoubleValue("money");
                double extra = welfareFragment.extraData.getDoubleValue("current_income");
                base += extra;
                extra = welfareFragment.extraData.getDoubleValue("current_money");
                base += extra;
                welfareFragment.coinCountText.setText(String.valueOf(welfareFragment.extraData.getLongValue("coin")));
                welfareFragment.cashCountText.setText(decimalFormat.format(base));
                // The null check on cashTipText also gates bonusText, which gets the same cash
                // value with 元 appended.
                if (welfareFragment.cashTipText != null) {
                    welfareFragment.cashTipText.setText(String.valueOf(welfareFragment.extraData.getLongValue("coin")));
                    welfareFragment.bonusText.setText(decimalFormat.format(base) + "元");
                }
                break;
            }
            // kind 5: 签到列表，每行 4 格，第 7 天占两格
            case 5: {
                WelfareFragment welfareFragment = (WelfareFragment) fragment;
                // coinRules is refilled in place before the attachment check, so the rules update
                // even when no views can be built.
                JSONArray builder = welfareFragment.coinRules;
                if (!(data instanceof JSONArray)) break;
                JSONArray ruleArray = (JSONArray) data;
                builder.clear();
                builder.addAll(ruleArray);
                if (!welfareFragment.isAdded() || welfareFragment.getContext() == null) break;
                // Expects userInfo to be set; a missing sign_nums shows as 0 days.
                welfareFragment.totalCoinText.setText("已连续签到" + welfareFragment.userInfo.getIntValue("sign_nums") + "天");
                welfareFragment.signListLayout.removeAllViews();
                String todayKey = welfareFragment.dateFormat.format(new Date());
                int n = builder.size();
                // The row count rounds up to fit four cells per row: 7 rules give (7 + 3) / 4 = 2
                // rows, and 9 rules give 3.
                int rows = (n + 3) / 4;
                LinearLayout currentRow;
                for (int i = 0; i < rows; ++i) {
                    Context ctx = welfareFragment.requireContext();
                    currentRow = new LinearLayout(ctx);
                    currentRow.setOrientation(0);
                    // Each row gets zero height, weight 1 and a 4 dp top margin, so row heights
                    // come from weight sharing in signListLayout.
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                            -1, 0, 1.0F);
                    rowParams.topMargin = welfareFragment.dpToPx(4);
                    currentRow.setLayoutParams(rowParams);
                    for (int col = 0; col < 4; ++col) {
                        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
                                0, -1, 1.0F);
                        cellParams.setMargins(welfareFragment.dpToPx(5),
                                welfareFragment.dpToPx(3),
                                welfareFragment.dpToPx(5),
                                welfareFragment.dpToPx(3));
                        int idx = i * 4 + col;
                        // Index 6, the seventh rule, gets weight 2 so it spans two cells. With
                        // fewer rules, the spacer in that slot is double width as well.
                        boolean big = (idx == 6);
                        if (big) {
                            cellParams.weight = 2.0F;
                        }
                        if (idx < n) {
                            JSONObject item = builder.getJSONObject(idx);
                            Context ctx2 = welfareFragment.requireContext();
                            LinearLayout cell = new LinearLayout(ctx2);
                            cell.setOrientation(1);
                            cell.setLayoutParams(cellParams);
                            int id = item.getIntValue("id");
                            boolean claimed = item.getBooleanValue("is_sign");
                            String day = item.getString("sign_time");
                            // Days are compared as strings against today's dateFormat text, so an
                            // earlier day counts as missed only when that format sorts in date
                            // order. A null sign_time is never today and never missed.
                            boolean isToday = todayKey.equals(day);
                            boolean missed = false;
                            if (!isToday && day != null
                                    && day.compareTo(todayKey) < 0) {
                                missed = true;
                            }
                            if (big) {
                                cell.setGravity(19);
                                cell.setPadding(welfareFragment.dpToPx(20),
                                        welfareFragment.dpToPx(4),
                                        welfareFragment.dpToPx(20),
                                        welfareFragment.dpToPx(4));
                                cell.setBackgroundResource(2131230902);
                            } else {
                                cell.setGravity(17);
                                int bg = 2131230883;
                                // Small cells change background only for missed, unclaimed days;
                                // the big cell keeps one background whatever its state.
                                if (missed && !claimed) {
                                    bg = 2131230892;
                                }
                                cell.setBackgroundResource(bg);
                            }
                            Context ctx3 = welfareFragment.requireContext();
                            TextView statusText = new TextView(ctx3);
                            String statusLabel;
                            // Label priority is claimed, then missed, then the rule's name, so a
                            // claimed past day reads 已领取.
                            if (claimed) {
                                statusLabel = "已领取";
                            } else if (missed) {
                                statusLabel = "未领取";
                            } else {
                                statusLabel = item.getString("name");
                            }
                            statusText.setText(statusLabel);
                            statusText.setTextSize(12.0F);
                            if (!big) {
                                statusText.setGravity(1);
                            }
                            int statusColor = -16777216;
                            // A claimed cell or today's cell takes the accent color before missed
                            // is checked, so a claimed past day does not get the missed color.
                            if (claimed || isToday) {
                                statusColor = -29414;
                            } else if (missed) {
                                statusColor = -5394769;
                            }
                            statusText.setTextColor(statusColor);
                            cell.addView(statusText);
                            Context ctx4 = welfareFragment.requireContext();
                            ImageView statusIcon = new ImageView(ctx4);
                            statusIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            // The icon follows the same claimed, missed, default precedence as the
                            // label.
                            int iconRes = claimed ? 2131230901
                                    : (missed ? 2131230900 : 2131230903);
                            statusIcon.setImageResource(iconRes);
                            int iconSize = welfareFragment.dpToPx(26);
                            int iconHeight = welfareFragment.dpToPx(26);
                            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                                    iconSize, iconHeight);
                            iconParams.topMargin = welfareFragment.dpToPx(2);
                            cell.addView(statusIcon, iconParams);
                            Context ctx5 = welfareFragment.requireContext();
                            TextView coinText = new TextView(ctx5);
                            int coinValue = item.getIntValue("coin");
                            coinText.setText("+" + coinValue);
                            coinText.setTextSize(11.0F);
                            if (!big) {
                                coinText.setGravity(1);
                            }
                            int coinColor = -29414;
                            // The coin amount uses the missed color only when the day is past,
                            // unclaimed and not today.
                            if (!claimed && !isToday && missed) {
                                coinColor = -5394769;
                            }
                            coinText.setTextColor(coinColor);
                            coinText.setTypeface(null, 1);
                            cell.addView(coinText);
                            View clickTarget = cell;
                            // Each cell gets its own listener carrying the rule id and the three
                            // flags computed at build time. The flags are plain booleans, so a
                            // change of day shows only after the grid is rebuilt.
                            SignInClickListener clickListener = new SignInClickListener(
                                    welfareFragment, id, claimed, isToday, missed);
                            clickTarget.setOnClickListener(clickListener);
                            currentRow.addView(cell);
                        } else {
                            // With exactly 7 rules, the second row ends after the double-width
                            // seventh cell. Cells 4, 5 and 6 weigh 1 + 1 + 2 = 4, matching a full
                            // row, so no spacer is added for index 7. Any other size pads each
                            // empty slot with a spacer.
                            if (idx == 7 && n == 7) break;
                            Context ctx6 = welfareFragment.requireContext();
                            View spacer = new View(ctx6);
                            currentRow.addView(spacer, cellParams);
                        }
                    }
                    welfareFragment.signListLayout.addView(currentRow);
                }
                break;
            }
            // kind 6: 金币排行榜（前 5 名与我的排名）
            case 6: {
                // Non-object results leave the current ranking in place; otherwise it is cleared
                // and rebuilt.
                if (!(data instanceof JSONObject)) break;
                JSONObject result = (JSONObject) data;
                JSONArray rankList = result.getJSONArray("rank");
                JSONObject myRank = result.getJSONObject("my");
                WelfareFragment cx = (WelfareFragment) fragment;
                cx.coinRankLayout.removeAllViews();
                if (rankList != null) {
                    // At most five entries are shown, in the server's order. Positions come from
                    // the loop index, not from the data.
                    int count = Math.min(rankList.size(), 5);
                    for (int i = 0; i < count; ++i) {
                        JSONObject rankItem = rankList.getJSONObject(i);
                        int rank = i + 1;
                        ViewGroup target = cx.coinRankLayout;
                        String rankStr = String.valueOf(rank);
                        String name = rankItem.getString("nickname");
                        long amount = rankItem.getLongValue("coin_amount");
                        Context ctx = cx.requireContext();
                        LinearLayout row = new LinearLayout(ctx);
                        row.setOrientation(0);
                        row.setGravity(16);
                        row.setPadding(cx.dpToPx(4), cx.dpToPx(6), cx.dpToPx(4), cx.dpToPx(6));
                        Context ctx2 = cx.requireContext();
                        FrameLayout badgeFrame = new FrameLayout(ctx2);
                        int w1 = cx.dpToPx(60);
                        int h1 = cx.dpToPx(32);
                        LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(w1, h1);
                        badgeFrame.setLayoutParams(badgeParams);
                        // The first three positions get a medal image chosen by index. Later
                        // positions show their number centered in the same 60 dp badge frame.
                        if (i < 3) {
                            Context ctx3 = cx.requireContext();
                            ImageView medalView = new ImageView(ctx3);
                            int medalRes = i == 0 ? 2131230869 : (i == 1 ? 2131230870 : 2131230871);
                            medalView.setImageResource(medalRes);
                            medalView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            int mw = cx.dpToPx(30);
                            int mh = cx.dpToPx(30);
                            FrameLayout.LayoutParams medalParams = new FrameLayout.LayoutParams(mw, mh);
                            medalParams.gravity = 17;
                            badgeFrame.addView(medalView, medalParams);
                        } else {
                            Context ctx4 = cx.requireContext();
                            TextView rankText = new TextView(ctx4);
                            rankText.setText(rankStr);
                            rankText.setTextSize(14.0F);
                            rankText.setTextColor(-8883087);
                            rankText.setGravity(17);
                            FrameLayout.LayoutParams rankParams = new FrameLayout.LayoutParams(-1, -1);
                            badgeFrame.addView(rankText, rankParams);
                        }
                        row.addView(badgeFrame);
                        Context ctx5 = cx.requireContext();
                        TextView nameText = new TextView(ctx5);
                        // Names go through maskName before display, both in the top list and in
                        // the user's own row.
                        nameText.setText(WelfareFragment.maskName(name));
                        nameText.setTextSize(14.0F);
                        nameText.setTextColor(-13421773);
                        nameText.setMaxLines(1);
                        nameText.setEllipsize(TextUtils.TruncateAt.END);
                        // The name takes the leftover width on one line and is cut with an
                        // ellipsis, which keeps the coin amount visible.
                        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
                        row.addView(nameText, nameParams);
                        Context ctx6 = cx.requireContext();
                        LinearLayout coinRow = new LinearLayout(ctx6);
                        coinRow.setOrientation(0);
                        coinRow.setGravity(16);
                        Context ctx7 = cx.requireContext();
                        ImageView coinIcon = new ImageView(ctx7);
                        coinIcon.setImageResource(2131230868);
                        coinIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        int iw = cx.dpToPx(22);
                        int ih = cx.dpToPx(22);
                        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iw, ih);
                        coinRow.addView(coinIcon, iconParams);
                        Context ctx8 = cx.requireContext();
                        TextView amountText = new TextView(ctx8);
                        amountText.setText(String.valueOf(amount));
                        amountText.setTextSize(14.0F);
                        amountText.setTextColor(-8883087);
                        amountText.setMaxLines(1);
                        LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(-2, -2);
                        coinRow.addView(amountText, amountParams);
                        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-2, -2);
                        row.addView(coinRow, rowParams);
                        target.addView(row);
                    }
                }
                // The user's own row is appended after the top entries, so it is always the last
                // child of coinRankLayout.
                if (myRank != null) {
                    int myRankNum = myRank.getIntValue("rank");
                    ViewGroup target = cx.coinRankLayout;
                    // Ranks above 100 show as 100+, so 101 reads 100+ while 100 reads 100. A
                    // missing rank reads 0.
                    String rankStr = myRankNum > 100 ? "100+" : String.valueOf(myRankNum);
                    String name = myRank.getString("nickname");
                    long amount = myRank.getLongValue("coin_amount");
                    Context ctx = cx.requireContext();
                    LinearLayout row2 = new LinearLayout(ctx);
                    row2.setOrientation(0);
                    row2.setGravity(16);
                    row2.setBackgroundResource(2131231054);
                    row2.setPadding(cx.dpToPx(4), cx.dpToPx(8), cx.dpToPx(4), cx.dpToPx(8));
                    Context ctx0 = cx.requireContext();
                    TextView myRankText = new TextView(ctx0);
                    myRankText.setText(rankStr);
                    myRankText.setTextSize(14.0F);
                    myRankText.setTextColor(-13421773);
                    myRankText.setGravity(17);
                    // Uses the same 60 dp width as the badge frame in the top rows, so the name
                    // columns line up.
                    int rw = cx.dpToPx(60);
                    LinearLayout.LayoutParams myRankParams = new LinearLayout.LayoutParams(rw, -2);
                    row2.addView(myRankText, myRankParams);
                    Context ctx2b = cx.requireContext();
                    TextView myNameText = new TextView(ctx2b);
                    myNameText.setText(WelfareFragment.maskName(name));
                    myNameText.setTextSize(14.0F);
                    myNameText.setTextColor(-13421773);
                    myNameText.setMaxLines(1);
                    myNameText.setEllipsize(TextUtils.TruncateAt.END);
                    LinearLayout.LayoutParams myNameParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
                    row2.addView(myNameText, myNameParams);
                    Context ctx3 = cx.requireContext();
                    LinearLayout myCoinRow = new LinearLayout(ctx3);
                    myCoinRow.setOrientation(0);
                    myCoinRow.setGravity(16);
                    Context ctx4b = cx.requireContext();
                    ImageView myCoinIcon = new ImageView(ctx4b);
                    myCoinIcon.setImageResource(2131230868);
                    myCoinIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    int mw2 = cx.dpToPx(22);
                    int mh2 = cx.dpToPx(22);
                    LinearLayout.LayoutParams myIconParams = new LinearLayout.LayoutParams(mw2, mh2);
                    myCoinRow.addView(myCoinIcon, myIconParams);
                    Context ctx5b = cx.requireContext();
                    TextView myAmountText = new TextView(ctx5b);
                    myAmountText.setText(String.valueOf(amount));
                    myAmountText.setTextSize(14.0F);
                    myAmountText.setTextColor(-8883087);
                    LinearLayout.LayoutParams myAmountParams = new LinearLayout.LayoutParams(-2, -2);
                    myCoinRow.addView(myAmountText, myAmountParams);
                    LinearLayout.LayoutParams myRowParams = new LinearLayout.LayoutParams(-2, -2);
                    row2.addView(myCoinRow, myRowParams);
                    target.addView(row2);
                }
                break;
            }
            case 7: {
                if (!(data instanceof JSONObject)) break;
                WelfareFragment wf = (WelfareFragment) fragment;
                // The share data is stored first. Then a user/share request with empty params is
                // sent, and its handler is given this callback together with the number 8.
                wf.shareData = (JSONObject) data;
                JSONObject shareCheckParams = new JSONObject();
                ApiClient.sendAfterSignatureCheck("user", "share",
                        shareCheckParams, false,
                        new ApiResponseHandler(this, 8));
                break;
            }
            case 8: {
                if (!(data instanceof JSONObject)) break;
                JSONObject shareInfo = (JSONObject) data;
                // count and all give the progress shown as count/all, for example 2/5; each reads
                // 0 when missing.
                int currentStep = shareInfo.getIntValue("count");
                WelfareFragment wf = (WelfareFragment) fragment;
                wf.taskStep = currentStep;
                wf.cycleCount = shareInfo.getIntValue("all");
                // The fields update even when coinTipText is absent; only the label update is
                // skipped.
                if (wf.coinTipText != null) {
                    String progress = wf.taskStep + "/" + wf.cycleCount;
                    wf.coinTipText.setText(progress);
                }
                break;
            }
            // Also reached by any kind above 8 or below 0. count and all become the FloatBall's
            // daily count and limit before it redraws its progress.
            default: {
                if (!(data instanceof JSONObject)) break;
                JSONObject current = (JSONObject) data;
                int step = current.getIntValue("count");
                WelfareFragment player = (WelfareFragment) fragment;
                player.adStepCount = step;
                player.pendingStep = current.getIntValue("all");
                FloatBall floatBall = FloatBall.getInstance();
                floatBall.dailyCount = player.adStepCount;
                floatBall.dailyLimit = player.pendingStep;
                floatBall.updateProgressView();
                break;
            }
        }
    }

    private void handleTrace(int v, String s) {
    }

    private void handleDebug(int v, String s) {
    }

    private void handleWarning(int v, String s) {
    }

    private void handleNotice(int v, String s) {
    }

    private void handleInfo(int v, String s) {
    }

    private void handleHint(int v, String s) {
    }

    private void handleAlert(int v, String s) {
    }

    @Override
    public final void onError(int code, String message) {
        // Only kinds 0 to 2 react to a failure, each closing the ad flow through afterAdCallback,
        // and kinds 1 and 2 also refresh user data. Other kinds ignore the error and leave their
        // views as they were.
        switch (kind) {
            case 0: {
                WelfareFragment player = (WelfareFragment) fragment;
                player.afterAdCallback.run();
                break;
            }
            // kind 1: addCoin 结果
            case 1: {
                Log.e("####", "[Welfare] addCoin 失败 code=" + code + " msg=" + message);
                WelfareFragment ref = (WelfareFragment) fragment;
                ref.afterAdCallback.run();
                ref.refreshUserData();
                break;
            }
            case 2: {
                WelfareFragment player = (WelfareFragment) fragment;
                player.afterAdCallback.run();
                player.refreshUserData();
                break;
            }
            default: {
                break;
            }
        }
    }
}
