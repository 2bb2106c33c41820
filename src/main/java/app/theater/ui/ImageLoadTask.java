/*
 * Runs a Glide load of a stored URL into a stored ImageView, applying stored options.
 * HttpFallbackListener posts it to the main thread to retry a failed image over http.
 */
package app.theater.ui;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public final class ImageLoadTask implements Runnable {
    public final int type;
    public final ImageView imageView;
    public final String url;
    public final RequestOptions options;

    public ImageLoadTask(int i, ImageView imageView, RequestOptions requestOptions, String str) {
        this.type = i;
        this.imageView = imageView;
        this.url = str;
        this.options = requestOptions;
    }

    @Override
    public final void run() {
        // Every type loads the same way, using the saved options with no placeholder and no
        // listener. A failing retry therefore goes through Glide's default failure handling and is
        // not retried again.
        switch (this.type) {
            case 0:
                ImageView imageView = this.imageView;
                Glide.with(imageView.getContext()).load(this.url).apply(this.options).into(imageView);
                return;
            case 1:
                ImageView imageView2 = this.imageView;
                Glide.with(imageView2.getContext()).load(this.url).apply(this.options).into(imageView2);
                return;
            default:
                ImageView imageView3 = this.imageView;
                Glide.with(imageView3.getContext()).load(this.url).apply(this.options).into(imageView3);
                return;
        }
    }
}
