/* Stand-in for the Google User Messaging Platform (com.google.android.ump): consent state kept in memory.
 * A shown form closes at once with the user's answer: consent, unless a test calls setUserConsents(false). */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {

    /** FormError code for an operation that is not allowed now (the form is not required). */
    private static final int INVALID_OPERATION = 3;

    private static ConsentInformation consentInformation;
    private static boolean userConsents = true;
    private static FormError nextUpdateError;
    private static int formsShown;

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) consentInformation = new ConsentInformation();
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        if (info.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            showForm(info);
        }
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        if (info.getPrivacyOptionsRequirementStatus() != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            listener.onConsentFormDismissed(new FormError(INVALID_OPERATION, "Privacy options form is not required."));
            return;
        }
        showForm(info);
        listener.onConsentFormDismissed(null);
    }

    private static void showForm(ConsentInformation info) {
        boolean consents;
        synchronized (UserMessagingPlatform.class) {
            formsShown++;
            consents = userConsents;
        }
        info.answerForm(consents);
    }

    static synchronized FormError takeNextUpdateError() {
        FormError error = nextUpdateError;
        nextUpdateError = null;
        return error;
    }

    // ---- test hooks and observable state ----

    /** The answer the user gives on every form shown from now on (true at start). */
    public static synchronized void setUserConsents(boolean consents) {
        userConsents = consents;
    }

    /** The next requestConsentInfoUpdate fails with this error. */
    public static synchronized void failNextConsentInfoUpdate(int errorCode, String message) {
        nextUpdateError = new FormError(errorCode, message);
    }

    /** How many consent / privacy-options forms were shown. */
    public static synchronized int getFormsShown() {
        return formsShown;
    }

    public static synchronized void reset() {
        consentInformation = null;
        userConsents = true;
        nextUpdateError = null;
        formsShown = 0;
    }
}
