/*
 * Click listener carrying an optional bitmap and a url, where a non-null bitmap takes precedence.
 * Modes 0 and 1 forward to ImageSaver with the mode as the last argument. Other modes save to the
 * album directly, or, with only a url, load it through Glide as a bitmap into an ImageSaveTarget.
 */
package app.drama.listeners;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import imaging.ImageSaver;
import app.permission.ToastUtil;
import app.util2.ShareUtils;

import com.bumptech.glide.Glide;

// Image actions: modes 0 and 1 pass the bitmap or url to ImageSaver, any other mode saves it to the album.
public final class ImageClickListener implements View.OnClickListener {
    public final int mode;
    public final Bitmap bitmap;
    public final Context context;
    public final String url;
    public ImageClickListener(Bitmap bitmap, Context context, String url, int mode) {
        this.mode = mode;
        this.bitmap = bitmap;
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        switch (this.mode) {
            case 0:
                // In modes 0 and 1 a null bitmap falls back to the url, which is passed on even
                // when it is null or empty.
                if (bitmap != null) ImageSaver.saveBitmap(context, bitmap, 0);
                else ImageSaver.saveUrl(context, url, 0);
                break;
            case 1:
                if (bitmap != null) ImageSaver.saveBitmap(context, bitmap, 1);
                else ImageSaver.saveUrl(context, url, 1);
                break;
            default:
                if (bitmap != null) {
                    ShareUtils.saveBitmapToAlbum(context, bitmap);
                } else if (url != null && !url.isEmpty()) {
                    // The catch covers only exceptions thrown while starting the Glide request;
                    // failures during the asynchronous load are reported to the target, not here.
                    try {
                        Glide.with(context).asBitmap().load(url)
                                .into(new ImageSaveTarget(context, 0));
                    } catch (Exception e) {
                        ToastUtil.showToast("图片下载失败");
                    }
                } else {
                    ToastUtil.showToast("暂无可保存图片");
                }
                break;
        }
    }
}
