/*
 * Application hook whose onCreate does nothing at app start.
 */
package com.example.adspark;

import android.app.Application;

import io.dcloud.weex.AppHookProxy;

public class AdSparkProxy implements AppHookProxy {
    @Override
    public void onCreate(Application application) {

    }
}
