/*
 * Carries the settings an AIHelp session needs: app key, domain, id, language, an appUserMainland
 * value and a callback. Builder writes straight into one instance and returns that same instance
 * from build. Setters can still change it afterwards. The language defaults to the device locale
 * as formatted by the AIHelp LocaleUtil, and appUserMainland defaults to an empty string.
 */
package com.q1.sdk.abroad.entity;

import com.q1.sdk.abroad.callback.AihelpCallback;

import java.util.Locale;

import net.aihelp.utils.LocaleUtil;

public class AIHelpConfig {

    private String appKey;
    private String appDomain;
    private String appId;
    /**
     * Computed once per instance from Locale.getDefault() at construction. A later change to the
     * device locale does not update a config that already exists.
     */
    private String appLanguage = LocaleUtil.getFormatLanguage(Locale.getDefault().toString());
    private String appUserMainland = "";

    private AihelpCallback aihelpCallback;
    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppDomain() {
        return appDomain;
    }

    public void setAppDomain(String appDomain) {
        this.appDomain = appDomain;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
    }

    public String getAppUserMainland() {
        return appUserMainland;
    }

    public void setAppUserMainland(String appUserMainland) {
        this.appUserMainland = appUserMainland;
    }

    public AihelpCallback getAihelpCallback() {
        return aihelpCallback;
    }

    public void setAihelpCallback(AihelpCallback aihelpCallback) {
        this.aihelpCallback = aihelpCallback;
    }

    /**
     * Leaves out appUserMainland and the callback. appKey is printed as is.
     */
    @Override
    public String toString() {
        return "AIHelpConfig{" +
                "appKey='" + appKey + '\'' +
                ", appDomain='" + appDomain + '\'' +
                ", appId='" + appId + '\'' +
                ", appLanguage='" + appLanguage + '\'' +
                '}';
    }

    /**
     * Every method returns this for chaining. build hands back the builder's own instance, not a
     * copy. Calling a builder method after build, or calling build twice, therefore changes the
     * same config object that was already returned.
     */
    public static class Builder{
        AIHelpConfig mConfig;
        public Builder(){
            mConfig = new AIHelpConfig();
        }
        public Builder appKey(String appKey){
            this.mConfig.appKey = appKey;
            return this;
        }

        public Builder appDomain(String appDomain){
            this.mConfig.appDomain = appDomain;
            return this;
        }
        public Builder appId(String appId){
            this.mConfig.appId = appId;
            return this;
        }
        public Builder appLanguage(String appLanguage){
            this.mConfig.appLanguage = appLanguage;
            return this;
        }
        public Builder appUserMainland(String appUserMainland){
            this.mConfig.appUserMainland = appUserMainland;
            return this;
        }
        public Builder aihelpCallback(AihelpCallback aihelpCallback){
            this.mConfig.aihelpCallback = aihelpCallback;
            return this;
        }
        public AIHelpConfig build(){
            return mConfig;
        }
    }
}
