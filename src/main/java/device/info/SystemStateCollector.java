/*
 * Reads device-environment signals and returns each as the string "1" or "0", logging it under the
 * tag "b". The signals are an HTTP proxy set in JVM properties, adb in the USB configuration, a
 * bonded non-audio Bluetooth device, developer options, a ready SIM card and an active VPN.
 * getInstalledAppsInfo instead returns a delimited list of user-installed apps with their first
 * install times. The methods are independent and share only the context and Bluetooth adapter set
 * at construction. collectSimState also stores its answer through PrefsStore.
 */
package device.info;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.ValueHelper;
import app.util3.PrefsStore;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SystemStateCollector {

    /**
     * Null on a device without Bluetooth; getBluetoothState then returns "0".
     */
    public final BluetoothAdapter bluetoothAdapter;

    public final Context context;

    public SystemStateCollector(Context context) {

        new ArrayList<>();
        new ArrayList<>();
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.context = context;

    }

    /**
     * Returns "1" only when http.proxyHost is non-empty and http.proxyPort parses to a non-zero
     * number. Host "proxy" with port "8080" gives "1"; the same host with no port gives "0". A
     * non-numeric port makes parseInt throw NumberFormatException out of the method.
     */
    public static String getProxyState() {

        String property = System.getProperty("http.proxyHost");
        String property2 = System.getProperty("http.proxyPort");
        int i = 0;

        if (!TextUtils.isEmpty(property2)) {

            i = Integer.parseInt(property2);

        }

        boolean z = false;

        if (!TextUtils.isEmpty(property) && i != 0) {

            z = true;
        }

        Log.i("b", "net_proxy=" + z);

        String str = "0";

        if (z) {

            str = "1";

        }

        return str;

    }

    /**
     * Reads persist.sys.usb.config through the hidden SystemProperties class by reflection. Any
     * reflection failure leaves an empty string and so "0". A value containing "adb", such as
     * "mtp,adb", gives "1".
     */
    public static String getUsbState() {

        String str= "";

        try {

            Class<?> cls = Class.forName("android.os.SystemProperties");
            str = (String) cls.getMethod("get", String.class, String.class).invoke(cls, "persist.sys.usb.config", "");

        } catch (Exception ignored) {


        }

        String str2 = "0";

        if (str.contains("adb")) {

            str2 = "1";
        }

        Log.i("b", "usb=".concat(str2));
        return str2;

    }

    /**
     * Lists only apps without FLAG_SYSTEM, as package|label|firstInstallTime entries joined by
     * commas, e.g. "a.b|Alpha|123,c.d|Gamma|456". The trailing comma is removed, and no matching
     * apps gives an empty string. An app whose PackageInfo lookup fails is skipped with a warning
     * rather than aborting the list.
     */
    public final String getInstalledAppsInfo() {

        PackageManager packageManager = this.context.getPackageManager();
        List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        StringBuilder sb = new StringBuilder();
        for (ApplicationInfo applicationInfo : installedApplications) {

            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

                String str = applicationInfo.packageName;
                String charSequence = String.valueOf(applicationInfo.loadLabel(packageManager));

                PackageInfo packageInfo;

                try {

                    packageInfo = packageManager.getPackageInfo(str, 0);

                } catch (Exception e) {

                    Log.w("b", "getPackageInfo 失败，跳过 " + str, e);
                    continue;

                }

                long j = packageInfo.firstInstallTime;

                sb.append(ValueHelper.concat4(
                        str,
                        "|",
                        charSequence,
                        "|"
                ));

                sb.append(j);
                sb.append(",");

            }
        }

        if (sb.length() > 0) {

            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * Returns "1" when Bluetooth is on and some bonded device is not a headset, handsfree or
     * headphones device. Without BLUETOOTH and BLUETOOTH_ADMIN, plus BLUETOOTH_CONNECT on API 31
     * and later, it returns "0". If context is an Activity, it also requests the missing
     * permissions with request code 1001, which only helps a later call. A null context counts as
     * missing permissions but requests nothing.
     */
    public final String getBluetoothState() {

        boolean checkBluetoothForNearbyDevices = false;
        boolean z2 = false;

        if (this.context != null) {

            boolean z = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == 0 && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) == 0;

            if (Build.VERSION.SDK_INT >= 31) {

                z = z && ContextCompat.checkSelfPermission(this.context, Manifest.permission.BLUETOOTH_CONNECT) == 0;

            }

            checkBluetoothForNearbyDevices = z;
        }

        if (!checkBluetoothForNearbyDevices) {

            Context context2 = this.context;

            if (context2 instanceof Activity) {

                Activity activity = (Activity) context2;
                String[] strArr;

                if (Build.VERSION.SDK_INT >= 31) {

                    strArr = new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT};
                } else {
                    strArr = new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};
                }

                ArrayList<String> arrayList = new ArrayList<>();
                for (String str : strArr) {

                    if (ContextCompat.checkSelfPermission(this.context, str) != 0) {

                        arrayList.add(str);
                    }
                }

                if (!arrayList.isEmpty()) {
                    ActivityCompat.requestPermissions(activity, (String[]) arrayList.toArray(new String[0]), 1001);
                }
            }
        } else {
            BluetoothAdapter bluetoothAdapter = this.bluetoothAdapter;

            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {

                try {

                    // A SecurityException while listing bonded devices ends the scan with "0".
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();

                    for (BluetoothDevice bluetoothDevice : bondedDevices) {

                        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {

                            boolean isConnected = false;

                            try {

                                // A device with no class, or whose class lookup throws
                                // SecurityException, leaves isConnected false. It then counts as
                                // non-audio and gives "1".
                                BluetoothClass bluetoothClass = bluetoothDevice.getBluetoothClass();

                                if (bluetoothClass != null) {

                                    int deviceClass = bluetoothClass.getDeviceClass();
                                    isConnected = deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES;
                                }

                            } catch (SecurityException ignored) {

                            }

                            // a bonded device that is not a headset or headphones
                            if (!isConnected) {
                                z2 = true;
                                break;
                            }

                        }

                    }

                } catch (SecurityException ignored) {
                }
            } else {

                Log.i("b", "blue_tooth=蓝牙未启用");

            }

        }
        String result = z2 ? "1" : "0";
        Log.i("b", "blue_tooth=".concat(result));
        return result;

    }

    public final String getDeveloperMode() {

        String str = "0";

        // Any positive development_settings_enabled value gives "1"; a missing setting reads as 0.
        if (Settings.Secure.getInt(this.context.getContentResolver(), "development_settings_enabled", 0) > 0) {

            str = "1";
        }
        Log.i("b", "develop=".concat(str));
        return str;

    }

    /**
     * The SIM check of the channel's device checks (AppStartEventListener, is_sim_switch): like the
     * VPN and accessibility checks beside it, the result is kept in prefs, as "channelSimStatus"
     * {SimState}. Returns getSimState2's "1"/"0".
     */
    public final String collectSimState() {
        String state = getSimState2();
        JSONObject json = new JSONObject();
        // The stored JSON holds a boolean, while the method returns the "1"/"0" string unchanged.
        json.put("SimState", "1".equals(state));
        PrefsStore.putJson("channelSimStatus", json);
        return state;
    }

    public final String getSimState2() {

        boolean z;

        // Only SIM_STATE_READY counts. Absent, PIN- or PUK-locked and unknown states all give "0".
        if (((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState() == TelephonyManager.SIM_STATE_READY) {
            z = true;
        } else {
            z = false;
        }

        Log.i("b", "simState=" + z);
        return z ? "1" : "0";
    }

    public final String getVpnState() {

        ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean z = false;

        if (connectivityManager != null) {

            // Stops at the first network whose capabilities include the VPN transport. A network
            // with null capabilities, which the manager returns for a network it no longer knows,
            // is skipped.
            for (Network network : connectivityManager.getAllNetworks()) {

                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);

                if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {

                    z = true;
                    break;
                }
            }
        }

        Log.i("b", "vpn=" + z);

        return z ? "1" : "0";
    }
}
