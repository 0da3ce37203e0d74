package com.q1.sdk.abroad.service;

/**
 * @desc 有关app的基本信息
 */
public interface IAppInfoService {
    /**
     * 获取app name
     */
    String appName();

    /**
     * 获取app version
     */
    String appVersion();

    /**
     * 获取用户设备名称
     */
    String userPhoneName();

    /**
     * 获取系统版本
     */
    String systemVersion();

    /**
     * 获取设备型号
     */
    String deviceModel();

    /**
     * 获取包名
     */
    String packageName();

    /**
     * 获取网络名称
     */
    String netconnName();


    /**
     * 获取appid
     */
    String appid();

    /**
     * 获取pid
     */
    int pid();

    /**
     * 获取唯一id
     */
    String uuid();

    /**
     * 获取radid
     */
    String radid();

    /**
     * 获取rsid
     */
    String rsid();

    /**
     * 获取启动次数
     */
    int startNum();

    /**
     * 获取当前环境
     */
    int environment();

    /**
     * 获取sdk版本
     */
    String SDKVersion();

    /**
     * 获取系统名称
     */
    String systemName();

    /**
     * 获取AdId
     */
    String android_adid();
}
