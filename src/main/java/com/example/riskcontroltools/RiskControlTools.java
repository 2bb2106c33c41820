/*
 * Exposes device and environment probes to the uni-app JavaScript layer as a UniModule, together
 * with a permission-request flow and a navigation-bar helper. Each zGet method reads one signal,
 * logs it and returns it. The signals cover build fields, identifiers, debug, root, emulator and
 * hook flags, network, battery, SIM, Bluetooth, and installed and on-storage packages. Most
 * results are strings, with yes/no signals as "1" or "0", and getBaseFields runs most of the
 * probes in a fixed order. The OAID and IMEI lookups share static fields and one SharedPreferences
 * entry, and the storage scan relies on the installed-package list that getInstallApplicationList
 * fills lazily. The permission flow starts in enterAppCheckPermissionMode and returns through
 * onRequestPermissionsResult to the rationale or settings dialogs, whose cancel buttons apply the
 * exit rules in enterAppMode.
 */
package com.example.riskcontroltools;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.czhj.devicehelper.DeviceHelper;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IGetter;
import com.gyf.immersionbar.ImmersionBar;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.common.UniModule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class RiskControlTools extends UniModule {
    private static final String TAG = RiskControlTools.class.getSimpleName();
    /**
     * Package names of every installed app, system ones included, filled by
     * getInstallApplicationList; zGetStorageLocalPKGNameStr uses it to tell installed packages
     * from other data folders, and it stays empty until the first storage scan.
     */
    private List<String> listAll = new ArrayList<>();
    /**
     * Non-system apps, plus those matching the extra flag mask in getInstallApplicationList,
     * sorted by display label; the list is replaced on each fill.
     */
    private List<ApplicationInfo> list = new ArrayList<ApplicationInfo>();
    /**
     * Request code sent with the Bluetooth permission request, distinct from REQUEST_CODE_1002,
     * which the startup permission flow uses.
     */
    private static final int REQUEST_BLUETOOTH_PERMISSIONS = 1001;
    // 获取蓝牙适配器实例
    private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * 用于缓存OAID/IMEI信息的SharedPreferences对象
     */

    public static SharedPreferences sharedCheck;
    /**
     * Static, so the OAID and IMEI callbacks reassign the same preferences and editor, whichever
     * instance runs last.
     */
    private static SharedPreferences.Editor editorCheck;
    /**
     * Static and overwritten by zGetImei; on a failed lookup a non-empty earlier value is kept,
     * not replaced by the cached one.
     */
    private static String imei = "";
    public static String oaid = "";
    /**
     * Result of the latest OAID lookup, shared across instances; zGetOaid falls back to the cached
     * preferences value only while this is still empty.
     */
    public static String oaidOwn = "";

    /**
     * Runs the probes one after another so that each logs its value; the return values are not
     * gathered here, so a caller that needs a value calls the matching zGet method. zGetOaid and
     * zGetImei wait on a latch, so this thread blocks until their lookups answer.
     */
    @JSMethod(uiThread = true)
    public void getBaseFields(JSCallback callback) {
        zGetMobileMft();
        zGetMobileBrand();
        zGetMobileModel();
        zGetMobileSysVersion();
        zGetOaid();
        zGetOAIDThird();
        zGetImei();
        zGetMacAddress();
        /* 异常检测 */
        zGetAdb();
        zGetUsb();
        zGetDevelop();
        zGetRoot();
        zGetMoni();
        zGetAccessibility();
        zGetBarrierAll();
        zGetLatLon();
        zGetAppList();
        zGetStorageLocalPKGNameStr();

        zGetHostLocalData();
        zGetVpn();
        zGetNetProxy();

        zGetWifi();
        zGetWifiProxy();
        zGetDns();
        zGetDebug();
        zGetNativeHook();
        zGetJavaHook();
        zGetAppMulti();
        zGetBatteryPower();
        zGetBatteryCharge();
        zGetSim();
        zGetSignMd5Str();
        zGetBlueTooth();

        zGetSecurityPatchLevel();

    }


    /**
     * Build.MANUFACTURER is a static field of the firmware image, so this needs no permission and
     * returns the same value on every call.
     */
    @JSMethod(uiThread = false)
    public String zGetMobileMft() {
        String mobile_mft = Build.MANUFACTURER;
        Log.i(TAG, "mobile_mft="+ mobile_mft);
        return  mobile_mft;
    }

    @JSMethod(uiThread = false)
    public String zGetMobileBrand() {
        String mobile_brand = Build.BRAND;
        Log.i(TAG, "mobile_brand="+mobile_brand);
        return  mobile_brand;
    }

    @JSMethod(uiThread = false)
    public String zGetMobileModel() {
        String mobile_model = Build.MODEL;
        Log.i(TAG, "mobile_model="+mobile_model);
        return  mobile_model;
    }
    /**
     * The user-visible release string such as "13", not the numeric SDK level used by the version
     * checks elsewhere in this class.
     */
    @JSMethod(uiThread = false)
    public String zGetMobileSysVersion() {
        String mobile_sys_version = Build.VERSION.RELEASE;
        Log.i(TAG, "mobile_sys_version="+mobile_sys_version);
        return  mobile_sys_version;
    }
    @JSMethod(uiThread = false)
    public String zGetOaid() {
        Context context = mUniSDKInstance.getContext();
        // The lookup may answer on another thread, so the value is returned once it has answered.
        CountDownLatch answered = new CountDownLatch(1);
        // Each callback counts the latch down once, so the await below returns after either a
        // success or an error.
        DeviceID.getOAID(context, new IGetter() {
            @Override
            public void onOAIDGetComplete(String oaid) {
                //保存自有账号OAID
                oaidOwn = oaid;
                // An empty success leaves the cache untouched, so a later error can still fall
                // back to the last stored value.
                if (!oaidOwn.isEmpty()){
                    //保存OAID到SharedPreferences
                    sharedCheck = context.getSharedPreferences("ZyxGameOwnOAID", Context.MODE_PRIVATE);
                    editorCheck = sharedCheck.edit();
                    editorCheck.putString("ZyxGameOwnOAID",oaidOwn);
                    // commit writes synchronously before the latch is released, so the stored
                    // value is saved before this method returns.
                    editorCheck.commit();
                }
                answered.countDown();
            }
            @Override
            public void onOAIDGetError(Exception exception) {
                //从SharedPreferences中读取缓存的OAID
                sharedCheck = context.getSharedPreferences("ZyxGameOwnOAID",Context.MODE_PRIVATE);
                String OnaidOwn = sharedCheck.getString("ZyxGameOwnOAID","");

                // The cached value is used only when nothing is held in memory yet; a non-empty
                // oaidOwn from an earlier call takes precedence over the stored one.
                if ( oaidOwn.isEmpty() ){
                    if ( !OnaidOwn.isEmpty() ){
                        oaidOwn = OnaidOwn;
                    }
                }
                answered.countDown();
            }
        });
        try {
            // If the wait is interrupted, the flag is restored and whatever oaidOwn holds at that
            // moment is returned: an earlier call's value or the empty string.
            answered.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }


        Log.i(TAG, "oaid=" + oaidOwn);
        return oaidOwn;
    }
    @JSMethod(uiThread = false)
    public String zGetOAIDThird() {
        // Returns a fixed empty string and logs it; no source is queried.
        String oaidthird = "";
        Log.i(TAG, "oaid_third="+oaidthird);
        return oaidthird;
    }

    @JSMethod(uiThread = false)
    public String zGetImei() {
        // Up to Android 10 the value comes from DeviceHelper; from Android 11 on, it is taken from
        // the same OAID lookup that zGetOaid uses.
        if ( Build.VERSION.SDK_INT <=Build.VERSION_CODES.Q){
            imei = DeviceHelper.getIMEI(mUniSDKInstance.getContext());
        }else{
            Context context = mUniSDKInstance.getContext();
            CountDownLatch answered = new CountDownLatch(1);
            DeviceID.getOAID(context, new IGetter() {
                @Override
                public void onOAIDGetComplete(String IMEI) {
                    //保存IMEI
                    imei = IMEI;
                    if (!imei.isEmpty()){
                        //保存IMEI到SharedPreferences
                        sharedCheck = context.getSharedPreferences("ZyxGameOwnOAID", Context.MODE_PRIVATE);
                        editorCheck = sharedCheck.edit();
                        editorCheck.putString("ZyxGameOwnOAID",imei);
                        editorCheck.commit();
                    }
                    answered.countDown();
                }
                @Override
                public void onOAIDGetError(Exception exception) {

                    //从SharedPreferences中读取缓存的IMEI
                    sharedCheck = context.getSharedPreferences("ZyxGameOwnOAID",Context.MODE_PRIVATE);
                    String IMEI = sharedCheck.getString("ZyxGameOwnOAID","");

                    // Same fallback rule as zGetOaid: the cache is read only while the in-memory
                    // value is empty.
                    if ( imei.isEmpty() ){
                        if ( !IMEI.isEmpty() ){
                            imei = IMEI;
                        }
                    }
                    answered.countDown();
                }
            });
            try {
                answered.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (imei.isEmpty()){
            imei = "";
        }
        Log.i(TAG, "imei="+imei);
        return imei;
    }
    @JSMethod(uiThread = false)
    public String zGetMacAddress() {
        String macAddress = "";
        try {
            // Any failure from NetworkMacUtils is rethrown unchecked, so it reaches the bridge
            // caller instead of turning into an empty string.
            macAddress = NetworkMacUtils.getActiveMacAddress(mUniSDKInstance.getContext());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (macAddress.isEmpty()){
            macAddress = "";
        }

        Log.i(TAG, "macAddress="+macAddress);
        return macAddress;
    }

    @JSMethod(uiThread = false)
    public String zGetAdb() {
        // A missing setting defaults to 0, so the answer is "1" only when the stored value is
        // positive.
        boolean adb = Settings.Secure.getInt(mUniSDKInstance.getContext().getContentResolver(),
                Settings.Global.ADB_ENABLED, 0) > 0;
        String adbStr = adb ? "1" : "0";
        Log.i(TAG, "adb="+adbStr);
        return adbStr;
    }

    @JSMethod(uiThread = false)
    public String zGetUsb() {
        // USB debugging is flagged when the persisted USB config contains "adb"; for example,
        // "mtp,adb" gives "1" and "mtp" gives "0".
        String usb = getSystemProperty("persist.sys.usb.config", "");
        boolean isUsbDebugging = usb.contains("adb");
        String usbStr = isUsbDebugging ? "1" : "0";
        Log.i(TAG, "usb="+usbStr);
        return usbStr;
    }
    /**
     * Reads a system property through reflection because android.os.SystemProperties is hidden
     * from the app SDK; any reflection failure returns defaultValue.
     */
    private String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getMethod = clazz.getMethod("get", String.class, String.class);
            // get is static, so the receiver passed to invoke is ignored; an unset key yields the
            // empty string given here.
            return (String) getMethod.invoke(clazz, key, "");
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @JSMethod(uiThread = false)
    public String zGetDevelop() {
        // Same lookup as zGetAdb: a positive value means enabled, and a missing one gives "0".
        boolean developmentSettingsEnabled = Settings.Secure.getInt(mUniSDKInstance.getContext().getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) > 0;
        String developmentSettingsEnabledStr = developmentSettingsEnabled ? "1" : "0";
        Log.i(TAG, "develop="+developmentSettingsEnabledStr);
        return developmentSettingsEnabledStr;
    }
    @JSMethod(uiThread = false)
    public String zGetRoot() {
        // Looks for an su binary in five fixed directories; the first hit returns "1" at once
        // without checking the rest.
        String[] paths = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
        String isRoot = "0";
        try {
            for (String path : paths) {
                File file = new File(path + "su");
                if (file.exists()) {
                    isRoot = "1";
                    Log.i(TAG, "root="+isRoot);
                    return isRoot;
                }
            }
        }catch (Exception e){
            // File.exists can throw SecurityException; it is printed, and the answer falls back to
            // "0".
            e.printStackTrace();
        }
        Log.i(TAG, "root="+isRoot);
        return "0";
    }
    @JSMethod(uiThread = false)
    public String zGetMoni() {
        // Only exact matches count: a brand of "generic" or a model of "sdk" gives "1", but a
        // model such as "sdk_gphone" does not match.
        boolean isEmulator = Objects.equals(Build.BRAND, "generic") ||
                Objects.equals(Build.MODEL, "sdk");
        String isEmulatorStr = isEmulator ? "1" : "0";
        Log.i(TAG, "moni="+isEmulatorStr);
        return isEmulatorStr;
    }
    @JSMethod(uiThread = false)
    public String zGetAccessibility() {
        Context context = mUniSDKInstance.getContext();
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // True whenever any accessibility service is on; zGetBarrierAll reports which services
        // they are.
        boolean barrierOpen = am.isEnabled();
        Log.i(TAG, "barrier_open="+barrierOpen);
        String barrierStr = barrierOpen ? "1" : "0";
        return barrierStr;
    }

    @JSMethod(uiThread = false)
    public String zGetBarrierAll() {
        Context context = mWXSDKInstance.getContext();
        String barrier = "";

        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // A null manager and disabled accessibility both give the empty string.
        if (am != null && am.isEnabled()) {
            List<AccessibilityServiceInfo> list = am.getEnabledAccessibilityServiceList(
                    AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
            StringBuilder sb = new StringBuilder();
            // Joins the service ids with "|" and no trailing separator; two services give
            // "pkgA/.SvcA|pkgB/.SvcB".
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i).getId());
                if (i < list.size() - 1) {
                    sb.append("|");
                }
            }
            barrier = sb.toString();

            Log.i(TAG, "bfserver="+barrier);
            return barrier;
        }
        Log.i(TAG, "0 bfserver="+barrier);
        return barrier;
    }
    @JSMethod(uiThread = false)
    public String zGetLatLon() {
        String result = "";
        try {
            LocationManager locationManager = (LocationManager) mUniSDKInstance.getContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists only enabled providers. Only the first enabled one of GPS,
            // network and passive is queried; if its last known fix is null, no other provider is
            // tried and the empty string is returned.
            List<String> providers = locationManager.getProviders(true);
            Location location = null;
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    // Longitude comes first; longitude 10.0 and latitude 20.0 give "10.0,20.0".
                    result = location.getLongitude() + "," + location.getLatitude();
                    Log.i(TAG, "lat_lon=" + result);
                    return result;
                }
            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    result = location.getLongitude() + "," + location.getLatitude();
                    Log.i(TAG, "lat_lon=" + result);
                    return result;
                }
            } else if (providers.contains(LocationManager.PASSIVE_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (location != null) {
                    return location.getLongitude() + "," + location.getLatitude();
                }
            }
        } catch (Exception e) {
        }
        // A SecurityException from missing location permission is swallowed above, so the caller
        // simply gets the empty string.
        Log.i(TAG, "lat_lon=" + result);
        return result;
    }

    @JSMethod(uiThread = false)
    public String zGetAppList() {
        PackageManager pm = mWXSDKInstance.getContext().getPackageManager();
        // 获取所有应用程序信息
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        StringBuilder append = new StringBuilder();

        for (ApplicationInfo app : packages) {
            // 过滤系统应用
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                String pkgName = app.packageName;//当前应用程序的包名
                String appName = String.valueOf(app.loadLabel(pm));//当前应用程序的名字
                // 通过包名获取包信息对象
                PackageInfo packageInfo = null;
                try {
                    // A package listed a moment ago may already be gone; NameNotFoundException is
                    // rethrown unchecked and aborts the whole list.
                    packageInfo = pm.getPackageInfo(pkgName, 0);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                // 获取首次安装时间
                long firstInstallTime = packageInfo.firstInstallTime;
                // 输出结果：包名|应用名称|首次安装时间
                append.append(pkgName).append("|").append(appName).append("|").append(firstInstallTime).append(",");
            }
        }
        // Drops the trailing comma, so one app gives "com.a|A|1000" rather than "com.a|A|1000,",
        // where 1000 is the first-install time in epoch milliseconds; with no apps the string
        // stays empty.
        if (append.length() > 0) {
            append.deleteCharAt(append.length() - 1);
        }
        String appendStr = append.toString();
        // The list can exceed logcat's per-entry limit, so it is logged in pieces.
        logLongMessage(TAG, appendStr);
        return appendStr;
    }


    // 辅助方法：格式化时间戳
    private String formatTime(long timestamp) {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe; the
        // timestamp is epoch milliseconds shown in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date(timestamp));
    }
    private void logLongMessage(String tag, String message) {
        // Splits by UTF-8 byte length, not by character count. A 7000-byte message becomes parts
        // 0, 1 and 2 of 3000, 3000 and 1000 bytes, each logged under the tag with its index.
        byte[] msgBytes = message.getBytes(StandardCharsets.UTF_8);
        int length = msgBytes.length;

        if (length <= 3000) {
            // A short message goes out as one entry under the plain tag, at the same error level
            // as the parts.
            Log.e(tag, message);
        } else {
            int chunkSize = 3000;
            int offset = 0;
            while (offset < length) {
                int end = Math.min(offset + chunkSize, length);
                String chunk = new String(msgBytes, offset, end - offset, StandardCharsets.UTF_8);
                Log.e(tag + "_PART_" + (offset / chunkSize), chunk);
                offset = end;
            }
        }
    }
    @JSMethod(uiThread = false)
    public String zGetStorageLocalPKGNameStr() {
        //获取手机内指定文件夹下所有文件名
        String path = Environment.getExternalStorageDirectory().getPath(); //获取手机存储路径
        // Each folder under Android/data is normally named after a package.
        File file = new File(path+"/Android/data");     //填上文件夹路径
        // listFiles returns null when the folder is missing or unreadable; the loop below then
        // throws inside the try, and the method returns the string "null".
        File[] array = file.listFiles();        //获得文件夹下面的文件或文件夹列表
        // The literal "null" is also the answer when every folder belongs to an installed package.
        String pkgNames = "null";
        try {
            List<String> listPkgName = new ArrayList<String>(); ;
            // The installed list is built once and reused; later calls do not refresh it, so an
            // app installed afterwards still shows up here until the list is filled again.
            if(listAll.size() <=0){
                getInstallApplicationList();
            }
            List<String> listAllCopy = new ArrayList<>(listAll);
            for(int i=0;i<array.length;i++){
                listPkgName.add(array[i].getName());
            }
            // Removes every installed package name, leaving folders with no installed package.
            // Folders com.a, com.b and com.c, with com.a and com.c installed, leave "com.b".
            listPkgName.removeAll(listAllCopy);
            // Joined with commas and no leading separator.
            for (int i = 0; i < listPkgName.size(); i++) {
                if (i!=0){
                    pkgNames = pkgNames + "," + listPkgName.get(i);
                }else{
                    pkgNames = listPkgName.get(i);
                }
            }
        }catch (Exception e){
        }
        logLongMessage(TAG,"storage="+pkgNames);
        return pkgNames;
    }
    private List<ApplicationInfo> getInstallApplicationList() {//获取安装的app
        try{
            //获取完整的list列表
            list = new ArrayList<ApplicationInfo>();
            listAll = new ArrayList<String>();
            PackageManager pm  = mUniSDKInstance.getContext().getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(0);
            // Sorting by display label orders both list and listAll by the names the user sees.
            Collections.sort(packages, new ApplicationInfo.DisplayNameComparator(pm));
            for (int i = 0; i < packages.size(); i++) {
                ApplicationInfo item = (ApplicationInfo)packages.get(i);
                //这里根据需求可以增加条件来过滤app
                if (((item.flags & ApplicationInfo.FLAG_SYSTEM)<=0)) {//非系统应用
                    list.add(item);
                }else if ((item.flags & 0x40000) != 0) {//安装在外部存储上的应用
                    list.add(item);
                }else if ((item.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    int flags = item.flags;
                }
                // Every package, system or not, goes into listAll so that the storage scan
                // excludes all installed ones.
                listAll.add(item.packageName);
            }
            return list;
        }catch (Exception ex){
            return null;
        }
    }

    @JSMethod(uiThread = false)
    public String zGetHostLocalData() {
        StringBuilder hostData = new StringBuilder();
        // The system hosts file; extra redirections written to it show up in the result.
        File hosts = new File("/system/etc/hosts");

        // Read as GBK, which decodes plain ASCII entries the same way. A missing or unreadable
        // file is caught below, and whatever was collected, usually nothing, is returned.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(hosts), "GBK"))) {
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;

                String[] parts = line.split("\\s+");
                if (parts.length >= 2) {
                    String ip = parts[0];
                    String hostname = parts[1];

                    // Lines whose first field is not shaped like an address are skipped.
                    if (isValidIP(ip)) {
                        if (hostData.length() > 0) hostData.append(",");
                        hostData.append(ip).append("@").append(hostname);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return hostData.toString();
    }

    // 简单的IP校验方法
    private boolean isValidIP(String ip) {
        // Checks shape only: four dot-separated groups of one to three digits, a full eight-group
        // IPv6 form, or ::1. A compressed form such as fe00::0 does not match.
        return ip.matches("^(?:[0-9]{1,3}\\.){3}[0-9]{1,3}$") || // IPv4
                ip.matches("^([0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}$") || // IPv6
                ip.equals("::1"); // IPv6 loopback
    }
    @JSMethod(uiThread = false)
    public String zGetVpn() {
        // Delegates to VpnUtil and returns "1" when it reports an active VPN.
        boolean vpn = VpnUtil.isVpnActive(mWXSDKInstance.getContext());
        Log.i(TAG, "vpn="+ vpn);
        return vpn ? "1":"0";
    }

    @JSMethod(uiThread = false)
    public String zGetNetProxy() {
        // checkWifiProxy reads the JVM http proxy properties, not a Wi-Fi setting.
        boolean net_proxy = checkWifiProxy();
        Log.i(TAG, "net_proxy="+ net_proxy);
        return net_proxy ? "1":"0";
    }
    private boolean checkWifiProxy() {
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        // An empty or absent port counts as 0, and a host without a port is not a proxy; a
        // non-numeric port throws NumberFormatException out of the method.
        int port = TextUtils.isEmpty(proxyPort) ? 0 : Integer.parseInt(proxyPort);
        return !TextUtils.isEmpty(proxyHost) && port != 0;
    }

    @JSMethod(uiThread = false)
    public String zGetWifi() {
        WifiManager wifiManager = (WifiManager) mUniSDKInstance.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Reports whether the Wi-Fi radio is on, not whether a network is connected.
        boolean wifi = wifiManager.isWifiEnabled();
        Log.i(TAG, "wifi="+wifi);
        return wifi?"1":"0";
    }
    @JSMethod(uiThread = false)
    public String zGetWifiProxy() {
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPortStr = System.getProperty("http.proxyPort");
        // A missing port becomes -1, so a host counts only when a port is present as well. Unlike
        // checkWifiProxy, port 0 counts here: a set host with port "0" gives "1".
        int proxyPort = Integer.parseInt(proxyPortStr != null ? proxyPortStr : "-1");
        boolean hasProxy = !TextUtils.isEmpty(proxyHost) && proxyPort != -1;

        Log.i(TAG, "wifi_proxy="+ hasProxy);
        return hasProxy ? "1":"0";
    }
    @JSMethod(uiThread = false)
    public String zGetDns() {
        //DNS服务器
        ConnectivityManager connectivityManager = (ConnectivityManager) mWXSDKInstance.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        String dns = "";
        Network[] allNetworks = connectivityManager.getAllNetworks();
        for (Network network : allNetworks) {
            //只关心当前正在活动的网络的信息
            if (activeNetwork != null && connectivityManager.getNetworkInfo(network)
                    .getType() == activeNetwork.getType()) {
                LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                //获取本机的DNS服务器
                List<InetAddress> dnsServers = linkProperties.getDnsServers();
                for (InetAddress inetAddress : dnsServers) {
                    dns += inetAddress.getHostAddress()+",";
                }
            }
        }
        if (!dns.isEmpty()) {
            dns = dns.substring(0, dns.length()-1);
        }
        Log.i(TAG, "dns="+dns);
        return dns;
    }

    @JSMethod(uiThread = false)
    public String zGetDebug() {
        // Checks this app's own debuggable flag from its manifest and build, not a device setting.
        boolean debug = (mWXSDKInstance.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) !=0;
        Log.i(TAG, "debug="+debug);
        return debug ? "1":"0";
    }

    @JSMethod(uiThread = false)
    public String zGetNativeHook() {
        // Returns a fixed "0"; no native check is made.
        boolean nativehook = false;
        Log.i(TAG, "nativehook="+(nativehook ? "1":"0"));
        return nativehook ? "1":"0";
    }
    @JSMethod(uiThread = false)
    public String zGetJavaHook() {
        boolean javahook = false;
        try {
            // Throwing and catching captures the current call stack; any frame whose class name
            // contains the Xposed package sets the flag.
            throw new Exception("Detect Xposed");
        } catch (Exception e) {
            StackTraceElement[] elements = e.getStackTrace();
            for (StackTraceElement element : elements) {
                // The loop keeps going after a match, and the flag only ever changes from false to
                // true.
                if (element.getClassName().contains("de.robv.android.xposed")) {
                    javahook = true;
                }
            }
        }
        Log.i(TAG, "javahook="+javahook);
        return javahook ? "1":"0";
    }

    @JSMethod(uiThread = false)
    public String zGetAppMulti() {
        boolean multiProcess = checkRunningProcesses();
        Log.i(TAG, "app_multi="+multiProcess);
        return multiProcess ? "1":"0";
    }
    private boolean checkRunningProcesses() {
        ActivityManager am = (ActivityManager) mUniSDKInstance.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = mUniSDKInstance.getContext().getPackageName();
        int count = 0;

        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only exact names count, so a secondary process such as "pkg:remote" has a different
            // name and is not counted.
            if (process.processName.equals(packageName)) {
                count++;
            }
            // Returns on the second match, so two or more processes with this package's name give
            // true.
            if (count > 1) {
                return true;
            }
        }
        return false;
    }
    @JSMethod(uiThread = false)
    public String zGetBatteryPower() {
        BatteryManager batteryManager = (BatteryManager) mUniSDKInstance.getContext().getSystemService(Context.BATTERY_SERVICE);
        // Capacity is the remaining charge in percent, returned as text such as "85".
        int batteryPower = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        String batatteryStr = String.valueOf(batteryPower);
        Log.i(TAG, "battery_power="+batatteryStr);
        return batatteryStr;
    }
    @JSMethod(uiThread = false)
    public int zGetBatteryCharge() {
        boolean battery_charging_state = isCharging(mWXSDKInstance.getContext());
        Log.i(TAG, "battery_chargeState="+ battery_charging_state);
        int battery_charging = 0;
        if (battery_charging_state){
            battery_charging = getChargingType(mWXSDKInstance.getContext());
        }
        Log.i(TAG, "battery_charge="+ battery_charging);
        return battery_charging;
    }
    private boolean isCharging(Context context) {
        // From Android O the manager answers directly; older versions read the status from the
        // sticky battery broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            return batteryManager.isCharging();
        } else {
            Intent intent = getBatteryIntent(context);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            return status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL; // 兼容旧版本的判断方式
        }
    }
    private int getChargingType(Context context) {
        Intent intent = getBatteryIntent(context);
        // A missing extra gives -1, which, like any unknown plug type, maps to 4.
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                return 1;
            case BatteryManager.BATTERY_PLUGGED_USB:
                return 2;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return 3;
            default: // 其他充电方式返回4
                return 4;
        }
    }

    private Intent getBatteryIntent(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for a sticky action registers nothing and returns the last
        // battery broadcast, so the current state is read without a listener.
        return context.registerReceiver(null, filter);
    }
    @JSMethod(uiThread = false)
    public String zGetSignMd5Str() {
        String signMd5Str = "";
        try {
            Context context = mUniSDKInstance.getContext();
            // GET_SIGNATURES returns the signing certificates; only the first one is hashed.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES
            );
            Signature[] signatures = packageInfo.signatures;

            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(signatures[0].toByteArray());
            byte[] digest = messageDigest.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Two hex digits per byte give 32 characters for the MD5, upper-cased below, so
                // byte 0x0a becomes "0A".
                sb.append(String.format("%02x", b));
            }
            signMd5Str = sb.toString().toUpperCase();
        } catch (Exception e) {
            // Any failure, including a missing signature array, leaves the empty string.
            e.printStackTrace();
        }
        Log.i(TAG, "md5="+signMd5Str);
        return signMd5Str;
    }

    @JSMethod(uiThread = false)
    public String zGetSim() {
        //检查 SIM 卡信息
        TelephonyManager tm = (TelephonyManager) mWXSDKInstance.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts; absent, locked and unknown states all give "0".
        boolean sim = tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        Log.i(TAG, "simState="+ sim);
        return sim?"1":"0";
    }

    @JSMethod(uiThread = false)
    public String zGetNetworkType() {
        //wifi 4G 5G
        ConnectivityManager cm = (ConnectivityManager)
                mUniSDKInstance.getContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        String netWorkStatus = "UNKNOWN";
        // Missing capabilities leave "UNKNOWN".
        if (capabilities != null) {
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                netWorkStatus = "WIFI";
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                TelephonyManager telephonyManager =
                        (TelephonyManager) mUniSDKInstance.getContext()
                                .getSystemService(Context.TELEPHONY_SERVICE);
                // Starts as UNKNOWN, so a SecurityException thrown without phone-state permission
                // falls through the switch and keeps "UNKNOWN", as does any cellular type not
                // listed.
                int dataNetworkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
                try {
                    dataNetworkType = telephonyManager.getDataNetworkType();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                switch (dataNetworkType) {
                    case TelephonyManager.NETWORK_TYPE_LTE: //4G
                        netWorkStatus =  "4G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_NR:  //5G
                        netWorkStatus = "5G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN://2G
                        netWorkStatus = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP://3G
                        netWorkStatus = "3G";
                        break;
                }
            } else {
                // Transports other than Wi-Fi and cellular, such as Ethernet, give the empty
                // string.
                netWorkStatus = "";
            }
        }
        Log.i(TAG, "WIFI/4G/5G="+ netWorkStatus);
        return netWorkStatus;
    }
    @JSMethod(uiThread = false)
    public String zGetWifiBssid() {
        // 获取 WiFi BSSID
        Context context = mWXSDKInstance.getContext();
        // Delegates to WifiUtils for the BSSID of the current access point.
        String wifiBssid = WifiUtils.getCurrentBSSID(context);
        Log.i(TAG, "bssid="+ wifiBssid);
        return wifiBssid;
    }
    @JSMethod(uiThread = false)
    public String zGetIp() {
        // 获取本机非回环的IPv4地址
        String ip = "";
        // 获取本机所有的网络接口
        try {
            // Scans every interface, and each matching address overwrites ip, so the last
            // non-loopback IPv4 address found wins; IPv6 addresses are skipped.
            for (Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces(); enNetI
                    .hasMoreElements();) {
                NetworkInterface netI = enNetI.nextElement();
                // 获取网络接口下的所有IP地址
                for (Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        ip = inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        Log.i(TAG,"ip="+ip);
        return ip;
    }
    @JSMethod(uiThread = false)
    public String zGetIMSI() {
        String imsi = "";
        try {
        TelephonyManager telephonyManager = (TelephonyManager) mUniSDKInstance.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // Needs phone-state privileges; without them the SecurityException is printed and
                // the empty string is returned.
                imsi = telephonyManager.getSubscriberId();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG,"imsi="+imsi);
        return imsi;
    }
    @JSMethod(uiThread = false)
    public String zGetSimSerialNumber() {

        String simSerialNumber = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mUniSDKInstance.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
             if (telephonyManager != null) {
                 // Same permission rule as zGetIMSI: a refusal leaves the empty string.
                 simSerialNumber = telephonyManager.getSimSerialNumber();
             }
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        Log.i(TAG,"simSerialNumber="+simSerialNumber);
        return simSerialNumber;
    }
    @JSMethod(uiThread = false)
    public String zGetBlueTooth() {
        //蓝牙信息
            boolean foundNonAudioDevice = checkNonAudioDevice();
            Log.i(TAG, "blue_tooth=" + (foundNonAudioDevice ? "1" : "0"));
            return foundNonAudioDevice ? "1" : "0";
    }
    private boolean checkNonAudioDevice() {
        // 检查蓝牙权限
        if (!checkBluetoothPermissions()) {
            requestBluetoothPermissions();
            return false;
        }
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Log.i(TAG, "blue_tooth=蓝牙未启用");
            return false;
        }
        try {
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : bondedDevices) {
                // The bond state is checked again because it can change between reading the set
                // and reaching this loop.
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    // Any bonded device outside the three headset classes, such as a keyboard or a
                    // watch, returns true at once.
                    if (!isAudioDevice(device)) {
                        return true;
                    }
                }
            }
        } catch (SecurityException e) {
            // 处理权限异常
        }
        return false;
    }

    private boolean isAudioDevice(BluetoothDevice device) {
        try {
            BluetoothClass bluetoothClass = device.getBluetoothClass();
            // A device that reports no class counts as non-audio for the caller, so it makes the
            // result "1".
            if (bluetoothClass == null) {
                return false;
            }
            int deviceClass = bluetoothClass.getDeviceClass();
            return deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET;
        } catch (SecurityException e) {
            return false;
        }
    }

    private boolean checkBluetoothPermissions() {
        if (mUniSDKInstance==null || mUniSDKInstance.getContext()==null){
            return false;
        }
        // BLUETOOTH and BLUETOOTH_ADMIN are always required; from Android 12, BLUETOOTH_CONNECT
        // must be granted as well.
        boolean hasBasicPerms = ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(),
                Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(),
                Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return hasBasicPerms && ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(),
                    Manifest.permission.BLUETOOTH_CONNECT)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return hasBasicPerms;
    }
    private void requestBluetoothPermissions() {
        // 仅在Android 12+请求新权限
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity){
            String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? new String[]{
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.BLUETOOTH_CONNECT
            }
                    : new String[]{
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN
            };
            ActivityCompat.requestPermissions(
                    (Activity)mUniSDKInstance.getContext(),
                    permissions,
                    REQUEST_BLUETOOTH_PERMISSIONS
            );
        }
    }
    @JSMethod(uiThread = false)
    public String zGetSecurityPatchLevel() {
        //设备信息 安全补丁级别
        String securityPatchLevel = Build.VERSION.SECURITY_PATCH;
        Log.i(TAG, "security_patch_level"+securityPatchLevel);
        return securityPatchLevel;
    }

    /**
     * Behaviour after a refusal, read by enterAppMode: 2 closes the activity, 3 allows one refusal
     * and then closes, and other values do nothing. enterAppCheckPermissionMode replaces it.
     */
    int PERMISSION_MODE = 1;
    /**
     * Request code that sends results into the handling in onRequestPermissionsResult.
     */
    int REQUEST_CODE_1002 = 1002;
    /**
     * Default permission set; enterAppCheckPermissionMode replaces it with the list sent from
     * JavaScript.
     */
    String[] REQUIRED_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Kept in fields so that the settings dialog's button listener can dismiss the instance that
     * is shown.
     */
    private AlertDialog rationaleDialog = null;
    private AlertDialog showPermanentDenialDialog = null;
    /**
     * Reads the mode and the permission list from the JavaScript object and requests whatever
     * PermissionUtil reports as missing. It then answers the callback straight away with a fixed
     * payload, so the grant outcome arrives later through onRequestPermissionsResult, not through
     * this callback.
     */
    @JSMethod(uiThread = true)
    public void enterAppCheckPermissionMode(JSONObject json, final JSCallback callback) {
        if (json != null) {
            try {
                // The mode is stored before the check, so the dialogs shown later use the mode
                // from this call.
                PERMISSION_MODE = json.getIntValue("enterAppMode");
                JSONArray permissionsArray = json.getJSONArray("permissions");
                List<String> stringList = new ArrayList<>();
                // Each entry becomes its string form, so ["android.permission.CAMERA"] gives one
                // permission name.
                for (Object item : permissionsArray) {
                    stringList.add(item.toString());
                }
                REQUIRED_PERMISSIONS = stringList.toArray(new String[0]);

                Context mContext = mWXSDKInstance.getContext();
                if (!PermissionUtil.checkPermissions(mContext, REQUIRED_PERMISSIONS,PERMISSION_MODE)) {
                    if (PERMISSION_MODE==3){
                        // The context is cast to Activity, so a non-Activity context throws here
                        // and is rethrown below.
                        PermissionUtil.requestPermissions((Activity) mContext, REQUIRED_PERMISSIONS, REQUEST_CODE_1002);
                    }else{
                        PermissionUtil.requestPermissions((Activity) mContext, REQUIRED_PERMISSIONS, REQUEST_CODE_1002);
                    }
                }
            } catch (Exception e) {
                // Any failure, including a missing permissions array, is rethrown unchecked, and
                // the callback below is then not invoked.
                throw new RuntimeException(e);
            }
        }
        // A null json comes straight here, so the callback still answers with the same payload.
        JSONObject res = new JSONObject();
        res.put("data", "data");
        callback.invoke(res);
    }
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String permissions[],
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the startup flow's request code is handled; other codes go only to the superclass.
        if (requestCode == REQUEST_CODE_1002) {
            List<String> rationalePermissions = new ArrayList<>();
            List<String> deniedPermissions = new ArrayList<>();

            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // After a denial, shouldShowRequestPermissionRationale is true while the app
                    // may still ask and false once the user has chosen not to be asked again;
                    // false sends the permission to the settings list.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            (Activity) mWXSDKInstance.getContext(), permissions[i])) {
                        rationalePermissions.add(permissions[i]);
                    } else {
                        deniedPermissions.add(permissions[i]);
                    }
                }
            }

            // 所有权限都已授予时记录日志
            if (PermissionUtil.checkPermissions(mWXSDKInstance.getContext(),
                    REQUIRED_PERMISSIONS,PERMISSION_MODE)) {
                Log.i(TAG,"已有全部权限");
            }

            // 用户拒绝了部分或全部权限：分情况处理
            if (!rationalePermissions.isEmpty()) {
                showRationaleDialog(rationalePermissions);
            }
            if (!deniedPermissions.isEmpty()) {
                showSettingsRedirectDialog(deniedPermissions);
            }
        }
    }
    /**
     * A permission without a case adds no line, so an unknown permission yields only the heading.
     */
    private String getRationaleMessage(List<String> permissions) {
        StringBuilder msg = new StringBuilder("以下功能需要权限:\n\n");

        // 动态生成权限说明
        for (String perm : permissions) {
            switch (perm) {
                case "android.permission.CAMERA":
                    msg.append("• 相机权限：用于访问您的设备摄像头，以便拍摄照片，用于修改头像、意见反馈使用。\n");
                    break;

                case "android.permission.READ_EXTERNAL_STORAGE":
                    msg.append("• 存储权限：允许访问您的存储空间，用于发送或保存照片、修改个人头像、文件和日志。\n");
                    break;
                case "android.permission.WRITE_EXTERNAL_STORAGE":
                    msg.append("• 写入扩展存储：用于保存邀请海报，缓存短剧内容，减少加载时间，提升播放体验。\n");
                    break;
                case "android.permission.ACCESS_FINE_LOCATION":
                    msg.append("• 定位权限：用于提供周边服务\n");
                    break;
                case "android.permission.CALL_PHONE":
                    msg.append("• 用于应用程序呼起手机电话，拨打电话。\n");
                    break;
                case "android.permission.BLUETOOTH_CONNECT":
                    msg.append("• 授权应用程序连接到蓝牙设备，实现数据传输或其他蓝牙功能。\n");
                    break;
                case "android.permission.BLUETOOTH_ADMIN":
                    msg.append("• 授权应用程序连接到蓝牙设备，实现数据传输或其他蓝牙功能。\n");
                    break;
            }
        }
        return msg.toString();
    }
    /**
     * Unlike getRationaleMessage, an unknown permission gets a generic line with its raw name, and
     * the text ends by pointing to system settings.
     */
    private String getPermanentDenialMessage(List<String> permissions) {
        StringBuilder msg = new StringBuilder("以下功能需要手动开启权限：\n\n");

        for (String perm : permissions) {
            switch (perm) {
                case "android.permission.CAMERA":
                    msg.append("• 相机权限：用于访问您的设备摄像头，以便拍摄照片，用于修改头像、意见反馈使用。\n");
                    break;

                case "android.permission.READ_EXTERNAL_STORAGE":
                    msg.append("• 存储权限：允许访问您的存储空间，用于发送或保存照片、修改个人头像、文件和日志。\n");
                    break;
                case "android.permission.WRITE_EXTERNAL_STORAGE":
                    msg.append("• 写入扩展存储：用于保存邀请海报，缓存短剧内容，减少加载时间，提升播放体验。\n");
                    break;
                case "android.permission.ACCESS_FINE_LOCATION":
                    msg.append("• 精确定位权限：用于周边服务推荐\n");
                    break;
                case "android.permission.CALL_PHONE":
                    msg.append("• 拨打电话权限：用于应用程序呼起手机电话，拨打电话。\n");
                    break;
                case "android.permission.BLUETOOTH_CONNECT":
                    msg.append("• 蓝牙权限：授权应用程序连接到蓝牙设备，实现数据传输或其他蓝牙功能。\n");
                    break;
                case "android.permission.BLUETOOTH_ADMIN":
                    msg.append("• 蓝牙权限：授权应用程序连接到蓝牙设备，实现数据传输或其他蓝牙功能。\n");
                    break;
                default:
                    msg.append("• ").append(perm).append("：核心功能所需权限\n");
            }
        }

        msg.append("\n请前往系统设置->应用权限中手动开启");
        return msg.toString();
    }

    private void showRationaleDialog(List<String> permissions) {
        Context context = mUniSDKInstance.getContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("需要权限说明")
                .setMessage(getRationaleMessage(permissions))
                .setPositiveButton("重新请求", (dialog, which) -> {
                    ActivityCompat.requestPermissions(
                            (Activity) context,
                            permissions.toArray(new String[0]),
                            REQUEST_CODE_1002
                    );
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    // Cancelling applies the current mode's exit rule before closing the dialog.
                    enterAppMode(PERMISSION_MODE, context);
                                dialog.dismiss();
                });
        rationaleDialog = builder.create();
        // Neither back nor a tap outside closes the dialog, so the user must choose one of the two
        // buttons.
        rationaleDialog.setCancelable(false);
        rationaleDialog.setCanceledOnTouchOutside(false);
        rationaleDialog.show();
    }

    private void showSettingsRedirectDialog(List<String> permissions) {
        Context mContext = mUniSDKInstance.getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("权限被永久拒绝")
                .setMessage(getPermanentDenialMessage(permissions))
                .setPositiveButton("去设置", null)
                .setNegativeButton("取消", (dialog, which) ->
                {
                    enterAppMode(PERMISSION_MODE, mContext);
                    dialog.dismiss();
                });

        // The positive button gets no listener at build time; its handler is set after show, when
        // getButton can return the button.
        showPermanentDenialDialog = builder.create();
        showPermanentDenialDialog.setCancelable(false);
        showPermanentDenialDialog.setCanceledOnTouchOutside(false);
        showPermanentDenialDialog.show();
        // 自定义去设置按钮行为
        showPermanentDenialDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // A listener set directly on the button replaces the dialog's automatic dismiss, so
            // the dismiss is done here before settings is opened.
            showPermanentDenialDialog.dismiss();
            openAppSettings((Activity) mContext);
        });
    }

    private void enterAppMode(int mode,Context context){
        // 用户拒绝权限后的处理：
        //  模式2：拒绝权限后退出应用
        //  模式3：首次拒绝仍进入应用，之后再拒绝则退出应用
        if (mode==2){
            // finish only applies to an Activity context; with any other context mode 2 does
            // nothing.
            if ( mUniSDKInstance.getContext() instanceof Activity){
                ((Activity) mUniSDKInstance.getContext()).finish();
            }
        }
        if (mode==3){
            // The mode-3 flag is stored through SPUtils under "permission_mode_3", and nothing in
            // this class clears it.
            boolean first_refuse = (boolean) SPUtils.getInstance(context).get("permission_mode_3",false);
            if (!first_refuse){
                Log.i(TAG,"首次请求权限 模式3");
                SPUtils.getInstance(context).put("permission_mode_3",true);
            }else {
                Log.i(TAG,"非首次请求权限 模式3");
                if ( mUniSDKInstance.getContext() instanceof Activity){
                    ((Activity) mUniSDKInstance.getContext()).finish();
                }
            }

        }
    }
    // 跳转到应用详情设置页手动授权
    private static void openAppSettings(Activity context) {
        // Opens this app's details page in system settings, where permissions can be granted by
        // hand; the package: URI selects the app.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        context.startActivity(intent);
    }
    @JSMethod(uiThread = true)
    public void setNavigationBarColor(String color, boolean isDarkMode) {
        // The context must be an Activity or the cast throws. color is passed to ImmersionBar as a
        // string, and isDarkMode switches the status-bar icons to dark.
        ImmersionBar.with((Activity) mUniSDKInstance.getContext())
                .statusBarDarkFont(isDarkMode)
                .navigationBarColor(color)
                .init();
    }

}
