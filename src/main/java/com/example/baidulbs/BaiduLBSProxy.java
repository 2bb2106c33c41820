/*
 * App startup hook for the uni-app runtime; its onCreate does nothing.
 */
package com.example.baidulbs;

import android.app.Application;

import io.dcloud.weex.AppHookProxy;

public class BaiduLBSProxy implements AppHookProxy {

    @Override
    public void onCreate(Application application) {
    }
}
