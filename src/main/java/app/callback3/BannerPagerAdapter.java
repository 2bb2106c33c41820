/*
 * Builds the banner pages for two fragments from a shared JSON list, and the mode picks the data
 * source, image URL rule, text sizes, margins and click action. getCount reports Integer.MAX_VALUE
 * so the pager can keep scrolling in both directions, and each requested position is folded back
 * onto the real list with a modulo, so page 7 of a 3-item list shows item 1. Every page is a fresh
 * FrameLayout holding a full-size cropped image with a text block pinned over it. The page is
 * added to the container in instantiateItem, returned as its own key, and removed again in
 * destroyItem.
 */
package app.callback3;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.elsavel.drama.ui.frag.MineFragment;
import com.elsavel.drama.ui.frag.TheaterFragment;

import app.drama.listeners.ActionClickListener;

/**
 * MineFragment 和 TheaterFragment 共用的无限轮播 PagerAdapter。
 *
 * 根据 mode 选择实现：
 * - mode=0：MineFragment 的轮播图 adapter
 * - 其它：TheaterFragment 的轮播图 adapter
 */
public final class BannerPagerAdapter extends PagerAdapter {

    /**
     * Host fragment, cast to MineFragment when mode is 0 and to TheaterFragment otherwise, so the
     * mode must match the fragment type or instantiateItem throws ClassCastException.
     */
    public final Fragment fragment;
    public final int mode;

    public BannerPagerAdapter(Fragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // Effectively endless; the real item count comes from the fragment's list each time a page
        // is built, which is why positions are reduced modulo the list size.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        switch (mode) {
            case 0: {
                // MineFragment 轮播图 adapter。
                MineFragment mineFragment = (MineFragment) fragment;
                JSONArray list = mineFragment.listData;
                // Maps the virtual position onto the list: with 4 items, position 400 gives item 0
                // and 403 gives item 3. MineDataCallback only sets this adapter when the list is
                // non-empty and starts the pager at list.size() * 100, which lands on item 0 with
                // plenty of room to swipe backwards.
                JSONObject item = list.getJSONObject(position % list.size());
                FrameLayout itemLayout = new FrameLayout(mineFragment.requireContext());
                ImageView imageView = new ImageView(mineFragment.requireContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                itemLayout.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
                // The mine banner puts the fragment's ossPrefix in front of the raw image path,
                // while the theater branch passes the path through resolveUrl instead.
                String imageUrl = mineFragment.ossPrefix + item.getString("image");
                // Glide is bound to the fragment, so the load follows the fragment's lifecycle.
                Glide.with(mineFragment).load(imageUrl).centerCrop().into(imageView);
                LinearLayout textLayout = new LinearLayout(mineFragment.requireContext());
                textLayout.setOrientation(LinearLayout.VERTICAL);
                TextView titleText = new TextView(mineFragment.requireContext());
                titleText.setText(item.getString("name"));
                titleText.setTextColor(Color.WHITE);
                titleText.setTextSize(15.0F);
                titleText.setTypeface(null, Typeface.BOLD);
                titleText.setShadowLayer(4.0F, 0.0F, 1.0F, 1711276032);
                textLayout.addView(titleText);
                TextView subtitleText = new TextView(mineFragment.requireContext());
                subtitleText.setText(item.getString("subtitle"));
                subtitleText.setTextColor(Color.WHITE);
                subtitleText.setTextSize(11.0F);
                subtitleText.setShadowLayer(4.0F, 0.0F, 1.0F, 1711276032);
                textLayout.addView(subtitleText);
                // The text block wraps its content and is positioned by gravity plus dp margins,
                // so its offset scales with screen density.
                FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(-2, -2);
                textLayoutParams.gravity = 8388691;
                textLayoutParams.leftMargin = mineFragment.dpToPx(16);
                textLayoutParams.bottomMargin = mineFragment.dpToPx(14);
                itemLayout.addView(textLayout, textLayoutParams);
                // Both branches attach the adapter and this page's JSON item to the click listener
                // and differ only in the action code, 13 here and 14 for the theater banner.
                itemLayout.setOnClickListener(new ActionClickListener(13, this, item));
                // The pager expects the view to be attached here, and destroyItem later removes
                // this same object.
                container.addView(itemLayout);
                return itemLayout;
            }
            default: {
                // TheaterFragment 轮播图 adapter。
                TheaterFragment theaterFragment = (TheaterFragment) fragment;
                JSONArray banners = theaterFragment.banners;
                // Same modulo mapping as the mine branch, but over TheaterFragment.banners.
                JSONObject item = banners.getJSONObject(position % banners.size());
                FrameLayout itemLayout = new FrameLayout(theaterFragment.requireContext());
                ImageView imageView = new ImageView(theaterFragment.requireContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                itemLayout.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
                // Image paths go through the fragment's resolveUrl rather than a fixed prefix.
                String imageUrl = theaterFragment.resolveUrl(item.getString("image"));
                Glide.with(theaterFragment).load(imageUrl).centerCrop().into(imageView);
                LinearLayout textLayout = new LinearLayout(theaterFragment.requireContext());
                textLayout.setOrientation(LinearLayout.VERTICAL);
                TextView titleText = new TextView(theaterFragment.requireContext());
                titleText.setText(item.getString("name"));
                titleText.setTextColor(-1);
                titleText.setTextSize(16.0F);
                titleText.setTypeface(null, 1);
                titleText.setShadowLayer(4.0F, 0.0F, 1.0F, 1711276032);
                textLayout.addView(titleText);
                TextView subtitleText = new TextView(theaterFragment.requireContext());
                subtitleText.setText(item.getString("subtitle"));
                subtitleText.setTextColor(-1);
                subtitleText.setTextSize(12.0F);
                subtitleText.setShadowLayer(4.0F, 0.0F, 1.0F, 1711276032);
                textLayout.addView(subtitleText);
                FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(-2, -2);
                textLayoutParams.gravity = 8388691;
                // Slightly larger than the mine banner: text is 16/12 sp instead of 15/11, and the
                // margins are 17/18 dp instead of 16/14.
                textLayoutParams.leftMargin = theaterFragment.dpToPx(17);
                textLayoutParams.bottomMargin = theaterFragment.dpToPx(18);
                itemLayout.addView(textLayout, textLayoutParams);
                itemLayout.setOnClickListener(new ActionClickListener(14, this, item));
                container.addView(itemLayout);
                return itemLayout;
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        switch (mode) {
            case 0:
                // Both modes detach the page view that instantiateItem returned.
                container.removeView((View) object);
                break;
            default:
                container.removeView((View) object);
                break;
        }
    }
}
