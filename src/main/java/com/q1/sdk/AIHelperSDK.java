/*
 * Wraps the AIHelp customer-service library behind static calls. init first loads the library
 * class by name, so a build without it ends in the catch blocks instead of crashing. It then
 * checks the app key, domain and id, enables regional support, initializes the library and routes
 * its init result to AihelpCallbackMgr. Every other method checks mInit first and, when it is
 * false, logs and returns a default. The listener setters forward each library event to the same
 * AihelpCallbackMgr singleton.
 */
package com.q1.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.q1.sdk.abroad.callback.AihelpCallback;
import com.q1.sdk.abroad.callback.AihelpCallbackMgr;
import com.q1.sdk.abroad.entity.AIHelpConfig;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PublishCountryOrRegion;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnAIHelpSessionCloseCallback;
import net.aihelp.ui.listener.OnAIHelpSessionOpenCallback;
import net.aihelp.ui.listener.OnMessageCountArrivedCallback;
import net.aihelp.ui.listener.OnNetworkCheckResultCallback;
import net.aihelp.ui.listener.OnSpecificUrlClickedCallback;

/**
 * Static wrapper over AIHelpSupport. Its calls do nothing unless init succeeded.
 */
public class AIHelperSDK {

    private static String TAG = "AIHelper";
    /**
     * Set true only when init reaches the end of its try block and false by either catch; an early
     * return for a missing key, domain or id leaves it as it was.
     */
    private static boolean mInit = false;
    private static AihelpCallback mAihelpCallback;


    public static void setAihelpCallback(AihelpCallback mAihelpCallback) {
        AIHelperSDK.mAihelpCallback = mAihelpCallback;
    }

    public static AihelpCallback getAihelpCallback() {
        return mAihelpCallback;
    }

    /*
    *
    * AIHelpSupport SDK 初始化
    * */
    public static void init(Context context, AIHelpConfig config) {
        try {
            // Throws ClassNotFoundException when the library is absent; that lands in the
            // Exception catch and sets mInit false.
            Class.forName("net.aihelp.init.AIHelpSupport");
            // Stored before the field checks, so the callback from the config replaces the stored
            // one even when init then returns early.
            mAihelpCallback = config.getAihelpCallback();
            // Each missing field logs and returns, so a later call with a complete config can
            // still initialize.
            if (TextUtils.isEmpty(config.getAppKey())) {
                Log.d(TAG, "未配置AppKey");
                return;
            }
            if (TextUtils.isEmpty(config.getAppDomain())) {
                Log.d(TAG, "未配置AppDomain");
                return;
            }
            if (TextUtils.isEmpty(config.getAppId())) {
                Log.d(TAG, "未配置AppId");
                return;
            }
            Log.d(TAG, "getAppLanguage:" + config.getAppLanguage());
            Log.d(TAG, "getAppUserMainland:" + config.getAppUserMainland());
            // The region string is compared with the enum names, so only exactly CN or IN enables
            // extra support; a null region throws NullPointerException, which the Exception catch
            // turns into mInit false.
            if (config.getAppUserMainland().equals(PublishCountryOrRegion.CN.name())) {
                // Calls the library directly because the additionalSupportFor wrapper below
                // refuses while mInit is still false; both regional calls happen before
                // AIHelpSupport.init.
                AIHelpSupport.additionalSupportFor(PublishCountryOrRegion.CN);
            }
            if (config.getAppUserMainland().equals(PublishCountryOrRegion.IN.name())) {
                AIHelpSupport.additionalSupportFor(PublishCountryOrRegion.IN);
            }
            AIHelpSupport.init(context, config.getAppKey(), config.getAppDomain(), config.getAppId(), config.getAppLanguage());
            // Registered after init is called; the success flag and message go to
            // AihelpCallbackMgr.onAIHelpInitialized.
            AIHelpSupport.setOnAIHelpInitializedCallback(new OnAIHelpInitializedCallback() {
                @Override
                public void onAIHelpInitialized(boolean isSuccess, String message) {
                    AihelpCallbackMgr.getInstance().onAIHelpInitialized(isSuccess, message);
                }
            });
            // Set as soon as the calls above return, without waiting for the initialized callback,
            // so the wrappers run even if that callback later reports failure.
            mInit = true;
            Log.d(TAG, "AIHelpSupport 集成成功：");
        } catch (Exception e) {
            mInit = false;
            Log.d(TAG, "AIHelpSupport 没有集成" + e.getMessage());
        } catch (Error e) {
            mInit = false;
            Log.d(TAG, "AIHelpSupport 集成失败" + e.getMessage());
        }
    }

    //AIHelpSupport SDK 呼出RPA弹窗
    public static void showRPA(String banner_id, String first_msg) {
        if (!mInit) {
            Log.d(TAG, "AIHelpSupport 未集成showRPA");
            return;
        }
        // Carries both the entrance id and a welcome message; the one-argument overload passes
        // only the id.
        ApiConfig config = new ApiConfig.Builder()
                .setEntranceId(banner_id)
                .setWelcomeMessage(first_msg)
                .build();
        AIHelpSupport.show(config);
    }

    //AIHelpSupport SDK 呼出RPA 弹窗
    public static void showRPA(String banner_id) {
        if (!mInit) {
            Log.d(TAG, "AIHelpSupport 未集成showRPA");
            return;
        }
        AIHelpSupport.show(banner_id);
    }

    //上传token
    public static void setPushTokenAndPlatform(String token, PushPlatform pushPlatform) {
        if (!mInit) {
            Log.d(TAG, "AIHelpSupport 未集成setPushTokenAndPlatform");
            return;
        }
        AIHelpSupport.setPushTokenAndPlatform(token, pushPlatform);
    }

    //更新语言
    public static void updateLanguage(String language) {
        if (!mInit) {
            Log.d(TAG, "AIHelpSupport 未集成updateLanguage");
            return;
        }
        AIHelpSupport.updateSDKLanguage(language);
    }

    //更新用户信息
    public static void updateUserInfo(UserConfig userConfig) {

        if (!mInit) {
            Log.d(TAG, "AIHelpSupport 未集成updateUserInfo");
            return;
        }
        AIHelpSupport.updateUserInfo(userConfig);
    }

    //设置日志路径
    public static void setUploadLogPath(String path) {
        if (!mInit) {
            Log.d(TAG, "AIHelpSupport 未集成setUploadLogPath");
            return;
        }
        AIHelpSupport.setUploadLogPath(path);
    }

    //设置客服系统网络检测地址
    public static void setNetworkCheckHostAddress(String hostAddress) {
        if (!mInit) {
            Log.d(TAG, "AIHelpSupport 未初始化setNetworkCheckHostAddress");
            return;
        }
        AIHelpSupport.setNetworkCheckHostAddress(hostAddress, new OnNetworkCheckResultCallback() {
            @Override
            public void onNetworkCheckResult(final String result) {
                // The check result string is passed on unchanged to AihelpCallbackMgr.
                AihelpCallbackMgr.getInstance().setNetworkCheckHostAddress(result);
            }
        });
    }

    //是否开启日志输出
    public static void enableLogging(boolean isEnableLog) {
        if (!mInit) {
            Log.d(TAG, "AIHelpSupport 未集成enableLogging");
            return;
        }
        AIHelpSupport.enableLogging(isEnableLog);
    }

    //获取AIHelp sdk 版本号
    public static String getSDKVersion() {
        if (!mInit) {
            Log.d(TAG, "AIHelpSupport 未集成getSDKVersion");
            // An empty string, not null, means the library is not initialized.
            return "";
        }
        return AIHelpSupport.getSDKVersion();
    }

    //关闭客服系统界面
    public static void close() {
        if (!mInit) {
            Log.d(TAG, "AIHelpSupport 未集成close");
            return;
        }
        AIHelpSupport.close();
    }

    //判断客服系统界面是否显示
    public static boolean isAIHelpShowing() {
        if (!mInit) {
            Log.d(TAG, "AIHelpSupport 未集成isAIHelpShowing");
            // Reports false when not initialized, the same as when nothing is showing.
            return false;
        }
        return AIHelpSupport.isAIHelpShowing();
    }

    //content 用户点击直接转人工的url
    public static void setOnSpecificUrlClickedCallback() {
        if (!mInit) {
            Log.d(TAG, "AIHelpSupport 未集成setOnSpecificUrlClickedCallback");
            return;
        }
        // Each call registers a new listener that forwards the clicked URL to AihelpCallbackMgr.
        AIHelpSupport.setOnSpecificUrlClickedCallback(new OnSpecificUrlClickedCallback() {
            @Override
            public void onSpecificUrlClicked(final String aiHelpContentUrl) {
                AihelpCallbackMgr.getInstance().OnSpecificUrlClickedCallback(aiHelpContentUrl);
            }
        });
    }

    //客服系统被打开后需要的操作
    public static void setOnAIHelpSessionOpenCallback() {
        if (!mInit) {
            Log.d(TAG, "AIHelpSupport 未集成setOnAIHelpSessionOpenCallback");
            return;
        }
        AIHelpSupport.setOnAIHelpSessionOpenCallback(new OnAIHelpSessionOpenCallback() {
            @Override
            public void onAIHelpSessionOpened() {
                AihelpCallbackMgr.getInstance().onAIHelpSessionOpened();
            }
        });
    }

    //客服系统被关闭后需要的操作
    public static void setOnAIHelpSessionCloseCallback() {
        if (!mInit) {
            Log.d(TAG, "AIHelpSupport 未集成setOnAIHelpSessionCloseCallback");
            return;
        }
        AIHelpSupport.setOnAIHelpSessionCloseCallback(new OnAIHelpSessionCloseCallback() {
            @Override
            public void onAIHelpSessionClosed() {
                AihelpCallbackMgr.getInstance().onAIHelpSessionClosed();
            }
        });
    }

    //设置为增强型客服系统
    public static void additionalSupportFor(PublishCountryOrRegion publishCountryOrRegion) {
        // Works only after init; init itself enables CN or IN support directly.
        if (!mInit) {
            Log.d(TAG, "AIHelpSupport 未集成additionalSupportFor");
            return;
        }
        AIHelpSupport.additionalSupportFor(publishCountryOrRegion);
    }

    //获取未读的消息
    public static void setOnUnreadMessageCountPolling(UserConfig userConfig) {
        if (!mInit) {
            Log.d(TAG, "AIHelpSupport 未集成setOnAIHelpInitializedCallback");
            return;
        }
        // Each unread count the library delivers is logged and forwarded to
        // AihelpCallbackMgr.onMessageCountArrived.
        AIHelpSupport.startUnreadMessageCountPolling(new OnMessageCountArrivedCallback() {
            @Override
            public void onMessageCountArrived(final int count) {
                Log.d(TAG, "set startUnreadcMessageCountPolling hd");
                AihelpCallbackMgr.getInstance().onMessageCountArrived(count);
            }
        });
    }
}
