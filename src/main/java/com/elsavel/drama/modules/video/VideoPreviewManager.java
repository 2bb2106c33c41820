/*
 * Decodes single preview frames from video URLs and caches them in an in-memory LRU cache and as
 * WebP files on disk. A load aligns the time to a slot, builds a key from URL, time and mode, and
 * checks memory, then disk, before submitting a decode to a four-thread pool. A decode tries
 * FFmpeg for http URLs first, then a shared MediaMetadataRetriever kept per URL, which may
 * download the whole video first. Results reach callbacks through the main-thread handler only
 * while no newer load for the same key has been recorded. A repeating timer releases retrievers
 * idle for over a minute and drops their cached metadata.
 */
package com.elsavel.drama.modules.video;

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
 * A single shared instance; its maps are concurrent because caller threads, decode threads and the
 * cleanup timer all touch them.
 */
public class VideoPreviewManager {

    private static final int MAX_MEMORY_CACHE = 60;
    /**
     * Interactive loads, metadata reads and preloads all queue on these threads in submission
     * order, so a large preload batch can delay a load submitted after it.
     */
    private static final int DECODE_THREADS = 4;
    /**
     * This is both the idle limit and the cleanup interval, so a retriever can live almost two
     * minutes past its last use: a use at 0.1 s is only 59.9 s old at the 60 s sweep and is
     * released at 120 s.
     */
    private static final long RETRIEVER_EXPIRE_TIME = 60 * 1000; // 1分钟

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile VideoPreviewManager instance;
    /**
     * Maps each cache key to the timestamp of the newest load for it; decode tasks and deliveries
     * compare their own id against this.
     */
    private final Map<String, Long> latestRequestIds = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds at most one decode future per video URL; each new decode submit replaces it.
     */
    private final Map<String, Future<?>> pendingTasks = new ConcurrentHashMap<>();
    private final Map<String, MediaMetadataRetriever> retrieverCache = new ConcurrentHashMap<>();
    /**
     * Lock objects are created per URL on demand and never removed, so creating and expiring a
     * URL's retriever always use the same monitor.
     */
    private final Map<String, Object> retrieverLocks = new ConcurrentHashMap<>();
    private File diskCacheDir;
    /**
     * Downloaded copies of http videos; they sit in diskCacheDir and are deleted only by
     * clearCache and clearCacheForVideo, not by the timed cleanup.
     */
    private final Map<String, File> tempVideoFiles = new ConcurrentHashMap<>();

    /**
     * The manager posts these through mainHandler, so they run on the main thread; onInitialized
     * has an empty default so frame-only callers can skip it.
     */
    public interface PreviewCallback {
        void onPreviewReady(Bitmap bitmap);
        void onPreviewFailed(Exception e);
        default void onInitialized(int width, int height, long duration) {}
    }

    private final ExecutorService decodeExecutor = Executors.newFixedThreadPool(
            DECODE_THREADS,
            new ThreadFactory() {
                private final AtomicInteger threadCount = new AtomicInteger(1);
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "VideoDecode-" + threadCount.getAndIncrement());
                    // Minimum priority lowers decode work against the UI thread.
                    thread.setPriority(Thread.MIN_PRIORITY);
                    return thread;
                }
            }
    );

    /**
     * Refreshed on every getOrCreateRetriever call; the cleanup walks this map to find idle
     * retrievers.
     */
    private final Map<String, Long> retrieverLastUsed = new ConcurrentHashMap<>();
    /**
     * Filled by initializeVideo and removed when the URL's retriever expires, so getVideoMetadata
     * can return null again after a minute without use.
     */
    private final Map<String, VideoMetadata> videoMetadataCache = new ConcurrentHashMap<>();

    /**
     * The context is used only to locate the cache directory and is not stored.
     */
    private VideoPreviewManager(Context context) {

        diskCacheDir = new File(context.getCacheDir(), "video_previews");
        if (!diskCacheDir.exists()) {
            diskCacheDir.mkdirs();
        }

        // The cleanup Handler binds to the thread running this constructor, so the first
        // getInstance call needs a thread with a Looper.
        startCleanupTimer();
    }

    /**
     * Only the first call's context is used; later calls ignore their argument.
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


    /**
     * The budget is in KB: a quarter of the maximum heap, capped at 12000. With a 256 MB heap,
     * 262144 / 4 = 65536 is capped to 12000; a 1280x720 ARGB_8888 frame is 3600 KB, so three such
     * frames fit.
     */
    private final LruCache<String, Bitmap> frameCache = new LruCache<String, Bitmap>(
            Math.min((int) (Runtime.getRuntime().maxMemory() / 1024 / 4), 12000) // 最大约12MB
    ) {
        @Override
        public int sizeOf(String key, Bitmap bitmap) {
            // Integer division means a bitmap under 1 KB counts as 0.
            return bitmap.getAllocationByteCount() / 1024; // 大小单位KB
        }

        @Override
        public void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            // 被淘汰的位图不主动回收
            if (evicted && oldValue != null && oldValue != newValue) {
                // A bitmap already handed to a callback may still be displayed, so evicted
                // bitmaps are left to the garbage collector instead of being recycled.
            }
        }
    };

    /**
     * Fields are package-private without getters; a missing metadata key leaves its field at 0,
     * and duration is in milliseconds.
     */
    public static class VideoMetadata {
        int width;
        int height;
        long duration;

        public VideoMetadata(int width, int height, long duration) {
            this.width = width;
            this.height = height;
            this.duration = duration;
        }
    }

    /**
     * Runs on the decode pool; for http URLs the retriever may first download the whole video, so
     * onInitialized can wait for that download.
     */
    public void initializeVideo(String videoUrl, PreviewCallback callback) {
        decodeExecutor.submit(() -> {
            try {
                // A creation failure throws IOException, which the outer catch turns into
                // onPreviewFailed.
                MediaMetadataRetriever retriever = getOrCreateRetriever(videoUrl);
                if (retriever == null) {
                    if (callback != null) {
                        mainHandler.post(() -> callback.onPreviewFailed(
                                new IOException("无法创建MediaMetadataRetriever")));
                    }
                    return;
                }

                // 读取元数据
                String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                int width = 0, height = 0;
                long duration = 0;

                try {
                    // A missing key keeps 0; a non-numeric value fails the whole call and caches
                    // no metadata.
                    if (widthStr != null) width = Integer.parseInt(widthStr);
                    if (heightStr != null) height = Integer.parseInt(heightStr);
                    if (durationStr != null) duration = Long.parseLong(durationStr);
                } catch (NumberFormatException e) {
                    if (callback != null) {
                        mainHandler.post(() -> callback.onPreviewFailed(e));
                    }
                    return;
                }

                // 缓存元数据
                videoMetadataCache.put(videoUrl, new VideoMetadata(width, height, duration));

                if (callback != null) {
                    // Lambda captures must be effectively final, and width, height and duration
                    // were reassigned above.
                    final int finalWidth = width;
                    final int finalHeight = height;
                    final long finalDuration = duration;
                    mainHandler.post(() -> callback.onInitialized(finalWidth, finalHeight, finalDuration));
                }

            } catch (Exception e) {
                if (callback != null) {
                    mainHandler.post(() -> callback.onPreviewFailed(e));
                }
            }
        });
    }

    /**
     * Returns null until initializeVideo has finished, and again after expiry or a clear.
     */
    public VideoMetadata getVideoMetadata(String videoUrl) {
        return videoMetadataCache.get(videoUrl);
    }

    /**
     * 提取预览帧（核心方法）
     */
    private Bitmap extractPreviewFrame(String videoUrl, long timeMs, boolean fastMode)
            throws IOException {

        // The "http" prefix also matches https. FFmpeg gets the first try; a null frame falls
        // through to the cached retriever, which may download the file.
        if (videoUrl.startsWith("http")) {
            Bitmap fFmpegFrame = extractWithFFmpeg(videoUrl, timeMs);
            if (fFmpegFrame != null) {
                return fFmpegFrame;
            }
        }

        MediaMetadataRetriever retriever = getOrCreateRetriever(videoUrl);
        if (retriever == null) return null;

        // Milliseconds to microseconds: 1500 ms becomes 1,500,000 µs.
        long timeUs = timeMs * 1000;

        Bitmap bitmap = retriever.getFrameAtTime(
                timeUs,
                fastMode ? MediaMetadataRetriever.OPTION_CLOSEST_SYNC :
                        MediaMetadataRetriever.OPTION_CLOSEST
        );

        // Normal mode asks for the exact frame first and, failing that, the nearest sync frame;
        // fast mode starts at the sync frame.
        if (bitmap == null && !fastMode) {
            bitmap = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        }

        // Last attempt uses the one-argument overload; null is returned when it also fails.
        if (bitmap == null) {
            bitmap = retriever.getFrameAtTime(timeUs);
        }

        return bitmap;
    }

    // FFmpegMediaMetadataRetriever
    private Bitmap extractWithFFmpeg(String videoUrl, long timeMs) {
        // A fresh retriever is opened for every frame and always released in finally; any error is
        // printed and becomes null so the caller falls back.
        wseemann.media.FFmpegMediaMetadataRetriever retriever =
                new wseemann.media.FFmpegMediaMetadataRetriever();
        try {
            retriever.setDataSource(videoUrl);
            return retriever.getFrameAtTime(timeMs * 1000); // 微秒
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            retriever.release();
        }
    }

    // 下载视频
    private File downloadVideoIfNeeded(String videoUrl) {
        // A URL downloaded before returns its recorded file without fetching again. The only
        // caller holds the per-URL lock, so one URL downloads at a time.
        if (tempVideoFiles.containsKey(videoUrl)) {
            return tempVideoFiles.get(videoUrl);
        }

        try {
            // The temp file lives in diskCacheDir, so getDiskCacheSize counts it and clearCache's
            // directory sweep deletes it.
            File tempFile = File.createTempFile("video_", ".mp4", diskCacheDir);

            HttpURLConnection connection = null;
            InputStream input = null;
            FileOutputStream output = null;

            try {
                URL url = new URL(videoUrl);
                connection = (HttpURLConnection) url.openConnection();
                // Each timeout is 15 s for connecting and per read; the total download time has no
                // limit.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestMethod("GET");

                input = connection.getInputStream();
                output = new FileOutputStream(tempFile);

                byte[] buffer = new byte[8192];
                int bytesRead;

                while ((bytesRead = input.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }

                // Recorded only after the full copy, so a partial download is never reused.
                tempVideoFiles.put(videoUrl, tempFile);
                return tempFile;

            } catch (Exception e) {
                // Deletes the partial file and rethrows; the finally block still closes the
                // streams, and the outer catch turns the error into null.
                tempFile.delete();
                throw e;
            } finally {
                if (input != null) input.close();
                if (output != null) output.close();
                if (connection != null) connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Creation and lookup run under the URL's lock, so concurrent callers for one URL share one
     * retriever and one download.
     */
    private MediaMetadataRetriever getOrCreateRetriever(String videoUrl) throws IOException {
        synchronized (retrieverLocks.computeIfAbsent(videoUrl, k -> new Object())) {
            MediaMetadataRetriever retriever = retrieverCache.get(videoUrl);

            if (retriever == null) {
                retriever = new MediaMetadataRetriever();

                try {
                    // 对于网络URL，需要先下载到本地文件
                    if (videoUrl.startsWith("http")) {
                        File tempFile = downloadVideoIfNeeded(videoUrl);
                        if (tempFile != null) {
                            retriever.setDataSource(tempFile.getAbsolutePath());
                            // 缓存下载的临时文件路径
                            tempVideoFiles.put(videoUrl, tempFile);
                        } else {
                            // 下载失败时直接使用网络地址
                            Map<String, String> headers = new HashMap<>();
                            retriever.setDataSource(videoUrl, headers);
                        }
                    } else {
                        retriever.setDataSource(videoUrl);
                    }

                    // Cached only after setDataSource succeeds; on failure the retriever is
                    // released and nothing is cached, so the next call retries.
                    retrieverCache.put(videoUrl, retriever);
                } catch (Exception e) {
                    retriever.release();
                    throw new IOException("创建MediaMetadataRetriever失败: " + e.getMessage(), e);
                }
            }

            // Refreshed on cache hits too, which keeps a busy retriever alive.
            retrieverLastUsed.put(videoUrl, System.currentTimeMillis());
            return retriever;
        }
    }

    /**
     * 清理过期的Retriever实例
     */
    private void cleanupExpiredResources() throws IOException {
        // Runs on the timer's thread. Each key is checked under the same per-URL lock as creation,
        // and the timestamp is re-read inside it because a caller may have refreshed it meanwhile.
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Long> entry : retrieverLastUsed.entrySet()) {
            synchronized (retrieverLocks.computeIfAbsent(entry.getKey(), k -> new Object())) {
                Long lastUsed = retrieverLastUsed.get(entry.getKey());
                // For example, a last use 70,000 ms ago exceeds 60,000, so the retriever is
                // released and the metadata dropped; cached frames and downloaded files stay.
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

    private void startCleanupTimer() {
        // Handler() binds to the calling thread's Looper; the runnable is never removed, so the
        // sweep repeats for the life of that Looper.
        Handler handler = new Handler();
        Runnable cleanupRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    cleanupExpiredResources();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                // Rescheduled after the work, so the interval counts from the end of the previous
                // sweep.
                handler.postDelayed(this, RETRIEVER_EXPIRE_TIME);
            }
        };
        handler.postDelayed(cleanupRunnable, RETRIEVER_EXPIRE_TIME);
    }

    /**
     * 加载预览图（带防抖）
     */
    public void loadPreviewFrame(
            String videoUrl,
            long timeMs,
            PreviewCallback callback) {

        // Normal mode: 300 ms slots and exact-frame decoding.
        loadPreviewFrame(videoUrl, timeMs, callback, false);
    }

    /**
     * 带模式的加载方法
     */
    public void loadPreviewFrame(
            String videoUrl,
            long timeMs,
            PreviewCallback callback,
            boolean fastPreview) {

        // 智能时间对齐
        final long alignedTimeMs = alignToTimeSlot(timeMs, fastPreview);

        // For 1450 ms, normal mode gives 1450 / 300 = 4 slots, time 1200 and key
        // "url_1200_normal"; fast mode gives 2 slots of 500, time 1000 and "url_1000_fast".
        final String cacheKey = generateCacheKey(videoUrl, alignedTimeMs, fastPreview);
        // The id is wall-clock milliseconds; two loads in the same millisecond get equal ids and
        // both pass isLatestRequest's >= check.
        final long requestId = System.currentTimeMillis();

        // Recorded before any cache check, so older tasks for the same key stop delivering even
        // when this load is served from cache.
        latestRequestIds.put(cacheKey, requestId);


        // 1. 检查内存缓存
        Bitmap cached = frameCache.get(cacheKey);

        if (cached != null) {
            if (isLatestRequest(cacheKey, requestId) && callback != null) {
                mainHandler.post(() -> callback.onPreviewReady(cached));
            }
            return;
        }

        // 2. 检查磁盘缓存，不存在则走解码
        Bitmap disk = loadFromDiskCache(videoUrl, cacheKey);
        // The disk lookup and WebP decode run synchronously on the calling thread; only a miss
        // goes to the pool.
        if (disk == null) {
            // 3. 取消之前的任务（避免堆积）
            cancelPendingTask(videoUrl);

            // 4. 提交解码任务
            Future<?> task =
                    decodeExecutor.submit(() -> {
                        // 已有更新的请求则跳过
                        if (!isLatestRequest(cacheKey, requestId)) {
                            // Cancelling the previous task is per URL, but this check is per key,
                            // so a task for another time of the same video is not stopped here.
                            return;
                        }
                        try {
                            // 实际解码
                            Bitmap bitmap = extractPreviewFrame(videoUrl, alignedTimeMs, fastPreview);

                            // The frame is cached in memory and on disk even when a newer load has
                            // superseded this one, so later loads of the key can reuse it.
                            if (bitmap != null) {
                                // 放入缓存
                                frameCache.put(cacheKey, bitmap);
                                saveToDiskCache(videoUrl, cacheKey, bitmap);
                                // 检查是否是最新请求
                                if (isLatestRequest(cacheKey, requestId) && callback != null) {
                                    mainHandler.post(() -> callback.onPreviewReady(bitmap));
                                }
                            } else {
                                if (callback != null && isLatestRequest(cacheKey, requestId)) {
                                    mainHandler.post(() -> callback.onPreviewFailed(
                                            new Exception("无法提取预览图")));
                                }
                            }
                        } catch (Exception e) {
                            if (callback != null && isLatestRequest(cacheKey, requestId)) {
                                mainHandler.post(() -> callback.onPreviewFailed(e));
                            }
                        }
                    });

            // Replaces the previous future for this URL, which cancelPendingTask has already
            // cancelled if it was still pending.
            pendingTasks.put(videoUrl, task);
        } else {
            // 放入内存缓存
            frameCache.put(cacheKey, disk);
            // A disk hit is promoted to memory so the next load of the key skips the file read.
            if (callback != null && isLatestRequest(cacheKey, requestId)) {
                mainHandler.post(() -> callback.onPreviewReady(disk));
            }
        }
    }

    /**
     * 智能时间对齐
     */
    private long alignToTimeSlot(long timeMs, boolean fastPreview) {
        // Integer division floors positive times: 1450 ms becomes 1200 in normal mode; negative
        // times truncate toward zero, so -100 becomes 0.
        long timeSlot = fastPreview ? 500 : 300; // 快速模式用500ms，普通模式用300ms
        return (timeMs / timeSlot) * timeSlot;
    }


    /**
     * 批量预加载
     */
    public void preloadBatch(String videoUrl, long centerTimeMs, int rangeSeconds, int step) {
        // The window is clamped at 0 and each step gets its own task: centre 10000, range 2 and
        // step 500 give times 6000 to 14000, 17 tasks.
        long startTime = Math.max(0, centerTimeMs - rangeSeconds * 1000);
        long endTime = centerTimeMs + rangeSeconds * 1000;

        for (long time = startTime; time <= endTime; time += step) {
            final long frameTime = time;
            // Each task realigns to 500 ms slots, so with step 200 the times 6000, 6200 and 6400
            // all map to slot 6000; running in parallel, such tasks can both miss the cache and
            // decode the same slot.
            decodeExecutor.submit(() -> doPreloadBatch(videoUrl, frameTime));
        }
    }

    public void preloadKeyFrames(String videoUrl, long videoDuration, int frameCount) {
        // The interval is at least 1 ms: duration 10000 with 5 frames gives times 0, 2000, 4000,
        // 6000 and 8000.
        long interval = Math.max(1, videoDuration / frameCount);
        for (int i = 0; i < frameCount; i++) {
            long time = Math.min(i * interval, videoDuration);
            // These use unaligned times with normal keys, so a later normal load finds them only
            // when a time lands on a 300 ms slot: 6000 matches, 2000 does not because loads align
            // it to 1800.
            decodeExecutor.submit(() -> doPreloadKeyFrame(videoUrl, time));
        }
    }

    /**
     * 取消待处理任务
     */
    private void cancelPendingTask(String videoUrl) {
        // cancel(true) drops a queued task and interrupts a running one; the entry is removed only
        // when cancelled, so finished futures stay until replaced.
        Future<?> task = pendingTasks.get(videoUrl);
        if (task != null && !task.isDone()) {
            task.cancel(true);
            pendingTasks.remove(videoUrl);
        }
    }

    /**
     * 批量预加载中的单帧（快速模式解码，仅放入内存缓存）
     */
    private void doPreloadBatch(String videoUrl, long timeMs) {
        try {
            // Aligned and keyed like a fast-mode load, matching the fast-mode decoding.
            long alignedTimeMs = alignToTimeSlot(timeMs, true);
            String cacheKey = generateCacheKey(videoUrl, alignedTimeMs, true);
            // Batch frames go to memory only, never to disk.
            if (frameCache.get(cacheKey) == null) {
                Bitmap bitmap = extractPreviewFrame(videoUrl, alignedTimeMs, true);
                if (bitmap != null) {
                    frameCache.put(cacheKey, bitmap);
                }
            }
        } catch (Exception e) {
            // 忽略
        }
    }

    private void doPreloadKeyFrame(String videoUrl, long timeMs) {
        try {
            // Frames are written to both memory and disk under the unaligned time.
            String cacheKey = generateCacheKey(videoUrl, timeMs, false);
            if (frameCache.get(cacheKey) == null) {
                Bitmap bitmap = extractPreviewFrame(videoUrl, timeMs, false);
                if (bitmap != null) {
                    frameCache.put(cacheKey, bitmap);
                    saveToDiskCache(videoUrl, cacheKey, bitmap);
                }
            }
        } catch (Exception e) {
            // 忽略
        }
    }

    /**
     * 磁盘缓存
     */
    private Bitmap loadFromDiskCache(String videoUrl, String cacheKey) {
        // The file name is the video URL's hash and the key's hash, so clearCacheForVideo finds a
        // video's frames by the prefix; two keys with equal hashes share one file.
        File file = new File(diskCacheDir, videoUrl.hashCode() + "_" + cacheKey.hashCode() + ".webp");
        // Frames are decoded at full size in ARGB_8888. decodeFile returns null for an undecodable
        // file, so the delete below runs only when an exception is thrown.
        if (file.exists()) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inSampleSize = 1;
                return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            } catch (Exception e) {
                file.delete();
            }
        }
        return null;
    }

    private void saveToDiskCache(String videoUrl, String cacheKey, Bitmap bitmap) {
        try {
            // Uses the same hashed name as loadFromDiskCache and overwrites any existing file; a
            // failed write leaves the frame in memory only.
            File file = new File(diskCacheDir, videoUrl.hashCode() + "_" + cacheKey.hashCode() + ".webp");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.WEBP, 90, fos);
            }
        } catch (Exception e) {
            // 忽略
        }
    }


    /**
     * 生成缓存键
     */
    private String generateCacheKey(String url, long timeMs, boolean fastMode) {
        // The key begins with the full URL, which is how clearCacheForVideo finds a video's memory
        // entries by prefix.
        return url + "_" + timeMs + (fastMode ? "_fast" : "_normal");
    }

    /**
     * 检查是否为最新请求
     */
    private boolean isLatestRequest(String cacheKey, long requestId) {
        Long latest = latestRequestIds.get(cacheKey);
        // A key with no recorded load, such as after clearCache, counts as latest.
        return latest == null || requestId >= latest;
    }

    /**
     * 同步获取内存缓存中的预览图（按300ms对齐）
     */
    public Bitmap getPreviewSync(String videoUrl, long timeMs) {
        // Aligns like a normal load and always uses the "_normal" key. For 1450 ms it looks up
        // time 1200, where a normal load of 1450 ms stores its frame.
        String cacheKey = generateCacheKey(videoUrl, alignToTimeSlot(timeMs, false), false);
        // Fast-mode frames, including every preloadBatch result, are keyed "_fast" and never
        // returned here.
        return frameCache.get(cacheKey);
    }

    /**
     * 清理缓存（内存+磁盘）
     */
    public void clearCache() throws IOException {
        // 清理内存缓存
        frameCache.evictAll();

        // 清理请求记录
        latestRequestIds.clear();
        // Tracked tasks are forgotten, not cancelled; any still running will still put their frame
        // into the memory and disk caches.
        pendingTasks.clear();

        // 释放所有MediaMetadataRetriever
        for (MediaMetadataRetriever retriever : retrieverCache.values()) {
            retriever.release();
        }
        // retrieverLocks is not cleared, so later calls for a URL reuse its old lock object.
        retrieverCache.clear();
        retrieverLastUsed.clear();
        videoMetadataCache.clear();

        // 清理磁盘缓存
        if (diskCacheDir.exists()) {
            // Deletes every file in the directory, downloaded videos included, so the temp-file
            // loop below mostly finds them already gone.
            File[] files = diskCacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }

        // 清理临时文件
        for (File file : tempVideoFiles.values()) {
            file.delete();
        }
        tempVideoFiles.clear();
    }

    /**
     * 清理特定视频的缓存
     */
    public void clearCacheForVideo(String videoUrl) throws IOException {
        // 清理内存缓存中相关的项
        for (String key : frameCache.snapshot().keySet()) {
            // Memory entries are matched by the "url_" prefix; iterating a snapshot lets entries
            // be removed during the loop.
            if (key.startsWith(videoUrl + "_")) {
                frameCache.remove(key);
            }
        }

        // 取消待处理任务
        cancelPendingTask(videoUrl);

        // 释放并清理MediaMetadataRetriever缓存
        MediaMetadataRetriever retriever = retrieverCache.remove(videoUrl);
        if (retriever != null) {
            retriever.release();
        }
        retrieverLastUsed.remove(videoUrl);
        videoMetadataCache.remove(videoUrl);

        // 清理磁盘缓存
        if (diskCacheDir.exists()) {
            File[] files = diskCacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Disk files are matched by the URL hash prefix used when they were written.
                    if (file.getName().startsWith(videoUrl.hashCode() + "_")) {
                        file.delete();
                    }
                }
            }
        }

        // 清理临时文件
        File tempFile = tempVideoFiles.remove(videoUrl);
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
        }
    }

    /**
     * 获取内存缓存统计
     */
    public String getCacheStats() {
        // hitCount and missCount count every get, preload lookups included; 30 hits and 10 misses
        // give 75.0% (30/40), and size() is the sum of sizeOf values, in KB.
        int hitCount = frameCache.hitCount();
        int missCount = frameCache.missCount();
        int total = hitCount + missCount;
        float hitRate = total > 0 ? (float) hitCount / total * 100 : 0;

        return String.format("缓存: %d张, 命中率: %.1f%% (%d/%d)",
                frameCache.size(), hitRate, hitCount, total);
    }

    /**
     * 获取磁盘缓存大小
     */
    public long getDiskCacheSize() {
        // The total in bytes covers both preview files and downloaded videos.
        long size = 0;
        if (diskCacheDir.exists()) {
            File[] files = diskCacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    size += file.length();
                }
            }
        }
        return size;
    }

    // ==================== 供任务类在主线程回调 ====================

    public static void notifyPreviewReady(PreviewCallback callback, Bitmap bitmap) {
        // These helpers run the callback on the calling thread without posting, and do nothing
        // when the callback is null.
        if (callback != null) callback.onPreviewReady(bitmap);
    }

    /**
     * Same behaviour as notifyPreviewReady.
     */
    public static void dispatchPreviewReady(PreviewCallback callback, Bitmap bitmap) {
        if (callback != null) callback.onPreviewReady(bitmap);
    }

    /**
     * Same behaviour as notifyPreviewReady.
     */
    public static void deliverPreviewReady(PreviewCallback callback, Bitmap bitmap) {
        if (callback != null) callback.onPreviewReady(bitmap);
    }

    public static void notifyPreviewUnavailable(PreviewCallback callback) {
        // Uses the same message as the decode path's null-frame failure.
        if (callback != null) callback.onPreviewFailed(new Exception("无法提取预览图"));
    }

    public static void reportRetrieverUnavailable(PreviewCallback callback) {
        // Uses the same message as initializeVideo's failure for a null retriever.
        if (callback != null) callback.onPreviewFailed(new IOException("无法创建MediaMetadataRetriever"));
    }

    public static void notifyPreviewFailed(PreviewCallback callback, Exception error) {
        if (callback != null) callback.onPreviewFailed(error);
    }

    /**
     * Same behaviour as notifyPreviewFailed.
     */
    public static void reportFailure(PreviewCallback callback, Exception error) {
        if (callback != null) callback.onPreviewFailed(error);
    }

    /** 异步读取视频宽高与时长，结果经 onInitialized 回到主线程 */
    public static void readVideoMetadata(VideoPreviewManager manager, String videoUrl, PreviewCallback callback) {
        // Only delegates; the work still runs on the decode pool.
        manager.initializeVideo(videoUrl, callback);
    }

    public static void preloadKeyFrame(VideoPreviewManager manager, String source, long time) {
        // Decodes synchronously on the calling thread, not on the pool, and writes both memory and
        // disk caches.
        manager.doPreloadKeyFrame(source, time);
    }

    public static void preloadBatchFrame(VideoPreviewManager manager, String source, long time) {
        // Decodes synchronously on the calling thread in fast mode, caching in memory only.
        manager.doPreloadBatch(source, time);
    }
}
