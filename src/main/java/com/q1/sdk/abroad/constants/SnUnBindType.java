/*
 * Holds three digit strings, "0" to "2", typed String rather than int, so they compare with equals
 * against text values.
 */
package com.q1.sdk.abroad.constants;

public class SnUnBindType {

    /**
     * 不绑定第三方账号，绑定设备
     */
    public static final String SN_DEVICE_UNBIND = "0";

    /**
     * Sn的userId已经被Facebook账号绑定，解绑Facebook，绑定设备
     */
    public static final String SN_FACEBOOK_UNBIND = "1";

    /**
     * Sn的userId已经被Google账号绑定，解绑Google，绑定设备
     */
    public static final String SN_GOOGLE_UNBIND = "2";
}
