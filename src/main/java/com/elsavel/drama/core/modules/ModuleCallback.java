package com.elsavel.drama.core.modules;

import com.alibaba.fastjson.JSONObject;

/**
 * 模块回调接口
 * 模块通过此接口返回操作结果
 */
public interface ModuleCallback {
    /**
     * 调用回调
     * @param result 操作结果
     */
    void invoke(JSONObject result);
}
