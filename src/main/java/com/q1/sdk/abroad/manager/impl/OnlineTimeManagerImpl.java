/*
 * Counts app and role online seconds on a background thread and reports them as an "onlineTime"
 * user event. While resumed, the thread adds 2 to each counter every 2 seconds, adding to the role
 * counter only while a role is logged in. A report fires when role time reaches the heartbeat, and
 * also on each onPause. run and the report both lock this, so a tick and a report never
 * interleave, and each report resets both counters.
 */
package com.q1.sdk.abroad.manager.impl;

import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.manager.OnlineTimeManager;
import com.q1.sdk.abroad.report.Reporter;
import com.q1.sdk.abroad.report.entity.EventParams;
import com.q1.sdk.abroad.reportV2.data.GameDataManager;
import com.q1.sdk.abroad.util.AccountUtils;
import com.q1.sdk.abroad.util.LogUtils;

public class OnlineTimeManagerImpl implements OnlineTimeManager, Runnable {

    private final long mHeartbeatTime;
    /**
     * Grows only while a role is logged in, and only this counter triggers the periodic report.
     */
    private volatile long mRoleOnlineTime = 0;
    private volatile long mAppOnlineTime = 0;
    private volatile boolean mResume;

    public OnlineTimeManagerImpl() {
        /**
         * Report period of the online time, in seconds (5 minutes).
         */
        mHeartbeatTime = 60 * 5;
        mResume = false;
        try {
            // Each instance starts one thread whose loop never exits; a failure to start it is
            // only logged.
            new Thread(this).start();
        } catch (Exception e) {
            LogUtils.e("OnlineTimeManager " + e.getMessage());
        }
    }

    @Override
    public void onResume() {
        mResume = true;
    }

    @Override
    public void onPause() {
        mResume = false;
        // 当产生暂停时，立刻上报日志
        reportOnlineTimeInternal();
    }

    @Override
    public void run() {
        while (true) {

            boolean isLogin = Q1Sdk.sharedInstance().getRoleLogin();
            // 每两秒钟累计一次在线时长
            try {
                // While paused, the loop polls once a second and counts nothing.
                if (!mResume) {
                    Thread.sleep(1000);
                    continue;
                }
                synchronized (this) {
                    this.mAppOnlineTime += 2;
                    if (isLogin) {
                        this.mRoleOnlineTime += 2;
                    }

                    // Example: 150 logged-in ticks make 300, which meets the 300-second heartbeat,
                    // so a report goes out about every five minutes.
                    if (this.mRoleOnlineTime >= mHeartbeatTime) {
                        reportOnlineTimeInternal();
                    }
                }
                Thread.sleep(2000);
            } catch (Exception e) {
            }
        }
    }

    private synchronized void reportOnlineTimeInternal() {
        EventParams params = new EventParams.Builder()
                .userId(AccountUtils.getUserId())
                .roleId(GameDataManager.getInstance().getRoleId())
                .roleName(GameDataManager.getInstance().getRoleName())
                .serverId(GameDataManager.getInstance().getServerId())
                .roleLevel(GameDataManager.getInstance().getRoleLevel())
                .action("onlineTime")
                .extra("AppOnline=" + this.mAppOnlineTime + ";" + "GameOnline=" + this.mRoleOnlineTime).build();
        Reporter.getInstance().trackUserEvent(params);
        mRoleOnlineTime = 0L;
        mAppOnlineTime = 0L;
    }

}
