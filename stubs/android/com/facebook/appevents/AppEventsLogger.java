// Stand-in for the Facebook SDK's AppEventsLogger: writes each event to logcat (tag "AppEvents") instead of sending it.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
        Log.i("AppEvents", "activateApp " + application.getPackageName());
    }

    public void logEvent(String eventName, Bundle parameters) {
        log(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        log(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        log("purchase " + currency.getCurrencyCode(), purchaseAmount, parameters);
    }

    private static void log(String name, Object value, Bundle parameters) {
        StringBuilder sb = new StringBuilder(name);
        if (value != null) sb.append(" value=").append(value);
        // Parameters must be non-null here, while the SDK's logEvent and logPurchase accept a null
        // Bundle.
        for (String key : parameters.keySet()) sb.append(' ').append(key).append('=').append(parameters.get(key));
        Log.i("AppEvents", sb.toString());
    }
}
