/*
 * Exposes Baidu location to uni-app JavaScript through a single shared LocationClient.
 * initBDLocation must run first to build and start that client; startLocation and stopLocation
 * then resume or halt it, and both return silently if it was never built. Each result goes to the
 * callback given to initBDLocation as a JSON object. On GPS, network or offline fixes it holds
 * code 1 and the location. Otherwise it holds code 0 with the error code and message.
 */
package com.example.baidulbs;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class BaiduLBS extends UniModule {

    private LocationClient locationClient;

    /**
     * Each call replaces the shared client. Any existing one is stopped first, then a new client
     * gets fresh options and a listener bound to this call's callback, and is started.
     */
    @UniJSMethod(uiThread = true)
    public void initBDLocation(final UniJSCallback callback) {
        // 同意隐私政策后才能创建LocationClient
        LocationClient.setAgreePrivacy(true);
        if (locationClient != null) {
            locationClient.stop();
        }
        try {
            locationClient = new LocationClient(mUniSDKInstance.getContext());
        } catch (Exception e) {
            // A failure while building the client is rethrown unchecked, so the option, listener
            // and start steps below do not run.
            throw new RuntimeException(e);
        }
        //设置定位参数
        locationClient.setLocOption(configLocationClientOption());
        //注册监听函数
        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                Log.i("location=", JSON.toJSONString(location));
                //获取定位结果
                //获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的说明
                int locType = location.getLocType();
                // Only the three location types checked below count as success; every other
                // locType is reported as a failure. Both branches use invokeAndKeepAlive, so the
                // same JS callback can receive later results from auto notify or startLocation.
                JSONObject jsonObject = new JSONObject();
                //根据返回码进行处理，提示类型和信息
                if (locType == BDLocation.TypeGpsLocation
                        || locType == BDLocation.TypeNetWorkLocation
                        || locType == BDLocation.TypeOffLineLocation) {
                    Log.i("location", "定位成功，类型：" + locType + "， 地址：" + location.getAddrStr());
                    jsonObject.put("code", 1);
                    jsonObject.put("data", location);
                    callback.invokeAndKeepAlive(jsonObject);
                }else{
                    Log.e("location", "定位失败，错误码：" + locType + "， 错误信息：" + location.getLocTypeDescription());
                    jsonObject.put("code", 0);
                    jsonObject.put("errorCode", locType);
                    jsonObject.put("errorMsg", location.getLocTypeDescription());
                    // 错误处理
                    callback.invokeAndKeepAlive(jsonObject);
                }
            }
        });
        //启动定位
        locationClient.start();

    }

    /**
     * A new option set is built for each initBDLocation call. A scan span of 0 asks for a single
     * fix, while auto notify mode lets the client report again later.
     */
    private LocationClientOption configLocationClientOption(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置定位模式
//LocationMode.Hight_Accuracy：高精度；
//LocationMode. Battery_Saving：低功耗；
//LocationMode. Device_Sensors：仅使用设备；

        option.setScanSpan(0);
        //可选，设置发起定位请求的间隔，int类型，单位ms
//如果设置为0，则代表单次定位，即仅定位一次

        option.setIsNeedAddress(true);
        //可选，设置是否需要地址信息
        option.setNeedDeviceDirect(false);
        //可选，设置是否需要设备方向结果
        option.setIsNeedLocationDescribe(true);
        //可选，设置是否需要地址描述
        option.setIsNeedLocationPoiList(true);
        //可选，设置是否需要POI列表
        option.setOpenGnss(true);
        //可选，设置是否使用gps
        option.setOpenAutoNotifyMode();
        //可选，开启定位结果主动回调
        option.setOpenAutoNotifyMode(3000,1, 1);
        //可选，设置主动回调的条件
//minTimeInterval表示主动回调的时间，单位ms
//minDistance表示主动回调的最小距离间隔，单位为m
        option.setLocationPurpose(LocationClientOption.BDLocationPurpose.SignIn);
// 可选，设置location purpose

option.setWifiCacheTimeOut(10000);//设置单位ms
//可选，设置wifi缓存超时时间
        option.setLocationNotify(false);
//可选，设置是否当GPS有效时按照1s/1次频率输出GPS结果
option.setNeedNewVersionRgc(true);

//可选，设置是否需要最新版本的地址信息
        option.setIsNeedAltitude(true);

//可选，设置是否需要海拔高度信息
        return option;
    }

    /**
     * Restarts the client built by initBDLocation. It does nothing before the first init or when
     * the client is already running. Results still arrive on the initBDLocation callback, not this
     * one.
     */
    @UniJSMethod(uiThread = true)
    public void startLocation(UniJSCallback callback){
        if (locationClient == null) {
            return;
        }
        if (!locationClient.isStarted()) {
            locationClient.start();
        }
    }

    /**
     * Stops the client only if it is running, then answers once with {"msg": "stop"}. If the
     * client was never built or is already stopped, the callback is not called.
     */
    @UniJSMethod(uiThread = true)
    public void stopLocation(UniJSCallback callback){
        if (locationClient == null) {
            return;
        }
        if (locationClient.isStarted()) {
            locationClient.stop();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msg", "stop");
            callback.invoke(jsonObject);
        }
    }

}
