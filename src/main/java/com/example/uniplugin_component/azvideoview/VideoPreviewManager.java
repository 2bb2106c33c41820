/*
 * Produces preview frames of local or http videos for a scrubbing UI, and reports each video's
 * size and duration. loadPreviewFrame aligns the requested time to a slot and looks in an
 * in-memory LRU of bitmaps, then in WEBP files under the app cache dir. Only on a miss in both
 * does it decode, on a four-thread low-priority pool, and it writes the result back to both
 * caches. Retrievers are kept per path with their last-use time and released by a timer once idle;
 * an http source is first downloaded to a temp file. Results reach callbacks on the main looper,
 * and only while the request is still the newest for its key.
 */
package com.example.uniplugin_component.azvideoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Singleton reached through getInstance, so every map here is shared by all callers and decode
 * threads, which is why they are concurrent maps.
 */
public class VideoPreviewManager {
    
    private static final int MAX_MEMORY_CACHE = 60;
    /**
     * Size of the fixed decode pool: at most four decodes run at once and further tasks wait in
     * the queue.
     */
    private static final int DECODE_THREADS = 4;
    /**
     * Serves both as the cleanup timer period and as the idle time, in ms, after which a retriever
     * is released.
     */
    private static final long RETRIEVER_EXPIRE_TIME = 60000;
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance.
     */
    private static volatile VideoPreviewManager instance;

    /**
     * Keys come from generateCacheKey and sizes are counted in kilobytes.
     */
    private final LruCache<String, Bitmap> frameCache;
    private final ExecutorService decodeExecutor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private File diskCacheDir;
    /**
     * Holds the System.currentTimeMillis of the newest request for each cache key; isLatestRequest
     * compares against it to drop stale results.
     */
    private final Map<String, Long> latestRequestIds = new ConcurrentHashMap<>();
    /**
     * Holds at most one decode future per video path, because a new decode for a path cancels the
     * previous one.
     */
    private final Map<String, Future<?>> pendingTasks = new ConcurrentHashMap<>();
    /**
     * Open retrievers per path, reused across calls until the cleanup timer or a clear method
     * releases them.
     */
    private final Map<String, MediaMetadataRetriever> retrieverCache = new ConcurrentHashMap<>();
    /**
     * Lock objects are created on first use and never removed; they serialize creation and release
     * of a path's retriever.
     */
    private final Map<String, Object> retrieverLocks = new ConcurrentHashMap<>();
    private final Map<String, Long> retrieverLastUsed = new ConcurrentHashMap<>();
    /**
     * Downloaded copies of http videos, keyed by URL, so a URL is fetched once while its entry
     * remains.
     */
    private final Map<String, File> tempVideoFiles = new ConcurrentHashMap<>();
    /**
     * Filled by initializeVideo and dropped together with the path's retriever.
     */
    private final Map<String, VideoMetadata> videoMetadataCache = new ConcurrentHashMap<>();

    /**
     * Non-scrubbing load, which uses 300 ms slots and exact-frame decoding with fallbacks.
     */
    public void loadPreviewFrame(String videoPath, long timeMs, PreviewCallback callback) {
        loadPreviewFrame(videoPath, timeMs, callback, false);
    }

    /**
     * This class posts every call it makes through mainHandler, so implementations run on the main
     * thread; onInitialized defaults to nothing.
     */
    public interface PreviewCallback {
        void onPreviewReady(Bitmap bitmap);
        void onPreviewFailed(Exception e);
        default void onInitialized(int width, int height, long duration) {}
    }

    /**
     * Each value is 0 when the retriever reports no such key.
     */
    private static class VideoMetadata {
        int width, height;
        long duration;

        VideoMetadata(int width, int height, long duration) {
            this.width = width;
            this.height = height;
            this.duration = duration;
        }
    }

    private VideoPreviewManager(Context context) {
        // The heap limit is in KB here; a 256 MB heap gives 262144, a quarter is 65536, and the
        // min caps the cache at 12000 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = Math.min(maxMemory / 4, 12000);
        frameCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Kilobytes, the same unit as cacheSize, so the LRU bound holds in bytes of bitmap
                // memory.
                return bitmap.getAllocationByteCount() / 1024;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                if (evicted && oldValue != null && oldValue != newValue) {
                    // A bitmap already handed to a callback may still be displayed, so evicted
                    // bitmaps are left to the garbage collector instead of being recycled.
                }
            }
        };
        // Minimum-priority named threads, so decoding competes less with the UI thread.
        decodeExecutor = Executors.newFixedThreadPool(DECODE_THREADS, new ThreadFactory() {
            private final AtomicInteger threadCount = new AtomicInteger(1);
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "VideoDecode-" + threadCount.getAndIncrement());
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            }
        });
        // Frame files and downloaded temp videos share this directory, so sweeps over it reach
        // both.
        diskCacheDir = new File(context.getCacheDir(), "video_previews");
        if (!diskCacheDir.exists()) {
            diskCacheDir.mkdirs();
        }
        startCleanupTimer();
    }

    /**
     * Only the first Context is used; later calls return the same instance whatever context they
     * pass.
     */
    public static VideoPreviewManager getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoPreviewManager.class) {
                if (instance == null) {
                    instance = new VideoPreviewManager(context);
                }
            }
        }
        return instance;
    }

    public void initializeVideo(String videoPath, PreviewCallback callback) {
        // Runs on the decode pool because opening a retriever for an http path downloads the whole
        // file.
        decodeExecutor.submit(() -> {
            try {
                // getOrCreateRetriever throws IOException on failure, which the outer catch
                // reports through onPreviewFailed.
                MediaMetadataRetriever retriever = getOrCreateRetriever(videoPath);
                if (retriever == null) {
                    if (callback != null) {
                        mainHandler.post(() -> callback.onPreviewFailed(new IOException("无法创建MediaMetadataRetriever")));
                    }
                    return;
                }
                String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                try {
                    // A missing key becomes 0, while a non-numeric value goes to onPreviewFailed
                    // and nothing is cached.
                    int width = widthStr != null ? Integer.parseInt(widthStr) : 0;
                    int height = heightStr != null ? Integer.parseInt(heightStr) : 0;
                    long duration = durationStr != null ? Long.parseLong(durationStr) : 0;
                    VideoMetadata metadata = new VideoMetadata(width, height, duration);
                    // Stored before posting, so getVideoMetadata already returns it when
                    // onInitialized runs.
                    videoMetadataCache.put(videoPath, metadata);
                    if (callback != null) {
                        mainHandler.post(() -> callback.onInitialized(width, height, duration));
                    }
                } catch (NumberFormatException e) {
                    if (callback != null) {
                        mainHandler.post(() -> callback.onPreviewFailed(e));
                    }
                }
            } catch (Exception e) {
                if (callback != null) {
                    mainHandler.post(() -> callback.onPreviewFailed(e));
                }
            }
        });
    }

    public void loadPreviewFrame(String videoPath, long timeMs, PreviewCallback callback, boolean isScrubbing) {
        // For 1234 ms, scrubbing gives 1000 and key path_1000_fast, while normal mode gives 1200
        // and key path_1200_normal.
        long alignedTime = alignToTimeSlot(timeMs, isScrubbing);
        String cacheKey = generateCacheKey(videoPath, alignedTime, isScrubbing);
        long requestTime = System.currentTimeMillis();
        // Recorded before any lookup so that an older request for the same key, still in flight,
        // sees itself superseded.
        latestRequestIds.put(cacheKey, requestTime);
        Bitmap cachedBitmap = frameCache.get(cacheKey);
        if (cachedBitmap != null) {
            if (isLatestRequest(cacheKey, requestTime) && callback != null) {
                mainHandler.post(() -> callback.onPreviewReady(cachedBitmap));
            }
            return;
        }
        // The disk read happens on the calling thread, not on the pool.
        Bitmap diskBitmap = loadFromDiskCache(videoPath, cacheKey);
        if (diskBitmap != null) {
            // Promoted to memory so the next request for this key skips the disk.
            frameCache.put(cacheKey, diskBitmap);
            if (isLatestRequest(cacheKey, requestTime) && callback != null) {
                mainHandler.post(() -> callback.onPreviewReady(diskBitmap));
            }
            return;
        }
        // Reached only when a decode is needed; it interrupts the video's previous unfinished
        // decode even if that one was for another time.
        cancelPendingTask(videoPath);
        Future<?> future = decodeExecutor.submit(() -> {
            // Checked again inside the task because newer requests for the key may arrive while
            // this one waits in the queue.
            if (!isLatestRequest(cacheKey, requestTime)) {
                return;
            }
            try {
                Bitmap frame = extractPreviewFrame(videoPath, alignedTime, isScrubbing);
                if (frame != null) {
                    frameCache.put(cacheKey, frame);
                    // Disk writes fail silently, so a frame can live only in memory.
                    saveToDiskCache(videoPath, cacheKey, frame);
                    if (isLatestRequest(cacheKey, requestTime) && callback != null) {
                        mainHandler.post(() -> callback.onPreviewReady(frame));
                    }
                } else {
                    if (callback != null && isLatestRequest(cacheKey, requestTime)) {
                        mainHandler.post(() -> callback.onPreviewFailed(new Exception("无法提取预览图")));
                    }
                }
            } catch (Exception e) {
                if (callback != null && isLatestRequest(cacheKey, requestTime)) {
                    mainHandler.post(() -> callback.onPreviewFailed(e));
                }
            }
        });
        // Replaces the path's entry; cancelPendingTask removes an entry only when it cancels it.
        pendingTasks.put(videoPath, future);
    }

    /**
     * Opens a new FFmpeg retriever per call, so no state is shared with retrieverCache; any error
     * is printed and yields null, which lets extractPreviewFrame fall back.
     */
    private Bitmap extractWithFFmpeg(String videoPath, long timeMs) {
        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            // 设置数据源
            retriever.setDataSource(videoPath);
            // 提取指定时间的帧，OPTION_CLOSEST_SYNC 选项确保在关键帧上提取，减少解码量
            bitmap = retriever.getFrameAtTime(timeMs * 1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 释放资源
            retriever.release();
        }
        return bitmap;
    }
    private Bitmap extractPreviewFrame(String videoPath, long timeMs, boolean isScrubbing) throws IOException {
        // For http paths the stream is tried with FFmpeg first, and a null result falls through to
        // MediaMetadataRetriever, which downloads the file.
        if (videoPath.startsWith("http")){
            Bitmap bitmap = extractWithFFmpeg(videoPath,timeMs);
            if (bitmap != null){
                return bitmap;
            }
        }
        MediaMetadataRetriever retriever = getOrCreateRetriever(videoPath);
        if (retriever == null) {
            return null;
        }
        long timeUs = timeMs * 1000;
        // Fallback chain: scrubbing asks for the nearest sync frame, normal mode for the exact
        // frame, then the sync frame, and finally the default option.
        int option = isScrubbing ? MediaMetadataRetriever.OPTION_CLOSEST_SYNC : MediaMetadataRetriever.OPTION_CLOSEST;
        Bitmap frame = retriever.getFrameAtTime(timeUs, option);
        if (frame == null && !isScrubbing) {
            frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        }
        if (frame == null) {
            frame = retriever.getFrameAtTime(timeUs);
        }
        return frame;
    }

    private long alignToTimeSlot(long timeMs, boolean isScrubbing) {
        // Scrubbing uses coarser slots so nearby positions share one frame; for example 1499 maps
        // to 1000 when scrubbing and to 1200 otherwise.
        long timeSlot = isScrubbing ? 500 : 300;
        return (timeMs / timeSlot) * timeSlot;
    }

    private MediaMetadataRetriever getOrCreateRetriever(String videoPath) throws IOException {
        // Locks per path, so different videos open in parallel while callers for the same path
        // wait and get a single retriever and download.
        synchronized (retrieverLocks.computeIfAbsent(videoPath, k -> new Object())) {
            MediaMetadataRetriever retriever = retrieverCache.get(videoPath);
            if (retriever == null) {
                retriever = new MediaMetadataRetriever();
                try {
                    if (videoPath.startsWith("http")) {
                        // The whole file is downloaded before the first frame; if the download
                        // fails, the URL is streamed with no extra headers.
                        File tempFile = downloadVideoIfNeeded(videoPath);
                        if (tempFile != null) {
                            retriever.setDataSource(tempFile.getAbsolutePath());
                            tempVideoFiles.put(videoPath, tempFile);
                        } else {
                            retriever.setDataSource(videoPath, new HashMap<>());
                        }
                    } else {
                        retriever.setDataSource(videoPath);
                    }
                    retrieverCache.put(videoPath, retriever);
                } catch (Exception e) {
                    // The retriever is released and nothing is cached, so the next call retries
                    // from scratch.
                    retriever.release();
                    throw new IOException("创建MediaMetadataRetriever失败: " + e.getMessage(), e);
                }
            }
            // Refreshed on every access, including reuse, so cleanup measures idleness from the
            // last use.
            retrieverLastUsed.put(videoPath, System.currentTimeMillis());
            return retriever;
        }
    }

    private boolean isLatestRequest(String cacheKey, long requestTime) {
        Long latestTime = latestRequestIds.get(cacheKey);
        // A missing entry, as after clearCache, counts as latest; equal times both pass, so two
        // requests in the same millisecond are both delivered.
        return latestTime == null || requestTime >= latestTime;
    }

    private void cancelPendingTask(String videoPath) {
        Future<?> task = pendingTasks.get(videoPath);
        if (task != null && !task.isDone()) {
            // Passing true interrupts the decode thread if the task has started.
            task.cancel(true);
            pendingTasks.remove(videoPath);
        }
    }

    private Bitmap loadFromDiskCache(String videoPath, String cacheKey) {
        // The file name is the path's hash and the key's hash, so the same key always maps to the
        // same file and clearCacheForVideo finds a video's frames by the prefix.
        File cacheFile = new File(diskCacheDir, videoPath.hashCode() + "_" + cacheKey.hashCode() + ".webp");
        if (cacheFile.exists()) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inSampleSize = 1;
                // A file that does not decode yields null from decodeFile and is returned as a
                // miss; only an exception deletes the file.
                return BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), options);
            } catch (Exception e) {
                cacheFile.delete();
            }
        }
        return null;
    }

    /**
     * Uses the same file name scheme as loadFromDiskCache, at WEBP quality 90, and ignores any
     * failure.
     */
    private void saveToDiskCache(String videoPath, String cacheKey, Bitmap bitmap) {
        try {
            File cacheFile = new File(diskCacheDir, videoPath.hashCode() + "_" + cacheKey.hashCode() + ".webp");
            try (FileOutputStream fos = new FileOutputStream(cacheFile)) {
                bitmap.compress(Bitmap.CompressFormat.WEBP, 90, fos);
            }
        } catch (Exception e) {
        }
    }

    private String generateCacheKey(String videoPath, long timeMs, boolean isScrubbing) {
        // Mode is part of the key, so scrubbing and normal frames at the same time are cached
        // separately.
        return videoPath + "_" + timeMs + (isScrubbing ? "_fast" : "_normal");
    }

    /**
     * Returns the recorded file when the URL was already fetched; otherwise it downloads with GET
     * into a temp file in diskCacheDir, and on any error deletes the partial file and returns
     * null.
     */
    private File downloadVideoIfNeeded(String videoUrl) {
        if (tempVideoFiles.containsKey(videoUrl)) {
            return tempVideoFiles.get(videoUrl);
        }
        try {
            File tempFile = File.createTempFile("video_", ".mp4", diskCacheDir);
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(videoUrl);
                conn = (HttpURLConnection) url.openConnection();
                // Each limit applies to connecting and to each single read, so a slow but steady
                // download has no overall limit.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setRequestMethod("GET");
                is = conn.getInputStream();
                fos = new FileOutputStream(tempFile);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                tempVideoFiles.put(videoUrl, tempFile);
                return tempFile;
            } catch (Exception e) {
                tempFile.delete();
                throw e;
            } finally {
                if (is != null) is.close();
                if (fos != null) fos.close();
                if (conn != null) conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private void startCleanupTimer() {
        // A no-argument Handler binds to the constructing thread's Looper, so getInstance must
        // first be called on a thread that has one, and the timer runs there.
        Handler timerHandler = new Handler();
        Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    cleanupExpiredResources();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                timerHandler.postDelayed(this, RETRIEVER_EXPIRE_TIME);
            }
        };
        timerHandler.postDelayed(timerRunnable, RETRIEVER_EXPIRE_TIME);
    }

    /**
     * A retriever is released once idle longer than RETRIEVER_EXPIRE_TIME, so with a 60 s timer
     * one idle from just after a tick lasts about 120 s.
     */
    private void cleanupExpiredResources() throws IOException {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Long> entry : retrieverLastUsed.entrySet()) {
            // Takes the same per-path lock as creation and rereads lastUsed inside it, since
            // getOrCreateRetriever may have just refreshed it.
            synchronized (retrieverLocks.computeIfAbsent(entry.getKey(), k -> new Object())) {
                Long lastUsed = retrieverLastUsed.get(entry.getKey());
                if (lastUsed != null && now - lastUsed > RETRIEVER_EXPIRE_TIME) {
                    MediaMetadataRetriever retriever = retrieverCache.remove(entry.getKey());
                    if (retriever != null) {
                        retriever.release();
                    }
                    retrieverLastUsed.remove(entry.getKey());
                    videoMetadataCache.remove(entry.getKey());
                }
            }
        }
    }

    /**
     * count must be positive, since zero divides by zero. Duration 10000 and count 4 give step
     * 2500 and times 0, 2500, 5000 and 7500. Times are not slot-aligned, so loadPreviewFrame
     * reuses a frame only when its time is a multiple of 300, such as 7500 but not 2500.
     */
    public void preloadKeyFrames(String videoPath, long duration, int count) {
        long step = Math.max(1, duration / count);
        for (int i = 0; i < count; i++) {
            long time = Math.min(i * step, duration);
            decodeExecutor.submit(() -> {
                try {
                    String cacheKey = generateCacheKey(videoPath, time, false);
                    if (frameCache.get(cacheKey) == null) {
                        Bitmap frame = extractPreviewFrame(videoPath, time, false);
                        if (frame != null) {
                            frameCache.put(cacheKey, frame);
                            saveToDiskCache(videoPath, cacheKey, frame);
                        }
                    }
                } catch (Exception e) {
                }
            });
        }
    }

    /**
     * evictAll drops every cached bitmap. Pending tasks are forgotten, not cancelled. Every
     * file in diskCacheDir is deleted, temp videos included.
     */
    public void clearCache() throws IOException {
        frameCache.evictAll();
        // With this map empty, every in-flight request counts as latest and delivers its result.
        latestRequestIds.clear();
        pendingTasks.clear();
        for (MediaMetadataRetriever retriever : retrieverCache.values()) {
            retriever.release();
        }
        retrieverCache.clear();
        retrieverLastUsed.clear();
        videoMetadataCache.clear();
        if (diskCacheDir.exists()) {
            File[] files = diskCacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
        for (File file : tempVideoFiles.values()) {
            file.delete();
        }
        tempVideoFiles.clear();
    }

    public void clearCacheForVideo(String videoPath) throws IOException {
        // Iterates a snapshot copy so that removing entries does not disturb the loop; a video's
        // memory keys all start with its path and an underscore.
        Map<String, Bitmap> snapshot = frameCache.snapshot();
        for (String key : snapshot.keySet()) {
            if (key.startsWith(videoPath + "_")) {
                frameCache.remove(key);
            }
        }
        cancelPendingTask(videoPath);
        MediaMetadataRetriever retriever = retrieverCache.remove(videoPath);
        if (retriever != null) {
            retriever.release();
        }
        retrieverLastUsed.remove(videoPath);
        videoMetadataCache.remove(videoPath);
        if (diskCacheDir.exists()) {
            File[] files = diskCacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Frame files start with the path's hash; temp videos are named differently
                    // and are removed through tempVideoFiles below.
                    if (file.getName().startsWith(videoPath.hashCode() + "_")) {
                        file.delete();
                    }
                }
            }
        }
        File tempFile = tempVideoFiles.remove(videoPath);
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
        }
    }

    /**
     * Looks only in memory for the normal-mode key, with no disk read or decode; 1234 looks up the
     * 1200 frame and returns null on a miss.
     */
    public Bitmap getPreviewSync(String videoPath, long timeMs) {
        long alignedTime = alignToTimeSlot(timeMs, false);
        String cacheKey = generateCacheKey(videoPath, alignedTime, false);
        return frameCache.get(cacheKey);
    }

    public VideoMetadata getVideoMetadata(String videoPath) {
        return videoMetadataCache.get(videoPath);
    }

    public String getCacheStats() {
        int hitCount = frameCache.hitCount();
        int missCount = frameCache.missCount();
        int total = hitCount + missCount;
        // Three hits and one miss give 75.0; with no lookups the rate is 0.
        float hitRate = total > 0 ? (hitCount * 100f / total) : 0;
        // frameCache.size() returns the sum of sizeOf values, which here are kilobytes.
        return String.format("缓存: %d张, 命中率: %.1f%% (%d/%d)", frameCache.size(), hitRate, hitCount, total);
    }

    /**
     * Counts every file in the directory, downloaded temp videos included.
     */
    public long getDiskCacheSize() {
        long totalSize = 0;
        if (diskCacheDir.exists()) {
            File[] files = diskCacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    totalSize += file.length();
                }
            }
        }
        return totalSize;
    }

    /**
     * rangeMs is multiplied by 1000 in int arithmetic, so values above 2147483 overflow. stepMs
     * must be positive. Example: 5000, 2, 500 gives 3000..7000, nine frames. Frames are aligned
     * and keyed like scrubbing loads, matching their sync-frame decoding, and skip the disk cache.
     */
    public void preloadBatch(String videoPath, long currentTimeMs, int rangeMs, int stepMs) {
        long startTime = Math.max(0, currentTimeMs - rangeMs * 1000);
        long endTime = currentTimeMs + rangeMs * 1000;
        // Each time becomes its own task; with 500 ms slots several times can share a key, for
        // example 3000, 3200 and 3400 all map to 3000.
        for (long time = startTime; time <= endTime; time += stepMs) {
            long frameTime = time;
            decodeExecutor.submit(() -> {
                try {
                    long alignedTime = alignToTimeSlot(frameTime, true);
                    String cacheKey = generateCacheKey(videoPath, alignedTime, true);
                    if (frameCache.get(cacheKey) == null) {
                        Bitmap frame = extractPreviewFrame(videoPath, alignedTime, true);
                        if (frame != null) {
                            frameCache.put(cacheKey, frame);
                        }
                    }
                } catch (Exception e) {
                }
            });
        }
    }
}
