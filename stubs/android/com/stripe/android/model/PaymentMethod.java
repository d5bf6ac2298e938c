// Stand-in for Stripe's PaymentMethod (the app only parses one and drops it).
package com.stripe.android.model;

import org.json.JSONObject;

public class PaymentMethod {
    public static PaymentMethod fromJson(JSONObject json) {
        // Ignores the JSON, unlike Stripe's, which parses it.
        return new PaymentMethod();
    }
}
