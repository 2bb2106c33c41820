/*
 * Builds the settings screen: it wires eight rows to one click listener type, told apart by an
 * index from 0 to 7. It shows or hides the bind-mobile and apply-agent rows from the cached
 * userInfo JSON, restores the notification switch from shared preferences and prints the app
 * version. The static helpers walk a directory tree recursively. refreshCacheSize uses the size
 * helper on the app cache directory and writes a readable total into cacheSizeText, so onCreate
 * must bind that view before calling it.
 */
package com.elsavel.drama.ui;

import app.drama.listeners.AppSetClickListener;
import app.drama.listeners.NotifySwitchListener;

import app.display.AppLogUtils;

import app.util3.PrefsStore;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;

import java.io.File;
import java.util.Locale;

/**
 * 文件名 : AppSetActivity
 * 描述: 设置
 */
public class AppSetActivity extends BaseActivity {

    public static final int requestCode = 0;

    /**
     * Sums file lengths under dir depth-first. listFiles returns null for a non-directory or on an
     * I/O error, which counts as 0, so a missing cache directory yields 0 rather than an
     * exception.
     */
    public static long computeDirSize(File dir) {
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += child.isDirectory() ? computeDirSize(child) : child.length();
            }
        }
        return size;
    }

    /**
     * Deletes everything beneath dir, children before their parent, so each directory is already
     * empty when its own delete runs. dir itself is left in place, and failed deletes are ignored.
     */
    public static void clearDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    clearDir(child);
                }
                child.delete();
            }
        }
    }

    // UI 控件引用（对应XML）
    public TextView cacheSizeText;
    public TextView versionText;

    /**
     * 刷新缓存大小显示
     */
    public final void refreshCacheSize() {
        // Thresholds step by 1024; for example 1536 bytes gives 1536 / 1024.0 = 1.5, printed as
        // 1.50KB, and 5,000,000 bytes gives about 4.77MB. Locale.CHINA fixes the decimal separator
        // as a dot.
        long size = computeDirSize(getCacheDir());
        String cacheSize;
        if (size == 0) {
            cacheSize = "0B";
        } else if (size < 1024) {
            cacheSize = size + "B";
        } else if (size < 1024 * 1024) {
            cacheSize = String.format(Locale.CHINA, "%.2fKB", size / 1024.0);
        } else if (size < 1024 * 1024 * 1024) {
            cacheSize = String.format(Locale.CHINA, "%.2fMB", size / 1024.0 / 1024.0);
        } else {
            cacheSize = String.format(Locale.CHINA, "%.2fGB", size / 1024.0 / 1024.0 / 1024.0);
        }
        cacheSizeText.setText(cacheSize);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_set);
        // 初始化控件
        cacheSizeText = findViewById(R.id.cache_size_value);
        versionText = findViewById(R.id.version_text);
        Switch notifySwitch = findViewById(R.id.notify_switch);
        findViewById(R.id.back).setOnClickListener(new AppSetClickListener(this, 0));
        findViewById(R.id.layout_about).setOnClickListener(new AppSetClickListener(this, 1));
        findViewById(R.id.layout_privacy).setOnClickListener(new AppSetClickListener(this, 2));
        findViewById(R.id.layout_update).setOnClickListener(new AppSetClickListener(this, 3));
        findViewById(R.id.layout_cancel).setOnClickListener(new AppSetClickListener(this, 4));
        findViewById(R.id.layout_cache).setOnClickListener(new AppSetClickListener(this, 5));

        // 绑定手机号：有手机号时隐藏
        JSONObject userInfo = PrefsStore.getJsonObject("userInfo");
        // getString returns null for an absent key, so only a present, non-empty mobile hides the
        // row.
        boolean hasMobile = userInfo != null
                && userInfo.getString("mobile") != null
                && !userInfo.getString("mobile").isEmpty();
        findViewById(R.id.layout_bind_mobile).setVisibility(hasMobile ? View.GONE : View.VISIBLE);
        findViewById(R.id.layout_bind_mobile).setOnClickListener(new AppSetClickListener(this, 6));

        // 申请代理：非代理、有 openid 且无 pinvite / painvite 时显示
        boolean canApply = userInfo != null
                && userInfo.getIntValue("is_agent") == 0
                && userInfo.getString("openid") != null
                && userInfo.get("pinvite") == null
                && userInfo.get("painvite") == null;
        // getIntValue reads a missing is_agent as 0, and get returns null both for an absent key
        // and for a null-valued pinvite or painvite key. A null userInfo hides the row.
        findViewById(R.id.layout_apply_agent).setVisibility(canApply ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_apply_agent).setOnClickListener(new AppSetClickListener(this, 7));

        // 通知开关：恢复持久化状态
        SharedPreferences prefs = PrefsStore.prefs;
        // Defaults to on when the preference store is not initialised or has no notify_switch
        // entry.
        notifySwitch.setChecked(prefs != null ? prefs.getBoolean("notify_switch", true) : true);
        notifySwitch.setOnCheckedChangeListener(new NotifySwitchListener());

        // 显示版本号
        versionText.setText("V " + AppLogUtils.getAppVersionName(this));

        // 显示缓存大小
        refreshCacheSize();
    }


}
