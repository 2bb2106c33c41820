/*
 * Feeds a RecyclerView from a private copy of JSON items, with an optional header view at position
 * 0 and an optional trailing footer row. setData replaces the items and picks one layout for every
 * data row: 2 for detail cards, 4 for ranked info cards, and any other value for poster cards.
 * getItemCount, getItemViewType and onBindViewHolder all shift positions by one when headerView is
 * set, so the three must stay in step. Covers and corner marks go through loadCover and
 * loadCornerMark, and every relative path is made absolute by resolveUrl against baseUrl.
 */
package com.elsavel.drama.ui.adapter;

import app.callback.AdControl;
import app.callback3.TheaterRefreshListener;
import app.theater.ui.DetailViewHolder;
import app.theater.ui.EmptyViewHolder;
import app.theater.ui.HttpFallbackListener;
import app.theater.ui.InfoViewHolder;
import app.theater.ui.ItemClickListener;
import app.theater.ui.ItemSelectListener;
import app.theater.ui.MediaViewHolder;
import app.theater.ui.RoundOutlineProvider;
import app.theater.ui.TitleViewHolder;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import app.util.ValueHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.elsavel.drama.App;
import com.elsavel.drama.R;

import java.util.ArrayList;

@SuppressLint("NotifyDataSetChanged")
public class TheaterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final TheaterRefreshListener actionCallback;
    /**
     * When above 0, used only for the poster_cover height of poster-type rows created afterwards;
     * rows already created keep their height.
     */
    public int fixedHeight = 0;
    public final String baseUrl;
    public final float density;
    public String footerText = "";
    /**
     * Only one header view instance exists, so it supports exactly one header row, always at
     * position 0.
     */
    public View headerView = null;
    public final ItemSelectListener clickListener;
    /**
     * Adds one footer row after the data, which shows footerText.
     */
    public boolean showLoading = false;
    /**
     * Owned by the adapter: setData copies into it, so later changes to the caller's list have no
     * effect until setData is called again.
     */
    public final ArrayList items = new ArrayList();
    /**
     * Applies to every data row at once; header and footer rows use the reserved types 100 and 99.
     */
    public int viewType = 1;

    public TheaterAdapter(String baseUrl, ItemSelectListener clickCallback, TheaterRefreshListener actionCallback) {
        if (baseUrl == null) {
            baseUrl = "";
        }
        this.baseUrl = baseUrl;
        this.clickListener = clickCallback;
        this.actionCallback = actionCallback;
        // Cached once so that the margin and corner sizes computed in each bind use the same
        // scale.
        float f = App.instance.getResources().getDisplayMetrics().density;
        this.density = f;
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void setData(int viewType, ArrayList newItems, boolean showLoading, String footerText) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        this.viewType = viewType;
        this.showLoading = showLoading;
        this.footerText = footerText;
        notifyDataSetChanged();
    }

    @NonNull
    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // A viewType other than 2, 4, 99 or 100 falls through to the poster layout.
        if (viewType == 2) {
            return new DetailViewHolder(inflater.inflate(R.layout.item_detail_info, parent, false));
        }
        if (viewType == 4) {
            return new InfoViewHolder(inflater.inflate(R.layout.item_info_card, parent, false));
        }
        if (viewType == 99) {
            return new TitleViewHolder(inflater.inflate(R.layout.item_footer, parent, false));
        }
        if (viewType == 100) {
            return new EmptyViewHolder(headerView);
        }
        View itemView = inflater.inflate(R.layout.item_poster, parent, false);
        if (fixedHeight > 0) {
            View cover = itemView.findViewById(R.id.poster_cover);
            if (cover != null) {
                cover.getLayoutParams().height = fixedHeight;
            }
        }
        return new MediaViewHolder(itemView);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        // Example: 10 items with a header and showLoading set gives 10 + 1 + 1 = 12 rows.
        return items.size() + (headerView != null ? 1 : 0) + (showLoading ? 1 : 0);
    }

    // 100 marks the header row, 99 the trailing footer row
    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemViewType(int position) {
        if (headerView != null && position == 0) {
            return 100;
        }
        // Example: with a header and 10 items, position 11 maps to realPos 10, which is past the
        // data and becomes the footer type 99.
        int realPos = headerView != null ? position - 1 : position;
        return realPos >= items.size() ? 99 : viewType;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer and header rows carry no item, so they return before the item lookup below,
        // which would otherwise go out of range.
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).title.setText(footerText);
            return;
        }
        if (holder instanceof EmptyViewHolder) {
            return;
        }
        int dataPos = headerView != null ? position - 1 : position;
        final JSONObject item = (JSONObject) items.get(dataPos);
        final int dataPosition = dataPos;
        if (holder instanceof MediaViewHolder) {
            MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
            ImageView cornerMark = mediaViewHolder.badge;
            ImageView img = mediaViewHolder.cover;
            loadCover(img, item);
            AdControl.showIfAi(mediaViewHolder.cater, item);
            String cornerImage = item.getString("cornermark_image");
            // Values treated as absent by isEmptyValue hide the badge (8 is GONE, 0 is VISIBLE),
            // so a recycled holder does not keep an old mark.
            if (isEmptyValue(cornerImage)) {
                cornerMark.setVisibility(8);
            } else {
                cornerMark.setVisibility(0);
                String url = resolveUrl(cornerImage);
                loadCornerMark(cornerMark, url);
            }
            mediaViewHolder.title.setText(item.getString("name"));
            TextView type = mediaViewHolder.bottom;
            JSONArray typeData = item.getJSONArray("type_data");
            String joined = joinTypes(typeData);
            type.setText(joined);
            // The last argument differs by layout: 0 for poster rows, 1 for detail rows and 3 for
            // info rows.
            mediaViewHolder.itemView.setOnClickListener(new ItemClickListener(this, item, dataPosition, 0));
            return;
        }
        if (holder instanceof DetailViewHolder) {
            DetailViewHolder detailViewHolder = (DetailViewHolder) holder;
            TextView episode = detailViewHolder.title;
            ImageView img2 = detailViewHolder.poster;
            loadCover(img2, item);
            boolean isAi = AdControl.containsAi(0, item);
            AdControl.showIfAi(detailViewHolder.badge, item);
            ViewGroup.LayoutParams params = episode.getLayoutParams();
            // Assumes the episode view sits in a parent whose layout params support margins; any
            // other kind throws ClassCastException.
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            // Example at density 3: items that AdControl.containsAi reports true for get 90 px of
            // right margin, all others get 24 px.
            float margin = (isAi ? 30 : 8) * density;
            marginParams.rightMargin = Math.round(margin);
            episode.setLayoutParams(marginParams);
            StringBuilder episodeText = new StringBuilder("\u5168");
            episodeText.append(item.getIntValue("sum"));
            episodeText.append("\u96c6");
            episode.setText(episodeText.toString());
            detailViewHolder.subtitle.setText(item.getString("name"));
            TextView duration = detailViewHolder.duration;
            StringBuilder durationText = new StringBuilder();
            durationText.append(item.getIntValue("views"));
            durationText.append("\u4eba\u5728\u770b");
            duration.setText(durationText.toString());
            TextView rating = detailViewHolder.rating;
            JSONArray typeData2 = item.getJSONArray("type_data");
            String joined2 = joinTypes(typeData2);
            rating.setText(joined2);
            detailViewHolder.genre.setText(item.getString("story"));
            int followStatus = item.getIntValue("follow_status");
            // Only follow_status 2 picks the first label; a missing key reads as 0 and gets the
            // second.
            detailViewHolder.episodeNo.setText(followStatus == 2 ? "\u8ffd" : "\u5df2\u8ffd");
            detailViewHolder.itemView.setOnClickListener(new ItemClickListener(this, item, dataPosition, 1));
            // The footer uses the two-argument ItemClickListener, unlike the row itself.
            detailViewHolder.footer.setOnClickListener(new ItemClickListener(this, item));
            return;
        }
        if (holder instanceof InfoViewHolder) {
            InfoViewHolder infoViewHolder = (InfoViewHolder) holder;
            ImageView badge = infoViewHolder.badge;
            TextView rank = infoViewHolder.title;
            ImageView img3 = infoViewHolder.poster;
            loadCover(img3, item);
            AdControl.showIfAi(infoViewHolder.cover, item);
            rank.setVisibility(0);
            // The rank is 1-based, so data position 0 shows "1".
            rank.setText(String.valueOf(dataPosition + 1));
            // Only the first four positions get a colored label; later ones set resource 0, which
            // removes any background left by recycling.
            if (dataPosition < 4) {
                int res = 0;
                if (dataPosition == 0) {
                    res = R.drawable.bg_label_red1;
                } else if (dataPosition == 1) {
                    res = R.drawable.bg_label_red2;
                } else if (dataPosition == 2) {
                    res = R.drawable.bg_label_orange;
                } else if (dataPosition == 3) {
                    res = R.drawable.bg_label_yellow;
                }
                rank.setBackgroundResource(res);
            } else {
                rank.setBackgroundResource(0);
            }
            String cornerImage2 = item.getString("cornermark_image");
            if (isEmptyValue(cornerImage2)) {
                badge.setVisibility(8);
            } else {
                badge.setVisibility(0);
                String url2 = resolveUrl(cornerImage2);
                loadCornerMark(badge, url2);
            }
            infoViewHolder.subtitle.setText(item.getString("name"));
            TextView hotValue = infoViewHolder.duration;
            StringBuilder hotText = new StringBuilder("\ud83d\udd25");
            // The same give value appears both here and in the likes text below.
            hotText.append(item.getIntValue("give"));
            hotValue.setText(hotText.toString());
            TextView followers = infoViewHolder.rating;
            StringBuilder followersText = new StringBuilder();
            followersText.append(item.getIntValue("views"));
            followersText.append("\u4eba\u5728\u8ffd");
            followers.setText(followersText.toString());
            TextView likes = infoViewHolder.genre;
            StringBuilder likesText = new StringBuilder();
            likesText.append(item.getIntValue("give"));
            likesText.append("\u4eba\u70b9\u8d5e");
            likes.setText(likesText.toString());
            TextView typeText = infoViewHolder.cumulative;
            JSONArray typeData3 = item.getJSONArray("type_data");
            String joined3 = joinTypes(typeData3);
            typeText.setText(joined3);
            infoViewHolder.desc.setText(item.getString("story"));
            infoViewHolder.itemView.setOnClickListener(new ItemClickListener(this, item, dataPosition, 3));
        }
    }

    public final void loadCover(ImageView cover, JSONObject item) {
        // Clipping to the outline makes the view's own shape round as well as the rounded-corner
        // transform on the loaded bitmap.
        cover.setClipToOutline(true);
        cover.setOutlineProvider(new RoundOutlineProvider(this, 1));
        String coverUrl = item.getString("img");
        // An empty or null img clears any pending load and shows a plain grey fill in place of a
        // cover.
        if (TextUtils.isEmpty(coverUrl)) {
            Glide.with(cover.getContext()).clear(cover);
            cover.setImageResource(android.R.color.darker_gray);
            return;
        }
        String url = resolveUrl(coverUrl);
        // Example at density 3: the corner radius is round(3 × 6) = 18 px.
        RequestOptions requestOptions = new RequestOptions().centerCrop().transform(new RoundedCorners(Math.round(this.density * 6.0f))).placeholder(android.R.color.darker_gray);
        Glide.with(cover.getContext()).load(url).apply(requestOptions).listener(new HttpFallbackListener(2, cover, requestOptions, url)).into(cover);
    }

    public final String resolveUrl(String url) {
        if (url == null || url.isEmpty()) {
            return "";
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String base = baseUrl != null ? baseUrl : "";
        if (url.startsWith("/")) {
            return ValueHelper.appendTwo(new StringBuilder(), base, base.endsWith("/") ? url.substring(1) : url);
        }
        if (base.endsWith("/")) {
            return base + url;
        }
        return ValueHelper.concat3(base, "/", url);
    }

    /**
     * Besides null and "", the strings "0", "null" and "false" also count as empty, so a
     * corner-mark field holding any of these hides the badge.
     */
    public static boolean isEmptyValue(String value) {
        return value == null || value.isEmpty() || "0".equals(value) || "null".equals(value) || "false".equals(value);
    }

    /**
     * An empty URL hides the badge; otherwise the URL is logged at debug level and the image is
     * fitted inside the view without cropping.
     */
    public static void loadCornerMark(ImageView badge, String url) {
        if (TextUtils.isEmpty(url)) {
            badge.setVisibility(8);
        } else {
            Log.d("TheaterAdapter", "load corner url=" + url);
            Glide.with(badge.getContext()).load(url).fitCenter().into(badge);
        }
    }

    /**
     * Example: ["Romance", "City"] gives "Romance City"; a null or empty array gives "". Each
     * element is read as a string, so non-string elements are converted and not skipped.
     */
    public static String joinTypes(JSONArray typeData) {
        if (typeData == null || typeData.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < typeData.size(); index++) {
            if (index > 0) {
                builder.append(" ");
            }
            String type = typeData.getString(index);
            builder.append(type);
        }
        return builder.toString();
    }
}
