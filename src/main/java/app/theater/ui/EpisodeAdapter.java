/*
 * Shows a list of series from a JSON array, with one EpisodeViewHolder row for each element.
 * Binding reads name, sum and img from each item. It sizes the title margin for the AI state,
 * rounds the poster corners and loads the poster through Glide, joining relative image paths onto
 * baseUrl. A failed https poster load goes to HttpFallbackListener, which retries over http
 * through ImageLoadTask. The array is held by reference, so changes to it show only after the
 * adapter is notified.
 */
package app.theater.ui;

import app.callback.AdControl;
import app.callback3.HomeVideoEventListener;
import app.drama.listeners.ActionClickListener;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ValueHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public final class EpisodeAdapter extends RecyclerView.Adapter {
    public final JSONArray items;
    public final String baseUrl;
    public final HomeVideoEventListener callback;

    public EpisodeAdapter(JSONArray jSONArray, String str, HomeVideoEventListener homeVideoEventListener) {
        this.items = jSONArray;
        this.baseUrl = str;
        this.callback = homeVideoEventListener;
    }

    @Override
    public final int getItemCount() {
        // The count follows the array's current size, because the array is not copied.
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        EpisodeViewHolder episodeViewHolder = (EpisodeViewHolder) viewHolder;
        JSONObject jSONObject = this.items.getJSONObject(i);
        episodeViewHolder.subtitle.setText(jSONObject.getString("name"));
        TextView textView = episodeViewHolder.title;
        // The title puts the episode count between two fixed characters, so a sum of 30 gives
        // 全30集. A missing sum reads as 0 through getIntValue.
        StringBuilder sb = new StringBuilder("全");
        sb.append(jSONObject.getIntValue("sum"));
        sb.append("集");
        textView.setText(sb.toString());
        boolean isAi = AdControl.isAi(0, jSONObject);
        AdControl.showIfAi(episodeViewHolder.badge, jSONObject);
        // The space to the right of the title is 30dp when isAi is true and 8dp otherwise. At
        // density 3 that is 90px or 24px. It is reset on every bind, so a recycled row never keeps
        // the previous item's margin.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        marginLayoutParams.rightMargin = Math.round((isAi ? 30 : 8) * episodeViewHolder.itemView.getResources().getDisplayMetrics().density);
        textView.setLayoutParams(marginLayoutParams);
        ImageView imageView = episodeViewHolder.poster;
        // Clipping to the outline applies the 6dp rounded corners from RoundOutlineProvider type 0
        // to the poster.
        imageView.setClipToOutline(true);
        imageView.setOutlineProvider(new RoundOutlineProvider(episodeViewHolder, 0));
        String string = jSONObject.getString("img");
        if (string == null || string.isEmpty()) {
            // Clearing cancels any load still pending from the item this recycled row showed
            // before, so that load cannot later overwrite the gray fill.
            Glide.with(imageView.getContext()).clear(imageView);
            imageView.setImageResource(android.R.color.darker_gray);
        } else {
            if (string.isEmpty()) {
                string = "";
            } else if (!string.startsWith("http://") && !string.startsWith("https://")) {
                // Relative paths are resolved against the base URL
                if (string.startsWith("/")) {
                    // When baseUrl ends in "/", one leading slash is dropped from the path before
                    // joining, so base "B/" with "/x.jpg" gives "B/x.jpg" with no double slash.
                    string = ValueHelper.appendTwo(new StringBuilder(), this.baseUrl, this.baseUrl.endsWith("/") ? string.substring(1) : string);
                } else {
                    // A path without a leading slash gets a "/" separator only if baseUrl lacks
                    // one. Base "B" with "x.jpg" gives "B/x.jpg", and base "B/" gives the same
                    // result by plain concatenation.
                    if (!this.baseUrl.endsWith("/")) {
                        string = ValueHelper.concat3(this.baseUrl, "/", string);
                    } else {
                        string = this.baseUrl.concat(string);
                    }
                }
            }
            // Decodes at 210x315 pixels, cropped to fill. The same options object goes to the
            // fallback listener, so an http retry is sized the same way.
            RequestOptions options = new RequestOptions().override(210, 315).centerCrop();
            // The gray placeholder shows while loading. On failure, HttpFallbackListener type 1
            // retries an https URL over http into this same ImageView.
            Glide.with(imageView.getContext()).load(string).apply(options).placeholder(android.R.color.darker_gray).listener(new HttpFallbackListener(1, imageView, options, string)).into(imageView);
        }
        // The click handler is replaced on every bind, so a recycled row reports its current item
        // rather than an old one.
        episodeViewHolder.itemView.setOnClickListener(new ActionClickListener(12, this, jSONObject));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new EpisodeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(2131558580, viewGroup, false));
    }
}
