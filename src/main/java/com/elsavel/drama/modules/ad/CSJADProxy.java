/*
 * Static application setup: installs MultiDex, keeps the Application for getAppContext, and passes
 * a one-entry settings map to GlobalSetting.setConvOptimizeInfo.
 */
package com.elsavel.drama.modules.ad;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.qq.e.comm.managers.setting.GlobalSetting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public final class CSJADProxy {
    private static Application context;

    private CSJADProxy() {
        // 私有构造函数，防止被实例化
    }

    public static Context getAppContext() {
        // Returns null until onCreate has stored the application.
        return context;
    }

    public static void onCreate(Application application) {
      // MultiDex is installed first so that classes in secondary dex files can load during the
      // rest of the setup.
      MultiDex.install(application);//分包配置工作
        context=application;
        HashMap<String, Boolean> setting = new HashMap<>();
        setting.put("hieib", false);
        GlobalSetting.setConvOptimizeInfo(setting);
    }

    private String readAssetFile(Application context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try (InputStream is = context.getAssets().open(fileName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            String line;
            // Each line gets a newline, the last one included. On IOException the stack trace is
            // printed and the text read so far is returned, which may be empty.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
