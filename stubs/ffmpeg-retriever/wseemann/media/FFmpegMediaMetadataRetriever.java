/*
 * Stand-in for wseemann's FFmpegMediaMetadataRetriever (FFmpeg-based frame grabber, not served by Maven Central here):
 * the members VideoPreviewManager calls, done with the platform MediaMetadataRetriever.
 */
package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

public class FFmpegMediaMetadataRetriever {

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public void setDataSource(String path) throws IllegalArgumentException {
        if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
            retriever.setDataSource(path, new HashMap<>());
        } else {
            retriever.setDataSource(path);
        }
    }

    /** frame nearest to timeUs (microseconds), or null */
    public Bitmap getFrameAtTime(long timeUs) {
        return retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    public void release() {
        try {
            retriever.release();
        } catch (IOException | RuntimeException ignored) {
        }
    }
}
