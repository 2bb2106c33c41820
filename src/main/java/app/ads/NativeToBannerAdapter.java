/*
 * Turns a mediated native ad into a banner view by picking a layout from the ad's image mode. For
 * modes 2, 3, 4 and 16 it inflates a layout, fills a matching view holder, builds a
 * MediationViewBinder naming the same view ids, and hands all of them to
 * NativeAdController.bindAdView before returning the inflated view. Modes 5 and 15 are delegated
 * to the controller's createVideoAdView, and any other mode yields null. The controller supplies
 * both the context used for inflation and the binding logic.
 */
package app.ads;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.mediation.ad.IMediationNativeAdInfo;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationNativeToBannerListener;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;

/**
 * Overrides only the native-to-banner conversion; the controller it holds supplies context,
 * binding and video views.
 */
public final class NativeToBannerAdapter extends MediationNativeToBannerListener {
    public final NativeAdController nativeAd;

    public NativeToBannerAdapter(NativeAdController nativeAdController) {
        nativeAd = nativeAdController;
    }

    @Override
    public final View getMediationBannerViewFromNativeAd(IMediationNativeAdInfo adInfo) {
        // getAdImageMode is called again in each else-if, so a mode of 15 passes five failed
        // comparisons before it matches.
        if (adInfo.getAdImageMode() == 2) {

            //大图模式（2）,使用该布局文件。
            View bigImageAd = LayoutInflater.from(nativeAd.context).inflate(R.layout.mediation_big_img_ad_layout, null, false);
            // A fresh holder per call, so each returned view has its own set of references.
            ImageModeTwoHolder bigImageViewHolder = new ImageModeTwoHolder();
            // Holder fields are looked up in the freshly inflated view, so they refer to this ad's
            // copy of the layout.
            bigImageViewHolder.titleText = bigImageAd.findViewById(R.id.mediation_ad_title);
            bigImageViewHolder.sourceText = bigImageAd.findViewById(R.id.mediation_ad_source);
            bigImageViewHolder.descriptionText = bigImageAd.findViewById(R.id.mediation_ad_describe);
            bigImageViewHolder.mainImage = bigImageAd.findViewById(R.id.mediation_ad_main_img);
            bigImageViewHolder.iconImage = bigImageAd.findViewById(R.id.mediation_ad_icon);
            bigImageViewHolder.logoImage = bigImageAd.findViewById(R.id.mediation_ad_logo_img);
            bigImageViewHolder.callToActionButton = bigImageAd.findViewById(R.id.mediation_call_to_action);
            // The binder is built from the same layout and ids as the holder, except that it names
            // the logo container while the holder keeps the logo image view.
            MediationViewBinder customViewBinder = new MediationViewBinder.Builder(R.layout.mediation_big_img_ad_layout)
                    .titleId(R.id.mediation_ad_title)
                    .sourceId(R.id.mediation_ad_source)
                    .descriptionTextId(R.id.mediation_ad_describe)
                    .mainImageId(R.id.mediation_ad_main_img)
                    .logoLayoutId(R.id.mediation_ad_logo)
                    .callToActionId(R.id.mediation_call_to_action)
                    .iconImageId(R.id.mediation_ad_icon)
                    .build();
            // Binding happens before the return, so the caller receives the view only after
            // bindAdView has run on it.
            nativeAd.bindAdView(bigImageAd, bigImageViewHolder, adInfo, customViewBinder);
            if (adInfo.getImageUrl() != null) {
                // 广告中的图片地址
                adInfo.getImageUrl();
            }
            // The inflated root, not the holder, is returned to the SDK as the banner view.
            return bigImageAd;
        } else if (adInfo.getAdImageMode() == 3) {

            //信息流广告小图模式（3），使用该布局文件。
            View threeSmallImgAd = LayoutInflater.from(nativeAd.context).inflate(R.layout.mediation_threesmall_img_ad_layout, null, false);
            ImageModeThreeHolder threeImageViewHolder = new ImageModeThreeHolder();
            threeImageViewHolder.titleText = threeSmallImgAd.findViewById(R.id.mediation_ad_title);
            threeImageViewHolder.descriptionText = threeSmallImgAd.findViewById(R.id.mediation_ad_describe);
            threeImageViewHolder.sourceText = threeSmallImgAd.findViewById(R.id.mediation_ad_source);
            threeImageViewHolder.mainImage = threeSmallImgAd.findViewById(R.id.mediation_ad_main_img);
            threeImageViewHolder.iconImage = threeSmallImgAd.findViewById(R.id.mediation_ad_icon);
            threeImageViewHolder.logoImage = threeSmallImgAd.findViewById(R.id.mediation_ad_logo_img);
            threeImageViewHolder.callToActionButton = threeSmallImgAd.findViewById(R.id.mediation_call_to_action);
            RelativeLayout tencentLogo = threeSmallImgAd.findViewById(R.id.mediation_ad_logo);
            // Same ids as mode 2's binder, listed in a different order; only the layout resource
            // differs.
            MediationViewBinder customViewBinder = new MediationViewBinder.Builder(R.layout.mediation_threesmall_img_ad_layout)
                    .titleId(R.id.mediation_ad_title)
                    .descriptionTextId(R.id.mediation_ad_describe)
                    .sourceId(R.id.mediation_ad_source)
                    .mainImageId(R.id.mediation_ad_main_img)
                    .callToActionId(R.id.mediation_call_to_action)
                    .logoLayoutId(R.id.mediation_ad_logo)
                    .iconImageId(R.id.mediation_ad_icon)
                    .build();
            // Same binding call as mode 2, with the mode 3 holder and binder.
            nativeAd.bindAdView(threeSmallImgAd, threeImageViewHolder, adInfo, customViewBinder);
            if (adInfo.getImageUrl() != null) {
                // 广告中的图片地址
                adInfo.getImageUrl();
            }
            return threeSmallImgAd;
        } else if (adInfo.getAdImageMode() == 4) {

            //信息流广告组图模式（4），使用该布局文件。
            View groupImgAd = LayoutInflater.from(nativeAd.context).inflate(R.layout.mediation_group_img_ad_layout, null, false);
            // Group mode uses ThreeImageViewHolder, whose three group image fields replace a
            // single main image.
            ThreeImageViewHolder groupImageViewHolder = new ThreeImageViewHolder();
            groupImageViewHolder.titleText = groupImgAd.findViewById(R.id.mediation_ad_title);
            groupImageViewHolder.sourceText = groupImgAd.findViewById(R.id.mediation_ad_source);
            groupImageViewHolder.descriptionText = groupImgAd.findViewById(R.id.mediation_ad_describe);
            // The three group images are read by their own ids, in order one, two, three.
            groupImageViewHolder.groupImageOne = groupImgAd.findViewById(R.id.mediation_ad_group_img_one);
            groupImageViewHolder.groupImageTwo = groupImgAd.findViewById(R.id.mediation_ad_group_img_two);
            groupImageViewHolder.groupImageThree = groupImgAd.findViewById(R.id.mediation_ad_group_img_three);
            groupImageViewHolder.iconImage = groupImgAd.findViewById(R.id.mediation_ad_icon);
            groupImageViewHolder.logoImage = groupImgAd.findViewById(R.id.mediation_ad_logo_img);
            groupImageViewHolder.callToActionButton = groupImgAd.findViewById(R.id.mediation_call_to_action);
            RelativeLayout tencentLogo = groupImgAd.findViewById(R.id.mediation_ad_logo);
            // mainImageId and groupImage1Id both point at the first group image, so that view
            // serves as main image too.
            MediationViewBinder customViewBinder = new MediationViewBinder.Builder(R.layout.mediation_group_img_ad_layout)
                    .titleId(R.id.mediation_ad_title)
                    .descriptionTextId(R.id.mediation_ad_describe)
                    .sourceId(R.id.mediation_ad_source)
                    .mainImageId(R.id.mediation_ad_group_img_one)
                    .logoLayoutId(R.id.mediation_ad_logo)
                    .callToActionId(R.id.mediation_call_to_action)
                    .iconImageId(R.id.mediation_ad_icon)
                    .groupImage1Id(R.id.mediation_ad_group_img_one)
                    .groupImage2Id(R.id.mediation_ad_group_img_two)
                    .groupImage3Id(R.id.mediation_ad_group_img_three)
                    .build();
            // Bound like the other image modes before the image list is inspected.
            nativeAd.bindAdView(groupImgAd, groupImageViewHolder, adInfo, customViewBinder);
            // Requiring three entries keeps get(2) below from throwing IndexOutOfBoundsException
            // on a shorter list.
            if (adInfo.getImageList() != null && adInfo.getImageList().size() >= 3) {
                String firstImageUrl = adInfo.getImageList().get(0);
                String secondImageUrl = adInfo.getImageList().get(1);
                String thirdImageUrl = adInfo.getImageList().get(2);

                if (firstImageUrl != null) {
                    adInfo.getImageUrl();
                }

                if (secondImageUrl != null) {
                    adInfo.getImageUrl();
                }

                if (thirdImageUrl != null) {
                    adInfo.getImageUrl();
                }

            }

            // Returned whether or not the image list had three entries.
            return groupImgAd;
        } else if (adInfo.getAdImageMode() == 5) {
            //视频广告
            return nativeAd.createVideoAdView(adInfo);
        } else if (adInfo.getAdImageMode() == 16) {

            //大图（16）,使用该布局文件。
            View bigImageAd = LayoutInflater.from(nativeAd.context).inflate(R.layout.mediation_big_16_piciture_layout, null, false);
            // Mode 16 reuses the single main image holder shape under its own class and a separate
            // layout.
            ImageModeSixteenHolder bigImageSixteenViewHolder = new ImageModeSixteenHolder();
            bigImageSixteenViewHolder.titleText = bigImageAd.findViewById(R.id.mediation_ad_title);
            bigImageSixteenViewHolder.sourceText = bigImageAd.findViewById(R.id.mediation_ad_source);
            bigImageSixteenViewHolder.descriptionText = bigImageAd.findViewById(R.id.mediation_ad_describe);
            bigImageSixteenViewHolder.mainImage = bigImageAd.findViewById(R.id.mediation_ad_main_img);
            bigImageSixteenViewHolder.iconImage = bigImageAd.findViewById(R.id.mediation_ad_icon);
            bigImageSixteenViewHolder.logoImage = bigImageAd.findViewById(R.id.mediation_ad_logo_img);
            bigImageSixteenViewHolder.callToActionButton = bigImageAd.findViewById(R.id.mediation_call_to_action);
            RelativeLayout tencentLogo = bigImageAd.findViewById(R.id.mediation_ad_logo);

            // Same ids again, bound to the mode 16 layout resource.
            MediationViewBinder customViewBinder = new MediationViewBinder.Builder(R.layout.mediation_big_16_piciture_layout)
                    .titleId(R.id.mediation_ad_title)
                    .descriptionTextId(R.id.mediation_ad_describe)
                    .mainImageId(R.id.mediation_ad_main_img)
                    .iconImageId(R.id.mediation_ad_icon)
                    .callToActionId(R.id.mediation_call_to_action)
                    .sourceId(R.id.mediation_ad_source)
                    .logoLayoutId(R.id.mediation_ad_logo)
                    .build();
            // Same binding step as the other image modes.
            nativeAd.bindAdView(bigImageAd, bigImageSixteenViewHolder, adInfo, customViewBinder);
            if (adInfo.getImageUrl() != null) {
                // 广告中的图片地址
                adInfo.getImageUrl();
            }

            return bigImageAd;
        } else if (adInfo.getAdImageMode() == 15) {

            //与视频广告相同处理
            return nativeAd.createVideoAdView(adInfo);
        } else {
            // Any mode other than 2, 3, 4, 5, 15 or 16 lands here; for example mode 1 returns null
            // and no view is bound.
            return null;
        }
    }
}
