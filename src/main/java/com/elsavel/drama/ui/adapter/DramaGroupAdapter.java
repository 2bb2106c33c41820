/*
 * Lists month sections, each with a heading and a horizontal row of episodes drawn from the item's
 * data_list array. Each bind creates a fresh EpisodeAdapter for the nested RecyclerView and passes
 * it episodeCallback and baseUrl. A tap on the section subtitle goes to an ActionClickListener
 * with code 11 and the section's date string.
 */
package com.elsavel.drama.ui.adapter;

import app.callback3.HomeVideoEventListener;
import app.drama.listeners.ActionClickListener;
import app.theater.ui.EpisodeAdapter;
import app.theater.ui.SectionViewHolder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.R;

import java.util.ArrayList;

public class DramaGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ArrayList items;
    public final String baseUrl;
    /**
     * Handed to every nested EpisodeAdapter, so all episode rows share one callback.
     */
    public final HomeVideoEventListener episodeCallback;
    public final HomeVideoEventListener groupCallback;

    public DramaGroupAdapter(ArrayList items, String baseUrl, HomeVideoEventListener episodeCallback, HomeVideoEventListener groupCallback) {
        this.items = items;
        this.baseUrl = baseUrl;
        this.episodeCallback = episodeCallback;
        this.groupCallback = groupCallback;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
        final JSONObject item = (JSONObject) items.get(position);
        // The key is read exactly as spelled; a missing value makes the heading start directly
        // with the fixed suffix.
        String mounth = item.getString("mounth");
        if (mounth == null) {
            mounth = "";
        }
        sectionViewHolder.title.setText(mounth + "月热门新剧速递");
        String date = item.getString("date");
        // The date may be null when the item has no date key; it is passed on unchanged.
        sectionViewHolder.subtitle.setOnClickListener(new ActionClickListener(11, this, date));
        JSONArray listItems = item.getJSONArray("data_list");
        // A null or empty data_list clears the nested list instead of setting it up.
        if (listItems != null && !listItems.isEmpty()) {
            // Orientation 0 is horizontal; a new layout manager and adapter are attached on every
            // bind, so nothing from an earlier section carries over.
            sectionViewHolder.list.setLayoutManager(new LinearLayoutManager(sectionViewHolder.itemView.getContext(), 0, false));
            sectionViewHolder.list.setAdapter(new EpisodeAdapter(listItems, baseUrl, episodeCallback));
        } else {
            // Holders are recycled, so without this a section with no episodes would still show
            // the row of the section bound before it.
            sectionViewHolder.list.setAdapter(null);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detail_section, parent, false));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return items.size();
    }
}
