/* Stand-in for the Google User Messaging Platform (com.google.android.ump): consent state kept in memory. */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
