/*
 * Process-wide holder for Adjust attribution data and a listener for attribution changes.
 * getAttribution prefers the attribution the Adjust SDK returns now and falls back to the value
 * last stored through setAttribution, which stays null until something stores it.
 */
package com.q1.sdk.abroad.manager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.util.LogUtils;

public class AdjustAttributionManager {
    private static AdjustAttributionManager adjustAttributionManager;

    private AdjustAttribution attribution;
    private OnAttributionChangedListener listener;

    /**
     * Lazily creates the single instance with a double-checked lock on the Q1Sdk class object.
     */
    public static AdjustAttributionManager getInstance() {
        if (adjustAttributionManager == null) {
            synchronized (Q1Sdk.class) {
                if (adjustAttributionManager == null) {
                    adjustAttributionManager = new AdjustAttributionManager();
                }
            }
        }

        return adjustAttributionManager;
    }

    /**
     * The debug line shows which source was used: "Adjust.getAttribution()" for the live value,
     * "onAttributionChanged()" for the stored one.
     */
    public AdjustAttribution getAttribution() {
        AdjustAttribution data = Adjust.getAttribution();
        if (data != null) {
            LogUtils.d("Adjust.getAttribution()");
            return data;
        } else {
            LogUtils.d("onAttributionChanged()");
            return attribution;
        }
    }

    public void setAttribution(AdjustAttribution attribution) {
        this.attribution = attribution;
    }

    public OnAttributionChangedListener getListener() {
        return listener;
    }

    public void setListener(OnAttributionChangedListener listener) {
        this.listener = listener;
    }
}
