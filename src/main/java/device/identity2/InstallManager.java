/*
 * Tracks device registration state in a header JSONObject that a chain of JsonTask services fills.
 * It applies the server's registration response to that header, to an id provider and to several
 * SharedPreferences files. It also detects a one-key migration by comparing a disabled activity
 * component's state with the state recorded in prefs. The header is copy-on-write: each change
 * builds a new object and assigns it to the field. getDeviceIdentity blocks until
 * runMigrateAndNotify sets idsReady, so no ids are read before migration cleanup. Results go out
 * through EventBus posts and ListenerBroadcaster.
 */
package device.identity2;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bytedance.bdinstall.migrate.MigrateDetectorActivity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import z0.BindParentCallback;
import z0.DeviceSync;
import z0.IdSnapshot;
import z0.JsonUtil;
import z0.Logger2;
import z0.ThreadUtil;

public class InstallManager implements InstallHost
{
    /**
     * Holds bd_did, install_id and ssid. It is the ServiceHandle's provider when one is
     * registered, otherwise a DefaultIdProvider over the config's prefs, and updateConfig chooses
     * it again.
     */
    public IdProvider idStore;
    public z0.BrowseContext config;
    /**
     * Set by runMigrateAndNotify and never cleared; getDeviceIdentity waits on lock until it is
     * true.
     */
    public volatile boolean idsReady = false;
    public final z0.BindParentCallback appConfig;
    /**
     * This class never edits it in place: writers copy it, change the copy and assign it, so a
     * reference already handed out, such as to JsonCopier, is not changed by this class.
     */
    public JSONObject header;
    public final Object lock = new Object();
    public final android.content.Context context;
    public final HeaderLoader headerLoader;
    /**
     * Counts initServices passes that ended with matching SecurityException failures; once it
     * exceeds 10, such failing tasks are marked valid.
     */
    public int loadFailures = 0;
    /**
     * Maps each JsonTask class to its instance. Iteration follows insertion order, which is the
     * order initServices runs the tasks, and replacing an existing key keeps its position.
     */
    public final LinkedHashMap services = new LinkedHashMap(32);
    public boolean loaded;
    public boolean servicesInitialized = false;
    /**
     * Makes startOnce run RuntimeInit.init only on its first call, even across threads.
     */
    public final AtomicBoolean started = new AtomicBoolean(false);

    public InstallManager(Context context, z0.BindParentCallback config, z0.BrowseContext config2) {
        this.context = context;
        this.config = config2;
        this.appConfig = config;
        this.header = new JSONObject();
        this.headerLoader = new HeaderLoader(config);


        ServiceHandle serv = (ServiceHandle) ServiceLocator.get(ServiceHandle.class);

        // The DefaultIdProvider is built even when a ServiceHandle supplies the provider.
        DefaultIdProvider defaultProvider = new DefaultIdProvider(context, config2.getPrefs(context));
        this.idStore = serv != null ? (IdProvider) serv.getIdProvider() : defaultProvider;


        // Work continues on a background thread; callers of getDeviceIdentity stay blocked until
        // idsReady is set.
        ThreadUtil.execute(new InstallRunnable((InstallWorker) this));
    }

    /**
     * Switches to a new identity loader. It picks the id provider again, reinitialises runtime
     * state, swaps in services built from the new config, resets register_time to 0 and reloads
     * the header. The getDeviceIdentity call means it blocks until idsReady is set.
     */
    public final void updateConfig(z0.BrowseContext config) {
        this.config = config;

        ServiceHandle serv = (ServiceHandle) ServiceLocator.get(ServiceHandle.class);
        DefaultIdProvider defaultProvider = new DefaultIdProvider(context, config.getPrefs(context));
        this.idStore = serv != null ? (IdProvider) serv.getIdProvider() : defaultProvider;


        RuntimeInit.init(this.context,appConfig,config);

        // If initServices already ran, these replace existing entries and keep their place in the
        // run order. If it has not, they are inserted first, and its later puts for the same
        // classes replace them in place.
        synchronized (services) {
            services.put(UserInfoFiller.class, new UserInfoFiller(appConfig, config));
            services.put(AdInteractionListener.class, new AdInteractionListener(context, config));
            services.put(AppConfigFiller.class, new AppConfigFiller(appConfig));
            services.put(CdidCollector.class, new CdidCollector(context));


        }

        SharedPreferences registerPrefs = config.getPrefs(context);
        registerPrefs.edit().putLong("register_time", 0L).apply();

        // Runs the tasks over a fresh copy of the header so the new config's values are in it
        // before it is posted.
        initServices();

        EventBus.post(new JsonCopier(header));
        IdSnapshot identity = getDeviceIdentity();
        // Identity is posted only when both device id and install id are non-empty.
        if (!TextUtils.isEmpty(identity.deviceId) && !TextUtils.isEmpty(identity.installId)) {
            EventBus.post(new ValueHolder(identity));
        }
    }

    /**
     * Returns true when obj differs from the stored value and the header was replaced by a copy
     * holding it; null and an absent key count as equal. The comparison reads header before taking
     * the lock and uses equals on the stored object, so a stored number versus the same digits as
     * a String counts as a change. Example: stored install_id "5" with obj "5" gives false; obj
     * "6" gives true.
     */
    public final boolean putHeaderIfChanged(String key, String obj) {
        boolean isUpdated = false;
        Object old = this.header.opt(key);
        boolean z = (obj != null && !obj.equals(old)) || (obj == null && old != null);
        if (z) {
            synchronized (this) {
                try {
                    JSONObject copy = this.header;
                    JSONObject result = new JSONObject();
                    z0.JsonUtil.copy(result, copy);
                    // With a null obj, org.json's put removes the key instead of storing a value.
                    result.put(key, obj);
                    this.header = result;
                } catch (JSONException e) {
                    z0.Logger2.exception(e);
                }
                isUpdated = true;
            }
        }
        return isUpdated;
    }

    /**
     * Applies a registration response. The device id comes from bd_did and the install id from
     * install_id_str, both defaulting to an empty string. It returns true only when device id,
     * cdid (key cd) and install id all pass JsonUtil.isValid; ssid and token do not affect the
     * result. Example: if cd fails the check, a valid bd_did and install id are still stored, but
     * the method returns false and posts no SignatureConstants.
     */
    public final boolean applyResponse(JSONObject obj, z0.BrowseContext requestConfig, DeviceIdResult device) {
        boolean changed = false;
        String deviceId = obj.optString("bd_did", "");
        String installId = obj.optString("install_id_str", "");
        String token = obj.optString("device_token", "");
        String ssId = obj.optString("ssid", "");
        String cdid = obj.optString("cd", "");
        int newUserFlag = obj.optInt("new_user", 0);
        boolean isValidDeviceId = JsonUtil.isValid(deviceId);
        boolean isValidInstallId = JsonUtil.isValid(installId);
        boolean isValidCdid = JsonUtil.isValid(cdid);
        SharedPreferences.Editor appEditor = this.appConfig.getPrefs().edit();
        SharedPreferences.Editor installEditor = InstallPrefs.get(this.context).edit();

        boolean applied = false;
        boolean containsValidKeys = false;
        try {
            boolean isValidSsid = JsonUtil.isValid(ssId);
            // Records the version code, channel and aid that this response was applied under;
            // getDrState, isVersionCodeChanged, isAidChanged and isChannelChanged compare against
            // these.
            long oldInstallVersion = InstallPrefs.get(this.context).getLong("dr_install_vc", 0);
            long newInstallVersion = this.header.optLong("version_code", 0);
            if (oldInstallVersion != newInstallVersion) {
                installEditor.putLong("dr_install_vc", newInstallVersion);
            }
            installEditor.putString("dr_channel", this.appConfig.channel);
            installEditor.putString("dr_aid", String.valueOf(this.appConfig.aid));
            containsValidKeys = isValidDeviceId && isValidCdid;
            if (!containsValidKeys) {
                JSONObject responseInfo = new JSONObject();
                responseInfo.put("response", obj);
            }
            // Read before anything is overwritten; this is the baseline for detecting a device id
            // change below.
            String oldDeviceId = this.idStore.get("bd_did");
            String str3 = "";
            if (isValidDeviceId) {
                // Header and provider are written only when the header differs. changed is also
                // set when the header already matched but the provider held another id.
                if (!deviceId.equals(this.header.optString("bd_did"))) {
                    synchronized (this) {
                        JSONObject header = this.header;
                        JSONObject newHeader = new JSONObject();
                        JsonUtil.copy(newHeader, header);
                        newHeader.put("bd_did", deviceId);
                        this.header = newHeader;
                    }
                    this.idStore.put("bd_did", deviceId);
                    applied = true;
                    changed = true;
                }
                if (!deviceId.equals(oldDeviceId)) {
                    if (!TextUtils.isEmpty(oldDeviceId)) {
                        String clientId = device.getClientUdid();
                        JSONObject eventData = new JSONObject();
                        eventData.put("old_id", oldDeviceId);
                        eventData.put("new_id", deviceId);
                        eventData.put("openudid", device.getOpenUdid());
                        eventData.put("clientudid", clientId);
                    }
                    changed = true;
                }
            }
            // Read before putHeaderIfChanged replaces it, so it holds the previous install id.
            String oldInstallId = this.header.optString("install_id", str3);
            if (isValidInstallId && putHeaderIfChanged("install_id", installId)) {
                this.idStore.put("install_id", installId);
                if (!TextUtils.isEmpty(oldInstallId)) {
                    JSONObject installResetData = new JSONObject();
                    installResetData.put("old_id", oldInstallId);
                    installResetData.put("new_id", installId);
                }
                applied = true;
                changed = true;
            }
            // Written even when the values are empty or failed validation.
            appEditor.putString("device_id", deviceId);
            appEditor.putString("install_id", installId);
            String oldSsid = this.header.optString("ssid", str3);
            if (isValidSsid && putHeaderIfChanged("ssid", ssId)) {
                this.idStore.put("ssid", ssId);
                applied = true;
                changed = true;
            }

            BindParentCallback appConfig = this.appConfig;
            // Both locals start null, so language and region always come from app_language and
            // app_region in ResultCodes prefs. Each is copied to install prefs only when
            // non-empty.
            String preConfigLanguage = null;
            if (!TextUtils.isEmpty(preConfigLanguage)) {
                String language = preConfigLanguage;
            } else {
                SharedPreferences prefs = ResultCodes.getPrefs(appConfig.context);
                preConfigLanguage = prefs.getString("app_language", null);
            }
            String preConfigRegion = null;
            if (!TextUtils.isEmpty(preConfigRegion)) {
                String region = preConfigRegion;
            } else {
                SharedPreferences prefs = ResultCodes.getPrefs(appConfig.context);
                preConfigRegion = prefs.getString("app_region", null);
            }
            if (!TextUtils.isEmpty(preConfigLanguage)) {
                installEditor.putString("app_language", preConfigLanguage);
            }
            if (!TextUtils.isEmpty(preConfigRegion)) {
                installEditor.putString("app_region", preConfigRegion);
            }
            // Both editors are applied only after every key has been set.
            installEditor.apply();
            appEditor.apply();

            ((DeviceSync) ServiceLocator.get(DeviceSync.class)).sync(token, requestConfig);
            // Counts as a change only when the new id is non-empty and differs from the old one.
            // The install id is compared with the header value read before the update.
            boolean idChanged = (TextUtils.equals(deviceId, oldDeviceId) || TextUtils.isEmpty(deviceId)) ? false : true;
            boolean channelChanged = (TextUtils.equals(installId, oldInstallId) || TextUtils.isEmpty(installId)) ? false : true;
            if (applied) {
                EventBus.post(new JsonCopier(this.header));
            }
            if (idChanged || channelChanged) {
                // Blocks until idsReady is set. Once new ids arrive, the migration markers written
                // by checkOneKeyMigrate are cleared; putString with null removes the key.
                IdSnapshot identity = getDeviceIdentity();
                if (!(TextUtils.isEmpty(identity.deviceId) || TextUtils.isEmpty(identity.installId))) {
                    EventBus.post(new ValueHolder(identity));
                }

                SharedPreferences.Editor prefs = ResultCodes.getPrefs(this.context).edit();
                prefs.putString("old_did", null);
                prefs.remove("is_migrate");
                prefs.apply();
            }

            // Listeners are notified on every pass that reaches here. changed reports whether any
            // id was written or differed from the stored one.
            ListenerBroadcaster.getInstance().notifyIdsChanged(changed, oldDeviceId, deviceId, oldInstallId, installId, oldSsid, ssId);
        } catch (JSONException e) {
            z0.Logger2.exception(e);
        }
        // containsValidKeys is set early in the try, so a later JSONException does not change the
        // result.
        boolean registered = containsValidKeys && isValidInstallId;
        if (registered) {
            EventBus.post(new SignatureConstants());
        }
        return registered;
    }

    /**
     * Returns true when a migration is detected, and clears stored ids when one is. Each run past
     * the enabled check disables the detector activity and records 2 (disabled) in
     * component_state. If a later run finds the package manager reporting 0 (default) while prefs
     * still hold 2, the prefs outlived the component setting, and that counts as a migration. On a
     * first run prevState is 0, so nothing is detected.
     */
    public final boolean checkOneKeyMigrate(Context context, z0.BrowseContext loader) {
        boolean isMigrate = false;
        // With detection disabled, the component is neither read nor disabled.
        if (!this.appConfig.oneKeyMigrateEnabled) {
            z0.Logger2.debug("disable OneKeyMigrateDetect");
            return false;
        }
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = InstallPrefs.get(context);
        PackageManager packageManager = appContext.getPackageManager();
        ComponentName componentName = new ComponentName(context, MigrateDetectorActivity.class);
        int state = 0;
        // Without a readable component state no migration is assumed.
        boolean stateRead = true;
        try {
            state = packageManager.getComponentEnabledSetting(componentName);
        } catch (Exception e) {
            stateRead = false;
        }
        if (stateRead) {
            int prevState = prefs.getInt("component_state", 0);
            z0.Logger2.debug(new StringBuilder("MigrateDetector#isMigrateInternal cs=").append(state != 0 ? state != 1 ? state != 2 ? "UNKNOWN" : "STATE_DISABLED" : "STATE_ENABLED" : "STATE_DEFAULT").append(" ss=").append(prevState != 0 ? prevState != 1 ? prevState != 2 ? "UNKNOWN" : "STATE_DISABLED" : "STATE_ENABLED" : "STATE_DEFAULT").toString());
            if (state == 0 && prevState == 2) {
                isMigrate = true;
            }
        }
        z0.Logger2.debug("MigrateDetector#constructor migrate=" + isMigrate);
        z0.Logger2.debug("is one key migrate：" + isMigrate);
        if (isMigrate) {
            // Save old did.
            String oldDid = this.idStore.get("bd_did");
            SharedPreferences.Editor migrateEditor = ResultCodes.getPrefs(context).edit();
            migrateEditor.putString("old_did", oldDid);
            migrateEditor.putBoolean("is_migrate", true);
            migrateEditor.apply();

            z0.BindParentCallback appConfig = this.appConfig;

            SharedPreferences sharedPreferences = InstallPrefs.get(context);
            sharedPreferences.edit().remove("google_aid").remove("gaid_limited").apply();

            // Removes device and install ids from both the app prefs and the loader prefs, so
            // registration starts without them.
            z0.JsonUtil.removeKeys(appConfig.getPrefs(), new String[]{"device_id", "bd_did", "install_id", "device_token"});
            z0.JsonUtil.removeKeys(loader.getPrefs(context), new String[]{"device_id", "bd_did", "install_id", "device_token"});
            try {
                z0.JsonUtil.removeKeys(context.getSharedPreferences("snssdk_openudid", 0), new String[]{"clientudid", "openudid", "serial_number"});
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            z0.JsonUtil.removeKeys(InstallPrefs.get(context), new String[]{"clientudid", "openudid", "serial_number"});

            z0.JsonUtil.cache = null;
            InstallPrefs.get(context).edit().remove("cdid").apply();
            SharedPreferences sharedPreferences2 = context.getSharedPreferences("applog_stats", 0);
            if (sharedPreferences2.contains("cdid")) {
                sharedPreferences2.edit().remove("cdid").apply();
            }
            SharedPreferences preferences = com.bytedance.bdinstall.oaid.n_2.a(context).b.a;
            z0.JsonUtil.removeKeys(preferences, new String[]{"oaid"});
        }

        Logger2.debug("MigrateDetector#disableComponent");
        try {
            // Flag 1 is DONT_KILL_APP, so the app keeps running. The recorded 2 is what the next
            // run compares against; if the call fails, component_state is left as it was.
            packageManager.setComponentEnabledSetting(componentName, 2, 1);
            prefs.edit().putInt("component_state", 2).apply();
        } catch (Exception e) {
            e.printStackTrace();
            z0.Logger2.error("MigrateDetector#disableComponent error", e);
        }
        return isMigrate;
    }

    /**
     * Waits on lock until idsReady, so no ids are read before runMigrateAndNotify finishes. An
     * interrupt is logged and waiting resumes; throwing InterruptedException clears the thread's
     * interrupt flag. Device id and install id come back as empty strings instead of null, while
     * openudid, clientudid and ssid may be null.
     */
    public final IdSnapshot getDeviceIdentity() {
        synchronized (this.lock) {
            while (!this.idsReady) {
                try {
                    this.lock.wait();
                } catch (InterruptedException e) {
                    z0.Logger2.exception(e);
                }
            }
        }
        String s = this.idStore.get("bd_did");
        String s2 = this.idStore.get("install_id");
        SharedPreferences prefs = InstallPrefs.get(this.context);
        String s3 = prefs.getString("openudid", null);
        String s4 = InstallPrefs.get(this.context).getString("clientudid", null);
        String s5 = this.idStore.get("ssid");
        IdSnapshot IdSnapshot = new IdSnapshot();
        IdSnapshot.deviceId = TextUtils.isEmpty(s) ? "" : s;
        IdSnapshot.installId = TextUtils.isEmpty(s2) ? "" : s2;
        IdSnapshot.clientUdid = s4;
        IdSnapshot.openUdid = s3;
        IdSnapshot.ssid = s5;
        return IdSnapshot;
    }


    /**
     * Returns 0 unless the header has a valid device id (device_id or bd_did) and a valid install
     * id. It then returns 1 when the version code recorded by applyResponse equals the header's,
     * and 2 otherwise. The header default is -1 and the prefs default is 0, so with neither
     * present the state is 2. isVersionCodeChanged uses 0 for both and reports no change in that
     * case.
     */
    public final int getDrState() {
        String optString = this.header.optString("device_id", "");
        String optString2 = this.header.optString("install_id", "");
        String optString3 = this.header.optString("bd_did", "");
        if ((JsonUtil.isValid(optString) || JsonUtil.isValid(optString3)) && JsonUtil.isValid(optString2)) {

            SharedPreferences prefs = InstallPrefs.get(this.context);
            long oldInstallVersion = prefs.getLong("dr_install_vc", 0);
            return oldInstallVersion == this.header.optLong("version_code", -1) ? 1 : 2;
        }
        return 0;
    }

    /**
     * True until applyResponse has stored the current aid, since String.valueOf never yields null.
     */
    public final boolean isAidChanged() {
        SharedPreferences prefs = InstallPrefs.get(this.context);
        return !TextUtils.equals(prefs.getString("dr_aid", null), String.valueOf(this.appConfig.aid));
    }

    /**
     * A null channel matches an unset dr_channel, because TextUtils.equals treats two nulls as
     * equal.
     */
    public final boolean isChannelChanged() {
        SharedPreferences prefs = InstallPrefs.get(this.context);
        return !TextUtils.equals(prefs.getString("dr_channel", null), this.appConfig.channel);
    }

    public final boolean isVersionCodeChanged() {
        SharedPreferences prefs = InstallPrefs.get(this.context);
        long oldInstallVersion = prefs.getLong("dr_install_vc", 0);
        return oldInstallVersion != this.header.optLong("version_code", 0);
    }

    /**
     * Builds the task map on the first call only. It then runs the tasks in insertion order over a
     * copy of the header and assigns the copy back. A task runs when it is not yet valid or has
     * cacheEnabled set; otherwise JsonUtil.refresh is called. Returns true when every task ended
     * valid or is sysEnabled, and stores the same value in loaded.
     */
    public final boolean initServices() {
        synchronized (this.services) {
            if (!this.servicesInitialized) {
                this.servicesInitialized = true;
                this.services.put(DeviceInfoCollector.class, new DeviceInfoCollector(true, false));
                this.services.put(AppConfigFiller.class, new AppConfigFiller(this.appConfig));
                this.services.put(DeviceProfileTask.class, new DeviceProfileTask(this.context));
                this.services.put(SpeedSelectListener.class, new SpeedSelectListener(this.context));
                this.services.put(PlayerTask.class, new PlayerTask(this.context));
                this.services.put(ProcessTask.class, new ProcessTask(this.context, this.appConfig));
                this.services.put(SpeedUpdateTask.class, new SpeedUpdateTask());
                this.services.put(UserInfoFiller.class, new UserInfoFiller(this.appConfig, this.config));
                this.services.put(SignatureFiller.class, new SignatureFiller(this.context));
                this.services.put(SimRegionFiller.class, new SimRegionFiller(this.context));
                this.services.put(AdInteractionListener.class, new AdInteractionListener(this.context, this.config));
                this.services.put(CdidCollector.class, new CdidCollector(this.context));
                this.services.put(AppTraitTask.class, new AppTraitTask(this.context, this.appConfig));
                // AppKeyProvider gets its context through the field, not the constructor.
                AppKeyProvider appKeyProvider = new AppKeyProvider(true, false);
                appKeyProvider.context = this.context;
                this.services.put(AppKeyProvider.class, appKeyProvider);
                this.services.put(AppStateCollector.class, new AppStateCollector(this.appConfig));
                this.services.put(BootTask.class, new BootTask());
                this.services.put(LocaleTask.class, new LocaleTask(this.context, this.appConfig));
            }
        }
        synchronized (this) {
            boolean tasksLoaded = true;
            int nonCriticalFailures = 0;
            int fatalErrors = 0;
            JSONObject copy = this.header;
            JSONObject result = new JSONObject();
            JsonUtil.copy(result, copy);
            Iterator it = this.services.values().iterator();
            while (true) {
                if (it.hasNext()) {
                    JsonTask task = (JsonTask) it.next();
                    if (!task.valid || task.cacheEnabled) {
                        try {
                            task.load(result);
                            // A JSONException from load skips validate and leaves valid as it was.
                            task.valid = task.validate(result);
                        } catch (JSONException e) {
                            Logger2.exception(e);
                        } catch (SecurityException e2) {
                            // A SecurityException from a task without sysEnabled counts as a
                            // non-critical failure. Once loadFailures exceeds 10, such a task is
                            // marked valid so it stops holding back the load.
                            if (!task.sysEnabled) {
                                nonCriticalFailures++;
                                String str = "loadHeader, " + this.loadFailures;
                                z0.Logger2.logger.warn(str, e2);
                                if (!task.valid && this.loadFailures > 10) {
                                    task.valid = true;
                                }
                            }
                        }
                        // Counts each task that is still invalid and not sysEnabled, whatever the
                        // cause.
                        if (!task.valid && !task.sysEnabled) {
                            fatalErrors++;
                        }
                    } else {
                        JsonUtil.refresh(this.appConfig.context);
                    }
                    tasksLoaded &= task.valid || task.sysEnabled;
                } else {
                    this.header = result;
                    this.loaded = tasksLoaded;
                    z0.Logger2.logger.info("loadHeader, " + this.loaded + ", " + this.loadFailures);
                    // loadFailures grows only when the SecurityException count equals the count of
                    // tasks left invalid, and by 11 when getDrState reports registered ids.
                    // Example: starting at 0, one such pass with ids gives 11, so the next pass
                    // marks those tasks valid. Without ids, eleven passes bring it to 11 and the
                    // twelfth marks them.
                    if (nonCriticalFailures > 0 && nonCriticalFailures == fatalErrors) {
                        this.loadFailures++;
                        if (getDrState() != 0) {
                            this.loadFailures += 10;
                        }
                    }
                    return tasksLoaded;
                }
            }
        }
    }

    /**
     * Runs the migration check, or ConfigInit.init when no migration is found. It then sets
     * idsReady and wakes every thread waiting in getDeviceIdentity. The flag is set even when
     * either step throws, so waiters are released before the throwable propagates.
     */
    public void runMigrateAndNotify() {
        try {
            if (!checkOneKeyMigrate(this.context, this.config)) {
                z0.BrowseContext iIdentityLoader = this.config;
                ConfigInit.init(this.context, this.appConfig, iIdentityLoader);
            }
            synchronized (this.lock) {
                this.idsReady = true;
                this.lock.notifyAll();
            }
        } catch (Throwable th) {
            synchronized (this.lock) {
                this.idsReady = true;
                this.lock.notifyAll();
                throw th;
            }
        }
    }

    /**
     * Only the first call from any thread runs RuntimeInit.init; updateConfig calls it regardless
     * of this flag.
     */
    public void startOnce() {

        if (!this.started.getAndSet(true)) {
            z0.BrowseContext iIdentityLoader = this.config;
            z0.BindParentCallback iHeaderCustomCallback = this.appConfig;
            RuntimeInit.init(this.context,iHeaderCustomCallback,iIdentityLoader);
        }
    }
}
