/* Stand-in for the Adjust Android SDK 4.x (com.adjust.sdk): keeps what it is handed so a test can read it. */
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerName;
    public String network;
    public String campaign;
    public String adid;

    @Override
    public String toString() {
        return "tn:" + trackerName + " net:" + network + " cam:" + campaign + " adid:" + adid;
    }
}
