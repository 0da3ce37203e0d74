/*
 * Static shortcuts that return the factory-cached UserService, DeviceService and AppInfoService,
 * typed as the concrete classes rather than their interfaces.
 */
package com.q1.sdk.abroad.service;

public class ServiceUtils {

    /**
     * 获取用户信息
     */
    public static UserService user() {
        return ServiceFactory.obtain(UserService.class);
    }

    /**
     * 获取设备信息
     */
    public static DeviceService device() {
        return ServiceFactory.obtain(DeviceService.class);
    }

    /**
     * 获取app基本信息
     */
    public static AppInfoService appInfo() {
        return ServiceFactory.obtain(AppInfoService.class);
    }
}
