/*
 * Works with ImageLoadTask to give a failed Glide request a second attempt. If the request URL
 * starts with https, the failure is swallowed and a task carrying the http form of the URL, the
 * same ImageView and the same RequestOptions is posted to the main thread. The type value is
 * passed unchanged to that task. All three branches here behave alike. A URL that is not https is
 * left to Glide's normal failure handling.
 */
package app.theater.ui;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/* When an https load fails, retries the same image over plain http. */
public final class HttpFallbackListener implements RequestListener {
    public final int type;
    public final String url;
    public final ImageView imageView;
    public final RequestOptions options;

    public HttpFallbackListener(int i, ImageView imageView, RequestOptions requestOptions, String str) {
        this.type = i;
        this.url = str;
        this.imageView = imageView;
        this.options = requestOptions;
    }

    @Override
    public final boolean onLoadFailed(GlideException glideException, Object obj, Target target, boolean z) {
        switch (this.type) {
            case 0:
                if (!this.url.startsWith("https://")) {
                    return false;
                }
                String replace = this.url.replace("https://", "http://");
                // Posting to the main looper starts the retry after this callback returns, not
                // from inside the failing request. The retry carries no listener and an http URL,
                // so at most one retry happens.
                new Handler(Looper.getMainLooper()).post(new ImageLoadTask(0, this.imageView, this.options, replace));
                return true;
            case 1:
                if (!this.url.startsWith("https://")) {
                    return false;
                }
                String replace2 = this.url.replace("https://", "http://");
                new Handler(Looper.getMainLooper()).post(new ImageLoadTask(1, this.imageView, this.options, replace2));
                return true;
            default:
                if (!this.url.startsWith("https://")) {
                    return false;
                }
                String replace3 = this.url.replace("https://", "http://");
                new Handler(Looper.getMainLooper()).post(new ImageLoadTask(2, this.imageView, this.options, replace3));
                return true;
        }
    }

    @Override
    public final boolean onResourceReady(Object obj, Object obj2, Target target, DataSource dataSource, boolean z) {
        // Returning false lets Glide set the loaded image on the target as usual.
        return false;
    }
}
