/* Stand-in for the Google User Messaging Platform (com.google.android.ump): consent state kept in memory.
 * An update asks for consent when the request's debug geography is EEA, else consent is not required;
 * consent once obtained is kept until reset(). */
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {

    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private int consentStatus = ConsentStatus.UNKNOWN;
    private PrivacyOptionsRequirementStatus privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.UNKNOWN;

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        FormError error = UserMessagingPlatform.takeNextUpdateError();
        if (error != null) {
            failureListener.onConsentInfoUpdateFailure(error);
            return;
        }
        ConsentDebugSettings debug = params == null ? null : params.getConsentDebugSettings();
        boolean eea = debug != null && debug.getDebugGeography() == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
        synchronized (this) {
            if (consentStatus != ConsentStatus.OBTAINED) {
                consentStatus = eea ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED;
            }
            privacyOptionsRequirementStatus = eea ? PrivacyOptionsRequirementStatus.REQUIRED
                    : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }
        successListener.onConsentInfoUpdateSuccess();
    }

    public synchronized boolean canRequestAds() {
        return consentStatus == ConsentStatus.OBTAINED || consentStatus == ConsentStatus.NOT_REQUIRED;
    }

    public synchronized int getConsentStatus() {
        return consentStatus;
    }

    public synchronized PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacyOptionsRequirementStatus;
    }

    public synchronized void reset() {
        consentStatus = ConsentStatus.UNKNOWN;
        privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.UNKNOWN;
    }

    /** The user's answer on a shown form: obtained, or still required when the user gave none. */
    synchronized void answerForm(boolean consents) {
        consentStatus = consents ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
    }
}
