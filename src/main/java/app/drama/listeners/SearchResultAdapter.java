/*
 * Binds the search screen's resultItems to rows built in code: a cover with a badge overlay, a
 * title and a type line. Each occurrence of the activity's keyword in the title is colored. The
 * type_data entries are joined into the second line, and the cover is loaded with Glide, with a
 * gray fallback. onCreateViewHolder stores the four views on a SearchResultViewHolder, so binding
 * needs no view lookups. Row clicks go to an ActionClickListener with code 7.
 */
package app.drama.listeners;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.elsavel.drama.ui.SearchActivity;

import app.callback.AdControl;
import app.util.ValueHelper;

public final class SearchResultAdapter extends RecyclerView.Adapter<SearchResultViewHolder> {
    public final SearchActivity activity;

    public SearchResultAdapter(SearchActivity searchActivity) {
        this.activity = searchActivity;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return this.activity.resultItems.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(SearchResultViewHolder searchResultViewHolder, int i2) {
        SearchResultViewHolder viewHolder = searchResultViewHolder;
        JSONObject jSONObject = (JSONObject) this.activity.resultItems.get(i2);
        TextView titleView = viewHolder.titleView;
        ImageView coverView = viewHolder.coverView;
        String string = jSONObject.getString("name");
        String str = this.activity.keyword;
        String typeText = "";
        // A null name shows as empty text rather than failing.
        SpannableString spannableString = new SpannableString(string == null ? "" : string);
        if (!TextUtils.isEmpty(str)) {
            // Finds every occurrence without overlap: for "abab" and keyword "ab" the spans cover
            // 0–2 and 2–4. A null name gives -1, so the loop is skipped.
            int iIndexOf = string == null ? -1 : string.indexOf(str);
            while (iIndexOf >= 0) {
                spannableString.setSpan(new ForegroundColorSpan(-39680), iIndexOf, str.length() + iIndexOf, 33);
                iIndexOf = string.indexOf(str, str.length() + iIndexOf);
            }
        }
        titleView.setText(spannableString);
        TextView subtitleView = viewHolder.subtitleView;
        // The entries are joined with single spaces, e.g. ["a", "b"] gives "a b"; with no
        // type_data the line is empty.
        JSONArray jSONArray = jSONObject.getJSONArray("type_data");
        if (jSONArray != null) {
            StringBuilder sb = new StringBuilder();
            for (int i3 = 0; i3 < jSONArray.size(); i3++) {
                if (i3 > 0) {
                    sb.append(" ");
                }
                sb.append(jSONArray.getString(i3));
            }
            typeText = sb.toString();
        }
        subtitleView.setText(typeText);
        AdControl.showIfAi(viewHolder.badgeView, jSONObject);
        String string2 = jSONObject.getString("img");
        // Clearing the Glide target stops a recycled row from finishing an old image load over the
        // gray placeholder.
        if (TextUtils.isEmpty(string2)) {
            Glide.with((FragmentActivity) this.activity).clear(coverView);
            coverView.setImageResource(android.R.color.darker_gray);
        } else {
            // Paths not starting with "http" are built from the activity's ossUrl through
            // ValueHelper.appendTwo before loading.
            if (!string2.startsWith("http")) {
                string2 = ValueHelper.appendTwo(new StringBuilder(), this.activity.ossUrl, string2);
            }
            RequestBuilder requestBuilderLoad = Glide.with((FragmentActivity) this.activity).load(string2);
            ((RequestBuilder) ((RequestBuilder) requestBuilderLoad.placeholder(android.R.color.darker_gray)).centerCrop()).into(coverView);
        }
        // Code 7 picks the ActionClickListener behavior, with this adapter and the row's JSON
        // passed along.
        viewHolder.itemView.setOnClickListener(new ActionClickListener(7, this, jSONObject));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final SearchResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int i2) {
        // The row is horizontal and centered vertically, with a 12dp gap below each row.
        LinearLayout linearLayout = new LinearLayout(this.activity);
        linearLayout.setOrientation(0);
        linearLayout.setGravity(16);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(-1, -2);
        layoutParams.setMargins(0, 0, 0, this.activity.dpToPx(12));
        linearLayout.setLayoutParams(layoutParams);
        ImageView imageView = new ImageView(this.activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundResource(2131231023);
        // The cover and badge share a FrameLayout so the badge can sit over the cover's corner,
        // inset by 3dp.
        FrameLayout frameLayout = new FrameLayout(this.activity);
        frameLayout.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
        ImageView imageView2 = new ImageView(this.activity);
        imageView2.setImageResource(2131230813);
        imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(this.activity.dpToPx(13), this.activity.dpToPx(11));
        layoutParams2.gravity = 8388693;
        layoutParams2.rightMargin = this.activity.dpToPx(3);
        layoutParams2.bottomMargin = this.activity.dpToPx(3);
        frameLayout.addView(imageView2, layoutParams2);
        linearLayout.addView(frameLayout, new LinearLayout.LayoutParams(this.activity.dpToPx(60), this.activity.dpToPx(90)));
        LinearLayout linearLayout2 = new LinearLayout(this.activity);
        linearLayout2.setOrientation(1);
        linearLayout2.setGravity(16);
        // A zero width with weight 1 lets the text column take all the room left after the 60×90dp
        // cover.
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, -1, 1.0f);
        layoutParams3.leftMargin = this.activity.dpToPx(12);
        linearLayout.addView(linearLayout2, layoutParams3);
        TextView textView = new TextView(this.activity);
        textView.setTextSize(15.0f);
        textView.setTextColor(-13421773);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        linearLayout2.addView(textView);
        TextView textView2 = new TextView(this.activity);
        textView2.setTextSize(12.0f);
        textView2.setTextColor(-6710887);
        textView2.setMaxLines(1);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams4.topMargin = this.activity.dpToPx(6);
        linearLayout2.addView(textView2, layoutParams4);
        // The four views are kept on the holder here, and onBindViewHolder reads them from there.
        SearchResultViewHolder viewHolder = new SearchResultViewHolder(linearLayout);
        viewHolder.coverView = imageView;
        viewHolder.badgeView = imageView2;
        viewHolder.titleView = textView;
        viewHolder.subtitleView = textView2;
        return viewHolder;
    }
}
