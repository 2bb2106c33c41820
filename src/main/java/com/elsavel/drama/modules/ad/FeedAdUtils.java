/*
 * Builds a self-rendered feed ad view by hand: a white vertical card with a header (icon, title,
 * optional close mark), the description, a media area chosen by the ad's image mode, and a footer
 * with source text and an action button. Each mode fills its own AdViewHolder subclass, and the
 * header and footer fields are then set on that same holder. The finished root is registered with
 * the SDK so taps on the card and the button reach the listener. Images load through Glide and are
 * skipped when missing or invalid.
 */
package com.elsavel.drama.modules.ad;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

import app.ads.AdViewHolder;
import app.ads.FrameAdHolder;
import app.ads.ImageModeSixteenHolder;
import app.ads.ImageModeThreeHolder;
import app.ads.ImageModeTwoHolder;
import app.ads.ThreeImageViewHolder;

/**
 * 自渲染信息流广告：按广告的图片模式（小图、大图、组图、视频、竖图）搭建视图，
 * 填入标题、描述、来源、按钮文字与图片，并把视图注册给 SDK 统计展示与点击。
 */
public final class FeedAdUtils {

    /**
     * Only static helpers; no instances.
     */
    private FeedAdUtils() {
    }

    /**
     * @param onDislikeClick 不为 null 时右上角显示 “×”，点击交给它处理
     * @return 搭好的广告视图；不支持的图片模式返回 null
     */
    public static View getFeedAdFromFeedInfo(TTFeedAd ad, Activity activity, View.OnClickListener onDislikeClick,
            TTNativeAd.AdInteractionListener listener) {
        // Returns null here just as for unsupported modes, so callers must handle null.
        if (ad == null || activity == null) {
            return null;
        }
        int width = UIUtils.getScreenWidthInPx(activity);
        // Media sizes use the content width, width - 2 * pad; at 1080 px and 36 px padding that is
        // 1008 px.
        int pad = UIUtils.dp2px(activity, 12);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        AdViewHolder holder;
        View media;
        List<TTImage> images = ad.getImageList();
        switch (ad.getImageMode()) {
            case TTAdConstant.IMAGE_MODE_SMALL_IMG: {
                ImageModeTwoHolder h = new ImageModeTwoHolder();
                // Small image mode uses a fixed 120 x 80 dp thumbnail.
                h.mainImage = image(activity, UIUtils.dp2px(activity, 120), UIUtils.dp2px(activity, 80));
                load(h.mainImage, first(images));
                holder = h;
                media = h.mainImage;
                break;
            }
            case TTAdConstant.IMAGE_MODE_LARGE_IMG: {
                ImageModeThreeHolder h = new ImageModeThreeHolder();
                // Height follows a 1.78 ratio: 1008 / 1.78 is about 566.3, truncated to 566 px.
                h.mainImage = image(activity, ViewGroup.LayoutParams.MATCH_PARENT, (int) ((width - 2 * pad) / 1.78f));
                load(h.mainImage, first(images));
                holder = h;
                media = h.mainImage;
                break;
            }
            case TTAdConstant.IMAGE_MODE_GROUP_IMG: {
                ThreeImageViewHolder h = new ThreeImageViewHolder();
                // Three equal cells with a 1.5 ratio: 1008 / 3 = 336 px wide, 336 / 1.5 = 224 px
                // high.
                int cell = (width - 2 * pad) / 3;
                LinearLayout row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                h.groupImageOne = image(activity, cell, (int) (cell / 1.5f));
                h.groupImageTwo = image(activity, cell, (int) (cell / 1.5f));
                h.groupImageThree = image(activity, cell, (int) (cell / 1.5f));
                row.addView(h.groupImageOne);
                row.addView(h.groupImageTwo);
                row.addView(h.groupImageThree);
                // Each slot is filled only if the list is long enough; missing slots keep the grey
                // background.
                load(h.groupImageOne, images != null && images.size() > 0 ? images.get(0) : null);
                load(h.groupImageTwo, images != null && images.size() > 1 ? images.get(1) : null);
                load(h.groupImageThree, images != null && images.size() > 2 ? images.get(2) : null);
                holder = h;
                media = row;
                break;
            }
            case TTAdConstant.IMAGE_MODE_VIDEO:
            case TTAdConstant.IMAGE_MODE_VIDEO_VERTICAL: {
                FrameAdHolder h = new FrameAdHolder();
                h.mediaContainer = new FrameLayout(activity);
                // Horizontal video uses the 1.78 ratio; vertical video is 16/9 times the width,
                // 1008 * 16 / 9 = 1792 px.
                int mediaHeight = ad.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO
                        ? (int) ((width - 2 * pad) / 1.78f) : (int) ((width - 2 * pad) * 16f / 9f);
                h.mediaContainer.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, mediaHeight));
                View video = ad.getAdView();
                // Without an SDK view the container stays empty but keeps its size.
                if (video != null) {
                    // A view can have only one parent, so it is detached first; addView would
                    // throw otherwise.
                    UIUtils.removeFromParent(video);
                    h.mediaContainer.addView(video, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                holder = h;
                media = h.mediaContainer;
                break;
            }
            case TTAdConstant.IMAGE_MODE_VERTICAL_IMG: {
                ImageModeSixteenHolder h = new ImageModeSixteenHolder();
                // The vertical image uses the same 16/9-tall height as vertical video.
                h.mainImage = image(activity, ViewGroup.LayoutParams.MATCH_PARENT, (int) ((width - 2 * pad) * 16f / 9f));
                load(h.mainImage, first(images));
                holder = h;
                media = h.mainImage;
                break;
            }
            default:
                // Unsupported modes return before any header, footer or SDK registration.
                return null;
        }

        // 标题栏：图标 + 标题 (+ ×)
        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        holder.iconImage = image(activity, UIUtils.dp2px(activity, 24), UIUtils.dp2px(activity, 24));
        load(holder.iconImage, ad.getIcon());
        header.addView(holder.iconImage);
        holder.titleText = text(activity, ad.getTitle(), 16, 0xFF222222);
        holder.titleText.setPadding(UIUtils.dp2px(activity, 6), 0, 0, 0);
        // Zero width with weight 1 lets the title take the remaining space and pushes the close
        // mark to the right.
        header.addView(holder.titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (onDislikeClick != null) {
            TextView close = text(activity, "×", 18, 0xFF888888);
            close.setOnClickListener(onDislikeClick);
            header.addView(close);
        }
        root.addView(header);

        holder.descriptionText = text(activity, ad.getDescription(), 14, 0xFF666666);
        root.addView(holder.descriptionText);
        // The media sits between the description and the footer.
        root.addView(media);

        // 底栏：广告标识 + 来源 + 行动按钮
        LinearLayout footer = new LinearLayout(activity);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER_VERTICAL);
        holder.logoImage = new ImageView(activity);
        // The source is shown after a fixed ad label; with no source only the label appears.
        holder.sourceText = text(activity, TextUtils.isEmpty(ad.getSource()) ? "广告" : "广告 · " + ad.getSource(),
                12, 0xFF999999);
        footer.addView(holder.sourceText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        holder.callToActionButton = new Button(activity);
        // Falls back to a fixed "view details" text when the ad gives no button text.
        holder.callToActionButton.setText(TextUtils.isEmpty(ad.getButtonText()) ? "查看详情" : ad.getButtonText());
        footer.addView(holder.callToActionButton);
        root.addView(footer);

        List<View> clickViews = new ArrayList<>();
        // The whole card is the click view and the button the creative view; both are registered
        // with the same listener.
        clickViews.add(root);
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(holder.callToActionButton);
        ad.registerViewForInteraction(root, clickViews, creativeViews, listener);
        return root;
    }

    private static TTImage first(List<TTImage> images) {
        return images == null || images.isEmpty() ? null : images.get(0);
    }

    private static ImageView image(Activity activity, int width, int height) {
        ImageView iv = new ImageView(activity);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setBackgroundColor(0xFFE6E6E6);
        iv.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        return iv;
    }

    private static void load(ImageView view, TTImage image) {
        // Skipped images keep the E6E6E6 background set in image().
        if (image != null && image.isValid()) {
            // Glide.with(view) ties the request to the lifecycle of the view's host.
            Glide.with(view).load(image.getImageUrl()).into(view);
        }
    }

    private static TextView text(Activity activity, String s, int sp, int color) {
        TextView tv = new TextView(activity);
        tv.setText(s);
        // SP units make the text follow the user's font size setting.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        return tv;
    }
}
