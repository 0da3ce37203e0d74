/*
 * Built once by the game through Builder and read by the SDK through getters. Only loginType has a
 * public setter, so it is the one value that can change after init. Every other value the builder
 * skips keeps its Java default (0 or false), except payType.
 */
package com.q1.sdk.abroad.entity;

/**
 * The game's settings for Q1Sdk.init. channelType 0 is the main platform; payType 1 (Google) unless set;
 * environment picks the server environment (Thinking area_id is 100 + environment).
 */
public class SdkConfig {

    private int channelType;
    private int loginType;
    /**
     * Starts at 1 so a game that never calls Builder.payType still gets pay type 1.
     */
    private int payType = 1;
    private int environment;
    private int snEnvironment;
    private boolean canForceBinding;

    public int getChannelType() {
        return channelType;
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * Q1Sdk.setLoginType stores here what a channel's login manager reads back.
     */
    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getPayType() {
        return payType;
    }

    public int getEnvironment() {
        return environment;
    }

    public int getSnEnvironment() {
        return snEnvironment;
    }

    public boolean isCanForceBinding() {
        return canForceBinding;
    }

    @Override
    public String toString() {
        return "SdkConfig{channelType=" + channelType + ", loginType=" + loginType + ", payType=" + payType
                + ", environment=" + environment + ", snEnvironment=" + snEnvironment
                + ", canForceBinding=" + canForceBinding + '}';
    }

    public static final class Builder {
        /**
         * The builder writes straight into one SdkConfig rather than copying on build, which is
         * how it reaches the private fields.
         */
        private final SdkConfig config = new SdkConfig();

        public Builder channelType(int channelType) {
            config.channelType = channelType;
            return this;
        }

        public Builder loginType(int loginType) {
            config.loginType = loginType;
            return this;
        }

        public Builder payType(int payType) {
            config.payType = payType;
            return this;
        }

        public Builder environment(int environment) {
            config.environment = environment;
            return this;
        }

        public Builder snEnvironment(int snEnvironment) {
            config.snEnvironment = snEnvironment;
            return this;
        }

        public Builder canForceBinding(boolean canForceBinding) {
            config.canForceBinding = canForceBinding;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy. A builder call made after build changes
         * the config already returned, and two calls to build return the same object.
         */
        public SdkConfig build() {
            return config;
        }
    }
}
