/*
 * Gates ad initialization behind the Google UMP consent flow, and runs that flow only when the UMP
 * library is present at runtime. initUmp checks for the UMP classes by reflection.
 * requestConsentInfoUpdate then fetches the consent status, and on success
 * loadAndShowConsentFormIfRequired shows the form. Two paths can then reach
 * initializeMobileAdsSdk: the canRequestAds() check made right after the request, or the form's
 * dismissal. An AtomicBoolean lets that method run once, starting AdMob through RewardAdsManager
 * and firing the UmpCallback. setDebugSettings and setCallback should come before initUmp, because
 * the request parameters are built inside it and ads may start synchronously there.
 */
package com.q1.sdk.abroad.ad.ump;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.MetaUtils;
import com.q1.sdk.abroad.util.RewardAdsManager;

import java.util.concurrent.atomic.AtomicBoolean;

/*
 * Des: 谷歌 UMP 隐私同意管理, 同意后才初始化广告
 */
public class UmpManager {

    /**
     * Assigned in requestConsentInfoUpdate and stays null until initUmp reaches the UMP library,
     * which is why reset and isPrivacySettingsButtonEnabled check it.
     */
    private ConsentInformation consentInformation;

    private UmpCallback callback;

    /**
     * Null unless setDebugSettings succeeded; it is read only when the request parameters are
     * built, so it must be set before initUmp to take effect.
     */
    private ConsentDebugSettings debugSettings;

    /**
     * True only after the reflection checks in initUmp pass and the consent request was issued;
     * the public UMP methods check it so the class stays usable when the UMP library is absent.
     */
    private boolean containUmpSdk = false;

    /**
     * Keeps initializeMobileAdsSdk to one run, although both the cached-status path and the
     * form-dismissal path can reach it.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    private final String TAG = UmpManager.class.getSimpleName();

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and
     * class-initialization locking makes that creation happen once across threads.
     */
    private static class SingleHolder {
        private static UmpManager INSTANCE = new UmpManager();
    }

    public static UmpManager getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * 如果接入了 UMP SDK 则开启合规流程
     */
    public void initUmp() {
        // The reflection calls confirm that the UMP classes and canRequestAds exist before any
        // direct UMP reference runs; a missing class or method jumps to the catch and the consent
        // flow is skipped.
        try {
            // 需要接入 UMP SDK
            Class.forName("com.google.android.ump.UserMessagingPlatform");
            Class.forName("com.google.android.ump.ConsentInformation").getMethod("canRequestAds");
            requestConsentInfoUpdate();
            // Set only after the request has been issued; an Error or missing class inside
            // requestConsentInfoUpdate lands in the catch instead and leaves this false.
            containUmpSdk = true;
        } catch (ClassNotFoundException | Error | NoSuchMethodException e) {
            // Error is caught too, so linkage errors such as NoClassDefFoundError from an
            // incomplete UMP install also disable the flow.
            containUmpSdk = false;
        }
    }

    /**
     * 请求 UMP 是否结束限制状态的信息
     */
    private void requestConsentInfoUpdate() {
        // The UMP calls need the SDK's current Activity, both as context and to host the form.
        Activity activity = Q1Sdk.sharedInstance().getActivity();
        ConsentRequestParameters.Builder paramsBuilder = new ConsentRequestParameters.Builder();
        if (debugSettings != null) {
            paramsBuilder.setConsentDebugSettings(debugSettings);
        }
        // The under-age tag comes from MetaUtils.getUMPUnderAge(); debug settings are attached
        // before it only when set.
        ConsentRequestParameters params = paramsBuilder.setTagForUnderAgeOfConsent(MetaUtils.getUMPUnderAge()).build();

        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // Asynchronous: the listeners fire later. Success moves on to the form, while failure only
        // logs, so ads then start only if the cached status check below allows it.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        loadAndShowConsentFormIfRequired();
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        LogUtils.d(TAG, formError.getErrorCode() + ":" + formError.getMessage());
                    }
                });

        // 检查同意表的状态 canRequestAds()
        if (consentInformation.canRequestAds()) {
            // This check runs right after the request is issued, before the listeners fire, so it
            // uses consent stored from an earlier session and lets ads start without waiting for
            // the update.
            LogUtils.d(TAG, "The UMP SDK uses the consent status from the previous session. start initializeMobileAdsSdk");
            initializeMobileAdsSdk();
        }
    }

    /**
     * Load and show the consent form.
     */
    private void loadAndShowConsentFormIfRequired() {
        Activity activity = Q1Sdk.sharedInstance().getActivity();
        // The dismissed listener is the only continuation of the flow; it receives a FormError
        // when loading or showing fails.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                activity,
                new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError loadAndShowError) {
                        // An error is only logged; the canRequestAds check below still runs, so
                        // ads can start after a failed form if the stored consent allows requests.
                        if (loadAndShowError != null) {
                            // Consent gathering failed.
                            LogUtils.w(TAG, String.format("Consent gathering failed%s: %s", loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
                        }

                        // 表单关闭后检查是否已可以请求广告
                        if (consentInformation.canRequestAds()) {
                            LogUtils.d(TAG, "Consent has been gathered. start initializeMobileAdsSdk");
                            initializeMobileAdsSdk();
                        }
                    }
                });
    }

    /**
     * 初始化广告 SDK 并通知回调, 只执行一次
     */
    private void initializeMobileAdsSdk() {
        // getAndSet returns the previous value: the first caller sees false and proceeds, and
        // every later caller sees true and returns.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            LogUtils.w(TAG, "UmpManager:initializeMobileAdsSdk, already initializeMobileAdsSdk");
            return;
        }
        LogUtils.d(TAG, "ConsentStatus:" + consentInformation.getConsentStatus());

        // AdMob starts only here, that is, once consent allows ad requests.
        RewardAdsManager.getInstance().initAdMob();

        // The callback fires only on this first initialization, so a callback registered after
        // this point is not notified.
        if (callback != null) {
            callback.onRequestCallback();
        }
    }

    /**
     * 检查隐私设置界面打开入口的状态
     *
     * @return 是否需要提供隐私选项入口
     */
    public boolean isPrivacySettingsButtonEnabled() {
        // Returns false and logs when initUmp has not run or the UMP library is missing; otherwise
        // true only when UMP reports privacy options as REQUIRED.
        boolean isRequired = false;
        if (consentInformation != null && containUmpSdk) {
            isRequired = consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        } else {
            LogUtils.w(TAG, "UmpManager:isPrivacySettingsButtonEnabled, consentInformation is null. please init first");
        }
        return isRequired;
    }

    /**
     * Displays the privacy options form.
     */
    public void showPrivacyOptionsForm() {
        // Checks only containUmpSdk, since that flag is set after consentInformation has already
        // been assigned in initUmp.
        if (containUmpSdk) {
            UserMessagingPlatform.showPrivacyOptionsForm(
                    Q1Sdk.sharedInstance().getActivity(),
                    new ConsentForm.OnConsentFormDismissedListener() {
                        @Override
                        public void onConsentFormDismissed(FormError formError) {
                            if (formError != null) {
                                // Dismissal errors are only logged; no state here changes.
                                LogUtils.w(TAG, String.format("Consent gathering failed%s: %s", formError.getErrorCode(), formError.getMessage()));
                            }
                        }
                    });
        } else {
            LogUtils.w(TAG, "UmpManager:showPrivacyOptionsForm, consentInformation is null. please init first");
        }
    }

    /**
     * 重置原有隐私结果
     */
    public void reset() {
        // Clears UMP's stored consent; isMobileAdsInitializeCalled is left as is, so a later flow
        // does not run initializeMobileAdsSdk's body again.
        if (consentInformation != null && containUmpSdk) {
            consentInformation.reset();
        } else {
            LogUtils.w(TAG, "UmpManager:reset, consentInformation is null. please init first");
        }
    }

    /**
     * Replaces any earlier callback; the field is read when initializeMobileAdsSdk runs, which can
     * happen synchronously inside initUmp.
     */
    public void setCallback(UmpCallback callback) {
        this.callback = callback;
    }

    /**
     * 设置 UMP 调试参数
     *
     * @param context          context
     * @param testDeviceId     测试设备的哈希 id
     * @param debugGeographyId 如 ConsentDebugSettings.DEBUG_GEOGRAPHY_EEA
     */
    public void setDebugSettings(Context context, String testDeviceId, int debugGeographyId) {
        try {
            // The check keeps the ConsentDebugSettings reference below from running when the UMP
            // library is absent; in that case the method logs and leaves debugSettings null.
            Class.forName("com.google.android.ump.ConsentDebugSettings");
        } catch (ClassNotFoundException e) {
            LogUtils.w(TAG, "UmpManager:setDebugSettings, com.google.android.ump.ConsentDebugSettings no found. please check");
            return;
        }
        // Forces the given debug geography and adds one hashed test device id; the settings apply
        // only to the next requestConsentInfoUpdate.
        debugSettings = new ConsentDebugSettings.Builder(context)
                .setDebugGeography(debugGeographyId)
                .addTestDeviceHashedId(testDeviceId)
                .build();
    }
}
