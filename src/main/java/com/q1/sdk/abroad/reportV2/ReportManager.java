/*
 * Sets up reporting. init builds two InitConfig targets: one from constants for the SDK's own
 * Thinking project, and one from the game's manifest meta-data. It wraps them, with the BC
 * strategies and four interceptors, into a ReportConfig and installs that in ReportRepository. The
 * interceptors and strategies exist only once init has run; thinkingAttributesBuilder only hands
 * out new builders.
 */
package com.q1.sdk.abroad.reportV2;

import android.content.Context;

import com.q1.common.reporter.ReportRepository;
import com.q1.common.reporter.entity.ReportConfig;
import com.q1.sdk.abroad.report.InitConfig;
import com.q1.sdk.abroad.reportV2.attributes.ThinkingAttributesBuilder;
import com.q1.sdk.abroad.reportV2.interceptor.bc.BCActionDispatchInterceptor;
import com.q1.sdk.abroad.reportV2.interceptor.bc.BCParameterInterceptor;
import com.q1.sdk.abroad.reportV2.interceptor.bc.BCPublicInterceptor;
import com.q1.sdk.abroad.reportV2.interceptor.thinking.ThinkingReportInterceptor;
import com.q1.sdk.abroad.reportV2.strategy.bc.BCStartReportStrategy;
import com.q1.sdk.abroad.reportV2.strategy.bc.BCUserReportStrategy;
import com.q1.sdk.abroad.reportV2.strategy.thinking.ThinkingGameStrategy;
import com.q1.sdk.abroad.reportV2.strategy.thinking.ThinkingSDKStrategy;
import com.q1.sdk.abroad.util.MetaUtils;

/**
 * Builds the SDK's report pipeline and hands it to ReportRepository: the BC interceptors (THINKING_SDK required
 * beside a BC target, event check, public params) and the Thinking one (SDK events copied to the game's project),
 * and a strategy per target: the BC start and user logs, the SDK's Thinking project and the game's (meta-data
 * Q1_THINKING_APPID / Q1_THINKING_URL). A failed BC post is tried again and kept until it goes through.
 */
public class ReportManager {

    /**
     * The SDK's own ThinkingData project, the same for every game.
     */
    public static final String THINKING_SDK_APP_ID = "q1sdk-overseas";
    public static final String THINKING_SDK_SERVER_URL = "https://thinking-receiver.vendor.example";

    /**
     * Eager singleton; init can still be called more than once, and each call builds fresh
     * strategies and replaces the repository's config.
     */
    private static final ReportManager sInstance = new ReportManager();

    public static ReportManager getInstance() {
        return sInstance;
    }

    public void init(Context context, boolean debug) {
        InitConfig sdkConfig = new InitConfig();
        sdkConfig.appId = THINKING_SDK_APP_ID;
        sdkConfig.serverUrl = THINKING_SDK_SERVER_URL;

        // Read from meta-data on every init; adjustBackTo is set only on this config, not on the
        // SDK's own.
        InitConfig gameConfig = new InitConfig();
        gameConfig.appId = MetaUtils.thinkingAppId();
        gameConfig.serverUrl = MetaUtils.thinkingServerUrl();
        gameConfig.adjustBackTo = MetaUtils.adjustBackTo();

        // retryCount 3 with 1000 ms between tries; debug, appKey and pid are read once here;
        // interceptors and strategies are registered in the order written, with the BC parameter
        // interceptor first and the Thinking one last.
        ReportConfig config = new ReportConfig.ReportConfigBuilder()
                .isRetry(true)
                .retryCount(3)
                .retryIntervalMillis(1000)
                .isDebug(debug)
                .appKey(MetaUtils.appKey())
                .pid(String.valueOf(MetaUtils.pid()))
                .addInterceptor(new BCParameterInterceptor())
                .addInterceptor(new BCActionDispatchInterceptor())
                .addInterceptor(new BCPublicInterceptor())
                .addInterceptor(new ThinkingReportInterceptor())
                .addStrategies(new BCStartReportStrategy())
                .addStrategies(new BCUserReportStrategy())
                .addStrategies(new ThinkingSDKStrategy(context, sdkConfig))
                .addStrategies(new ThinkingGameStrategy(context, gameConfig))
                .build();
        // Replaces any earlier config; the two Thinking strategies above have already opened their
        // SDK instances in their constructors, before this call.
        ReportRepository.getInstance().setConfig(config);
    }

    /**
     * A new builder for each set of profile or super properties.
     */
    public ThinkingAttributesBuilder thinkingAttributesBuilder() {
        return new ThinkingAttributesBuilder();
    }
}
