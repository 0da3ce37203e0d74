/* Stand-in for the Facebook App Events SDK (com.facebook.appevents): keeps every event logged through it.
 * A purchase is kept as event "fb_mobile_purchase" with its amount and an "fb_currency" parameter. */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    private static final List<LoggedEvent> loggedEvents = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        add(eventName, null, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        add(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        add(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle params = parameters == null ? new Bundle() : new Bundle(parameters);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        add("fb_mobile_purchase", purchaseAmount.doubleValue(), params);
    }

    /**
     * Events are kept in memory for getLoggedEvents only; the Facebook SDK would batch these
     * events and send them to its servers.
     */
    private static synchronized void add(String name, Double valueToSum, Bundle parameters) {
        loggedEvents.add(new LoggedEvent(name, valueToSum, parameters == null ? new Bundle() : new Bundle(parameters)));
    }

    // ---- observable state ----

    public static synchronized List<LoggedEvent> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(loggedEvents));
    }

    public static synchronized void reset() {
        loggedEvents.clear();
    }

    public static final class LoggedEvent {
        public final String name;
        /** Null when the event was logged without a value. */
        public final Double valueToSum;
        public final Bundle parameters;

        LoggedEvent(String name, Double valueToSum, Bundle parameters) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters;
        }
    }
}
