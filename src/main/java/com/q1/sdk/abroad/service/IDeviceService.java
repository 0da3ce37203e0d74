package com.q1.sdk.abroad.service;

/**
 * @desc 设备信息
 */
public interface IDeviceService {
    /**
     * 安装时间
     */
    String installTime();

    /**
     * 是否为模拟器
     */
    String isSimulator();

    /**
     * 屏幕分辨率
     */
    String screenResolution();

    /**
     * 屏幕方向
     */
    String screenOrientation();

    /**
     * app最后更新时间
     */
    String appUpdateDate();

    /**
     * 获取DPI值
     */
    String densityDpi();

    /**
     * 获取状态栏高度
     */
    String statusBarHeight();

    /**
     * 获取底部导航栏高度
     */
    String navigationBarHeight();
}
