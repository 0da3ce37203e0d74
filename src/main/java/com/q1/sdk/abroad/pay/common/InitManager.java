/*
 * Base class for platform managers that decide at construction whether a payment platform can be
 * used. The constructor checks that the class named by getClassForName can be loaded, then calls
 * checkInitParams, records the result in mInit and calls initSuc or initFail. Because this runs
 * inside the base constructor, subclass overrides execute before the subclass's own field
 * initializers have run.
 */
package com.q1.sdk.abroad.pay.common;

import com.q1.sdk.abroad.util.LogUtils;

public abstract class InitManager {

    /**
     * True only when the class was found and the parameters passed the check; every other path
     * leaves it false.
     */
    protected boolean mInit = false;

    public InitManager() {
        initPlatform();
    }

    /**
     * 初始化各平台
     */
    void initPlatform() {
        try {
            // Loading by name detects whether the platform library is present; a
            // ClassNotFoundException means the platform is not integrated.
            Class.forName(getClassForName());
            if (checkInitParams()) {
                mInit = true;
                LogUtils.d(getPlatform() + " 初始化成功");
                initSuc();
            } else {
                mInit = false;
                initFail();
                LogUtils.w(getPlatform() + " 初始化参数异常");
            }
        } catch (ClassNotFoundException e) {
            mInit = false;
            LogUtils.d("" + getPlatform() + " 未集成( 不需要该平台功能请忽略此信息 )");
            initFail();
        } catch (Error e) {
            mInit = false;
            LogUtils.w(getPlatform() + " 初始化失败, 请检查开发者配置信息, msg = " + e.getMessage());
            initFail();
        }
    }

    /**
     * 支付平台对象名称, 用于检查该平台是否已集成
     *
     * @return 支付平台对象名称
     */
    protected abstract String getClassForName();

    /**
     * 支付平台初始化参数是否正确
     *
     * @return true 初始化参数都正确，false 初始化参数错误
     */
    protected abstract boolean checkInitParams();

    /**
     * 初始化成功
     */
    protected abstract void initSuc();

    /**
     * 初始化失败
     */
    protected abstract void initFail();

    /**
     * 每个支付平台的名字
     *
     * @return 每个支付平台的名字
     */
    protected abstract String getPlatform();

}
