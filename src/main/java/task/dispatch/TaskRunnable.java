/*
 * Runs one of many background jobs chosen by taskType, casting payload to the type that job
 * expects, so a mismatched pair fails with ClassCastException. Types 0 and 1 are 30-second timers
 * that repost themselves, type 2 drains a MessageQueue's buffers, types 5 and 8 prune crash and
 * trace files, type 13 refreshes a cached OAID under a lock, and type 12 runs another
 * TaskRunnable. The remaining codes hand off to flushers, reporters, and PendingJob for anything
 * unlisted. Each instance carries its own payload and shares no state of its own.
 */
package task.dispatch;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import flush.DelayedFlusher;

import com.bytedance.bdinstall.oaid.n_2;
import com.kwad.components.ad.feed.widget.s_2;
import com.tencent.bugly.crashreport.crash.jni.NativeCrashHandler;

import bidding.WinNoticeTask;
import crash.CrashRecordReader;
import crash.FileUtils;
import crash.RecordStore;
import crash.TraceTask;
import crashinfo.CrashReport;
import app.dispatch.TypedDispatcher;
import events.EventHolder;
import events.EventParams;
import ad.exoplayer.AdExoPlayerHelper;
import device.identifier.OaidResult;
import jobs.PendingJob;
import oaid.OaidExtra;
import oaid.OaidFetcher;
import oaid.OaidSource;
import report.FileOrderComparator;
import app.report.ReportHelper;
import app.ads.bridge.AdCallbackRouter;
import storage.OaidStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.ReentrantLock;

import device.identity2.k_2;
import device.identity2.n1_2;

public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run; any code outside 0 to 13 is treated as a PendingJob.
     */
    public final int taskType;
    public final Object payload;

    public TaskRunnable(Object payload, int taskType) {
        this.taskType = taskType;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0: {
                ReportHelper h = (ReportHelper) payload;
                try {
                    // Each listener gets the wall-clock time read at its own call; iterating a
                    // CopyOnWriteArraySet tolerates listeners being added or removed meanwhile.
                    for (TimeListener timeListener : (CopyOnWriteArraySet<TimeListener>) h.extra) {
                        timeListener.onTimeEvent(System.currentTimeMillis());
                    }
                    MessageQueue owner = (MessageQueue) h.owner;
                    // Reposts this same runnable 30000 ms later, so the timer keeps repeating. If
                    // owner.handler is still null, postDelayed buffers the message until the drain
                    // task runs.
                    owner.postDelayed(Message.obtain(owner.handler, this), 30000L);
                } catch (OutOfMemoryError ignored) {
                }
                break;
            }
            // Same loop as type 0.
            case 1: {
                ReportHelper h = (ReportHelper) payload;
                try {
                    for (TimeListener timeListener : (CopyOnWriteArraySet<TimeListener>) h.extra) {
                        timeListener.onTimeEvent(System.currentTimeMillis());
                    }
                    MessageQueue owner = (MessageQueue) h.owner;
                    owner.postDelayed(Message.obtain(owner.handler, this), 30000L);
                } catch (OutOfMemoryError ignored) {
                }
                break;
            }
            case 2:
                // Each pending message is sent to the front of the queue, which reverses their
                // order: with A then B pending, B runs before A. The loop stops if the handler is
                // still null.
                while (!((MessageQueue)payload).pendingQueue.isEmpty()) {
                    if (((MessageQueue)payload).handler != null) {
                        ((MessageQueue)payload).handler.sendMessageAtFrontOfQueue((Message)((MessageQueue)payload).pendingQueue.poll());
                    } else {
                        break;
                    }
                }

                // Entries are resent with their original uptime due times. A message buffered with
                // a 30000 ms delay therefore still fires 30 s after it was posted, not 30 s after
                // the drain.
                while (!((MessageQueue)payload).delayedQueue.isEmpty()) {
                    QueuedMessage queuedMessageObj = (QueuedMessage) ((MessageQueue)payload).delayedQueue.poll();
                    if (((MessageQueue)payload).handler != null) {
                        ((MessageQueue)payload).handler.sendMessageAtTime(queuedMessageObj.message, queuedMessageObj.dueTime);
                    }
                }
                break;
            case 3:
                ((DelayedFlusher)payload).flushNow();
                break;
            case 4: {
                n_2 task = (n_2) payload;
                // Acts only when the stored flag _install_started_v2 is true; otherwise this task
                // does nothing.
                if (n1_2.a(task.d_3).getBoolean("_install_started_v2", false)) {
                    ms.bz.bd.c.e.a(new k_2());
                    task.f = null;
                }
                break;
            }
            case 5: {
                NativeCrashHandler handler = (NativeCrashHandler)payload;
                Context context = handler.a;
                RecordStore store = handler.h;
                // The whole pass runs only if FileUtils.tryLock succeeds, and the unlock at the
                // end is reached only on that path.
                if (FileUtils.tryLock(context, "native_record_lock")) {
                    String recordDir = NativeCrashHandler.k;
                    TypedDispatcher dispatcher = handler.d;
                    CrashReport crashReport = null;
                    // Without a context, record directory or dispatcher, no report is built, but
                    // the pruning below still runs.
                    if (context != null && recordDir != null && dispatcher != null) {
                        File recordFile = new File(recordDir, "rqd_record.eup");
                        if (recordFile.exists() && recordFile.canRead()) {
                            BufferedInputStream stream = null;
                            try {
                                stream = new BufferedInputStream(new FileInputStream(recordFile));
                                String header = CrashRecordReader.readString(stream);
                                // The file must start with the NATIVE_RQD_REPORT marker string;
                                // otherwise it is ignored.
                                if (header != null && header.equals("NATIVE_RQD_REPORT")) {
                                    // Keys and values alternate; a key without a value discards the record.
                                    HashMap map = new HashMap<>();
                                    String key = null;
                                    while (true) {
                                        String value = CrashRecordReader.readString(stream);
                                        if (value == null) {
                                            break;
                                        }
                                        if (key == null) {
                                            key = value;
                                        } else {
                                            map.put(key, value);
                                            key = null;
                                        }
                                    }
                                    // Example: the strings a, 1, b, 2 leave key null and build a
                                    // two-entry map; the strings a, 1, b leave b pending, so no
                                    // report is built.
                                    if (key == null) {
                                        crashReport = CrashRecordReader.buildReport(context, map, dispatcher);
                                    }
                                }
                            } catch (IOException e) {
                                // A read failure is printed and leaves crashReport null, which
                                // skips the save and the deletes below.
                                e.printStackTrace();
                            } finally {
                                if (stream != null) {
                                    try {
                                        stream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    if (crashReport != null) {
                        // A report that RecordStore already holds is not saved again, but the
                        // record files are still deleted.
                        if (!RecordStore.isStored(crashReport)) {
                            store.save(crashReport, false);
                        }
                        String dir = NativeCrashHandler.k;
                        ArrayList pendingFiles = CrashRecordReader.pendingFiles;
                        if (dir != null) {
                            // The four record files are added to the shared pendingFiles list;
                            // each is deleted only if it exists and is writable.
                            pendingFiles.add(new File(dir, "rqd_record.eup"));
                            pendingFiles.add(new File(dir, "reg_record.txt"));
                            pendingFiles.add(new File(dir, "map_record.txt"));
                            pendingFiles.add(new File(dir, "backup_record.txt"));
                        }
                        if (pendingFiles != null && pendingFiles.size() > 0) {
                            int size = pendingFiles.size();
                            for (int index = 0; index < size; index++) {
                                File file = (File) pendingFiles.get(index);
                                if (file.exists() && file.canWrite()) {
                                    file.delete();
                                    file.getAbsoluteFile();
                                }
                            }
                        }
                    }

                    // Removes records older than 7 days, dated over a day ahead, or beyond 200 MB in total.
                    long minModified = FileUtils.now() - 604800000L;
                    long maxModified = FileUtils.now() + 86400000L;
                    File recordDirFile = NativeCrashHandler.k == null ? null : new File(NativeCrashHandler.k);
                    if (recordDirFile != null && recordDirFile.exists() && recordDirFile.isDirectory()) {
                        try {
                            File[] files = recordDirFile.listFiles();
                            if (files != null && files.length != 0) {
                                // The comparator's order decides which files count first toward
                                // the size limit. Deleted files still add to the total. Example:
                                // three 100 MB files give running totals of 104857600, 209715200
                                // and 314572800 bytes, so the first is kept and the other two are
                                // deleted.
                                Arrays.sort(files, new FileOrderComparator(1));
                                long totalSize = 0L;
                                for (File file : files) {
                                    long lastModified = file.lastModified();
                                    totalSize += file.length();
                                    if (lastModified < minModified || lastModified >= maxModified || totalSize >= 209715200L) {
                                        file.getAbsolutePath();
                                        file.delete();
                                    }
                                }
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                    FileUtils.unlock(context, "native_record_lock");
                }

                break;
            }
            case 6:
                AdCallbackRouter.reportBatch((ArrayList)payload);
                break;

            case 7:
                try {
                    // The class is looked up by name, so a missing class or field is ignored
                    // rather than failing.
                    Class gameAgentClass = Class.forName("com.tencent.bugly.agent.GameAgent");

                    try {
                        Field field = gameAgentClass.getDeclaredField("sdkPackageName");
                        field.setAccessible(true);
                        // Passing null as the target succeeds only for a static field; any failure
                        // is swallowed.
                        field.set((Object)null, "com.tencent.bugly");
                    } catch (Exception ignored) {
                    }
                } catch (Throwable ignored) {
                }
                break;

            case 8: {
                TraceTask traceTask = (TraceTask) this.payload;
                long filterTime = System.currentTimeMillis() + 604800000L;
                // retention is now plus seven days minus FileUtils.now(); when both clocks agree,
                // it equals 604800000 ms.
                long retention = filterTime - FileUtils.now();
                // The same retention applies to all four name patterns in the trace directory.
                FileUtils.cleanStaleFiles(traceTask.dir, "bugly_trace_", ".txt", retention);
                FileUtils.cleanStaleFiles(traceTask.dir, "manual_bugly_trace_", ".txt", retention);
                FileUtils.cleanStaleFiles(traceTask.dir, "main_stack_record_", ".txt", retention);
                FileUtils.cleanStaleFiles(traceTask.dir, "main_stack_record_", ".txt.merged", retention);

                break;
            }

            case 9: {
                EventParams queue = ((EventHolder) this.payload).params;
                // Flushes the params' own queued items.
                queue.flush(queue.queuedItems);
                break;
            }

            case 10: {
                AdCallbackRouter adCallbackRouter = (AdCallbackRouter)payload;
                int index = 0;

                try {

                    // For each directory in target, deletes any of the six named files ending in
                    // .dat; for example, directory d yields d/openudid.dat through
                    // d/device_id.dat.
                    while(index < ((ArrayList)adCallbackRouter.target).size()) {
                        String[] names = new String[]{"openudid", "clientudid", "serial_number", "sim_serial_number", "udid", "device_id"};
                        int count = names.length;
                        int nameIndex = 0;

                        while(true) {
                            if (nameIndex < count) {
                                String name = names[nameIndex];

                                try {
                                    String dir = (String)((ArrayList)adCallbackRouter.target).get(index);
                                    // Empty directory entries are skipped; a failure on one file
                                    // is printed, and the loop moves on to the next name.
                                    if (!TextUtils.isEmpty(dir)) {
                                        String path = dir + File.separator + name + ".dat";
                                        File file = new File(path);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                ++nameIndex;
                                continue;
                            }

                            ++index;
                            break;
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            }

            case 11: {
                WinNoticeTask task = (WinNoticeTask)payload;
                // The value from getCpm is cast to int before the win notice is sent.
                task.ad.sendWinNotification((int)task.getCpm());
                break;
            }

            case 12:
                try {
                    ((TaskRunnable)payload).run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 13: {
                Pair<String, Boolean> fetchResult=null;
                OaidFetcher baseDelegate = (OaidFetcher) payload;
                AdExoPlayerHelper cacheInfo;
                AdExoPlayerHelper newCacheInfo = null;
                OaidStore cache = baseDelegate.cache;
                ReentrantLock lock = baseDelegate.lock;
                // The lock is held for the whole refresh, so concurrent refreshes of the same
                // fetcher run one at a time.
                lock.lock();
                try {
                    cacheInfo = cache.load();
                    Objects.toString(cacheInfo);
                    if (cacheInfo != null) {
                        // The cached id is published before the fetch, so readers have a value
                        // even if the fetch returns nothing.
                        OaidFetcher.oaid = (String) cacheInfo.oaid;
                        baseDelegate.acc = cacheInfo.toMap();
                    }

                    long elapsed = SystemClock.elapsedRealtime();
                    Context context = baseDelegate.context;
                    OaidSource source = baseDelegate.source;
                    OaidResult result = null;
                    if (source != null) {
                        // With no source, result stays null, the pair below becomes (null, null),
                        // and the cache is left unchanged.
                        result = source.fetch(context);
                    }

                    if (result != null) {
                        fetchResult = new Pair(result.id, result.trackingLimited);
                        if (result instanceof OaidExtra) {
                            // Only OaidExtra results carry extra info; otherwise the previous
                            // vendorInfo is kept and written into the new entry.
                            baseDelegate.vendorInfo = ((OaidExtra)result).extra;
                        }
                    } else {
                        fetchResult = new Pair(null, null);
                    }

                    // timeLeft holds how long the fetch took, in elapsed-realtime milliseconds,
                    // and is stored in the new entry.
                    long timeLeft = SystemClock.elapsedRealtime() - elapsed;
                    if (fetchResult.first != null) {
                        int statusCode = -1;
                        String requestId = null;
                        // The cached request id is reused and its count is incremented. Example: a
                        // cached count of 4 gives 5. With no cache the count stays -1, is raised
                        // to 1 below, and a fresh UUID becomes the request id.
                        if (cacheInfo != null) {
                            requestId = (String) cacheInfo.requestId;
                            statusCode = ((Integer) cacheInfo.requestCount).intValue() + 1;
                        }

                        if (TextUtils.isEmpty(requestId)) {
                            requestId = UUID.randomUUID().toString();
                        }

                        if (statusCode <= 0) {
                            statusCode = 1;
                        }

                        newCacheInfo = new AdExoPlayerHelper((String)fetchResult.first, requestId, (Boolean)fetchResult.second, Long.valueOf(timeLeft), Long.valueOf(System.currentTimeMillis()), Integer.valueOf(statusCode), baseDelegate.vendorInfo);
                        // Saved as JSON under the oaid preference key; apply writes
                        // asynchronously.
                        cache.prefs.edit().putString("oaid", newCacheInfo.toJson().toString()).apply();
                    }

                    if (newCacheInfo != null) {
                        OaidFetcher.oaid = (String) newCacheInfo.oaid;
                        baseDelegate.acc = newCacheInfo.toMap();
                    }

                    Objects.toString(newCacheInfo);
                } finally {
                    // Unlocking comes before the waiting entries are handed to s_2.q, so they
                    // never run while the lock is held, and they are released even if the refresh
                    // throws.
                    lock.unlock();
                    Object[] waitingCallbacks = OaidFetcher.takePending();
                    if (waitingCallbacks != null && waitingCallbacks.length > 0) {
                        for (Object waiting : waitingCallbacks) {
                            s_2.q(waiting);
                        }
                    }
                }
                break;
            }

            default:
                // Any other code treats payload as a PendingJob and runs it with false.
                PendingJob.execute((PendingJob) payload, false);
                break;
        }
    }
}
