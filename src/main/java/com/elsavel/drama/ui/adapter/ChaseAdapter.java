/*
 * Shows a list of JSON items as poster cards, each with a title, a subtitle built from the item's
 * video name, a marker shown by AdControl and a cover loaded through Glide. onCreateViewHolder
 * sizes the cover height from the parent's width, and onBindViewHolder fills a PosterViewHolder
 * from the JSONObject at that position. A tap on a card goes to an ActionClickListener built with
 * code 10, this adapter and the item.
 */
package com.elsavel.drama.ui.adapter;

import app.callback.AdControl;
import app.callback3.HomeVideoEventListener;
import config.AppConstants;
import app.drama.listeners.ActionClickListener;
import app.theater.ui.HttpFallbackListener;
import app.theater.ui.PosterViewHolder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elsavel.drama.App;
import com.elsavel.drama.R;

import java.util.ArrayList;

public class ChaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Raw list whose elements are cast to JSONObject in onBindViewHolder, so any other element
     * type fails with ClassCastException at bind time.
     */
    public final ArrayList items;
    /**
     * Prefix for cover URLs that do not start with "http"; it is joined by plain concatenation, so
     * any slash between the two parts must come from the data.
     */
    public final String baseUrl;
    public final HomeVideoEventListener clickCallback;

    public ChaseAdapter(ArrayList items, String baseUrl, HomeVideoEventListener clickCallback) {
        this.items = items;
        this.baseUrl = baseUrl;
        this.clickCallback = clickCallback;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_catchup_card, parent, false);
        ImageView cover = itemView.findViewById(R.id.item_poster);
        int parentWidth = parent.getWidth();
        // A parent that has not been laid out yet reports width 0, so the screen width is used
        // instead.
        if (parentWidth <= 0) {
            parentWidth = parent.getResources().getDisplayMetrics().widthPixels;
        }
        // Example: parent width 1080 px at density 3 gives 1080 - 48 = 1032, then 1032 / 3 - 24 =
        // 320 px, which is the width passed to AppConstants.coverHeight for the cover height.
        int screenWidth = parentWidth - Math.round(16 * App.instance.getResources().getDisplayMetrics().density);
        int halfWidth = screenWidth / 3 - Math.round(8 * App.instance.getResources().getDisplayMetrics().density);
        ViewGroup.LayoutParams layoutParams = cover.getLayoutParams();
        // The height is set only when the inflated cover already has layout params.
        if (layoutParams != null) {
            layoutParams.height = AppConstants.coverHeight(halfWidth);
            cover.setLayoutParams(layoutParams);
        }
        return new PosterViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PosterViewHolder posterViewHolder = (PosterViewHolder) holder;
        final JSONObject item = (JSONObject) items.get(position);
        final TextView title = posterViewHolder.title;
        ImageView cover = posterViewHolder.thumb;
        title.setText(item.getString("name"));
        String videoName = item.getString("video_name");
        // A null or empty video_name leaves only the fixed prefix in the subtitle.
        posterViewHolder.subtitle.setText("\u89c2\u770b\u81f3" + (TextUtils.isEmpty(videoName) ? "" : videoName));
        AdControl.showIfAi(posterViewHolder.cover, item);
        String coverUrl = item.getString("img");
        // Clearing the pending Glide request stops a recycled holder from later showing the
        // previous item's cover over the grey fill.
        if (coverUrl == null || coverUrl.isEmpty()) {
            Glide.with(cover.getContext()).clear(cover);
            cover.setImageResource(android.R.color.darker_gray);
        } else {
            item.getIntValue("shortplay_id");
            if (!coverUrl.startsWith("http")) {
                coverUrl = baseUrl + coverUrl;
            }
            // Decodes at 220 x 330 px and crops to fill; the same options go to
            // HttpFallbackListener together with the final URL.
            RequestOptions requestOptions = new RequestOptions().override(220, 330).centerCrop();
            Glide.with(cover.getContext()).load(coverUrl).apply(requestOptions).placeholder(android.R.color.darker_gray).listener(new HttpFallbackListener(0, cover, requestOptions, coverUrl)).into(cover);
        }
        posterViewHolder.itemView.setOnClickListener(new ActionClickListener(10, this, item));
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
