/*
 * Plain holder of the settings that CustomLog and FlogInstance read in setConfig.
 */
package com.q1.sdk.apm.log;

/**
 * Description: 自定义的 日志配置数据类
 */
public class LogConfig {
    public int level = 0;
    public String pubkey = "";
    /**日志过期天数**/
    public int cachedays = 0;

    public long maxFileSize = 0;
    public String logdir;
    public String nameprefix;
}
