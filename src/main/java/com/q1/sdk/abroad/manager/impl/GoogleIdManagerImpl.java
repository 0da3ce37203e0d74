/*
 * Fetches the device's Google advertising id once, when the manager is constructed, and keeps the
 * latest non-empty value through Q1SpUtils. The asynchronous read is bracketed by tracking events:
 * a start event, then either a success event or a failure event tagged "null" or "zero". A newly
 * seen id is saved, and two seconds later it triggers an ad check on the Reporter singleton.
 */
package com.q1.sdk.abroad.manager.impl;

import android.text.TextUtils;

import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.helper.ParamsHelper;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.manager.GoogleIdManager;
import com.q1.sdk.abroad.report.Reporter;
import com.q1.sdk.abroad.util.GoogleAdIdUtils;
import com.q1.sdk.abroad.util.Q1SpUtils;

import java.util.Timer;
import java.util.TimerTask;

public class GoogleIdManagerImpl implements GoogleIdManager {
    private static final String EventName_getAdid = "getAdid";
    private static final String EventName_getAdidSuc = "getAdidSuc";
    private static final String EventName_getAdidFail = "getAdidFail";

    private static final String Id_Type = "id_type";
    private static final String Id_Type_Value = "google";

    private static final String Msg = "msg";
    private static final String Msg_Value_Null = "null";
    private static final String Msg_Value_Zero = "zero";

    public GoogleIdManagerImpl() {
       // Starting the read here sends the request as soon as the manager exists. A call to
       // getGoogleId made before the callback fires gets whatever was stored earlier, possibly
       // nothing.
       getGoogleIdInternal();
    }

    /**
     * Reads only the stored value and never starts a new lookup, so it reflects the last id the
     * callback below saved.
     */
    @Override
    public String getGoogleId() {
        return Q1SpUtils.getGoogleId();
    }

    public void getGoogleIdInternal() {
        ReportHelper.track(EventName_getAdid, ParamsHelper.createParams(Id_Type, Id_Type_Value));
        GoogleAdIdUtils.getGoogleAdId(Q1Sdk.sharedInstance().getContext(), new GoogleAdIdUtils.GoogleAdIdCallback() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {

                reportResult(googleAdId);

                // Empty results are never stored, and an id equal to the stored one is skipped.
                // For example, with "a" stored, reading "a" saves nothing and schedules no check,
                // while reading "b" replaces it and schedules one.
                if (!TextUtils.isEmpty(googleAdId) && !TextUtils.equals(googleAdId, getGoogleId())) {
                    Q1SpUtils.saveGoogleId(googleAdId);
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            Reporter.getInstance().adCheck();
                        }
                    };
                    Timer timer = new Timer();
                    // Runs once after 2000 ms on the timer's own thread, not on the thread that
                    // delivered the id.
                    timer.schedule(task, 2000L);
                }
            }
        });
    }

    private void reportResult(String adId){
        // Classifies the read for tracking only. The three branches are exclusive, and emptiness
        // is checked first.
        if (TextUtils.isEmpty(adId)) {
            ReportHelper.track(EventName_getAdidFail, ParamsHelper.createParams(new String[]{Id_Type, Msg}, new String[]{Id_Type_Value, Msg_Value_Null}));
        } else if (TextUtils.equals(adId, "00000000-0000-0000-0000-000000000000")) {
            ReportHelper.track(EventName_getAdidFail, ParamsHelper.createParams(new String[]{Id_Type, Msg}, new String[]{Id_Type_Value, Msg_Value_Zero}));
        } else {
            ReportHelper.track(EventName_getAdidSuc, ParamsHelper.createParams(Id_Type, Id_Type_Value));
        }
    }
}
