/*
 * Application hook that, at app creation, installs MultiDex, stores the Application in a static
 * field for getAppContext, and gives GlobalSetting a map with one conversion-optimisation flag. A
 * helper reads a text asset file.
 */
package com.example.athree_CSJAD;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.qq.e.comm.managers.setting.GlobalSetting;

import io.dcloud.weex.AppHookProxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class CSJADProxy  implements AppHookProxy{
	/**
	 * This stays null until onCreate runs, and getAppContext returns it as it is.
	 */
	private static Application context;

	@Override
	public void onCreate(Application application) {
		// This is called first so that classes in secondary dex files can load before the SDK call
		// below.
		MultiDex.install(application);
		//保存上下文
		context=application;
		Map<String, Boolean> map = new HashMap<>();
		map.put("hieib", false);
		GlobalSetting.setConvOptimizeInfo(map);



	}
	/**
	 * Reads the file line by line and appends a newline after each line, including the last one;
	 * on an IOException it returns whatever was read so far, which may be empty.
	 */
	private String readAssetFile(Application context, String fileName) {
		StringBuilder content = new StringBuilder();
		try (InputStream inputStream = context.getAssets().open(fileName);
			 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
			String line;
			while ((line = reader.readLine()) != null) {
				content.append(line).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content.toString();
	}


	public static Context getAppContext() {
		return context;
	}
}
