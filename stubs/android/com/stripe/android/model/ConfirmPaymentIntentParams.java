// Stand-in for Stripe's ConfirmPaymentIntentParams.
package com.stripe.android.model;

import java.util.Map;

public class ConfirmPaymentIntentParams {
    private final String clientSecret;

    private ConfirmPaymentIntentParams(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public static ConfirmPaymentIntentParams createWithPaymentMethodCreateParams(
            PaymentMethodCreateParams params, String clientSecret, String returnUrl,
            boolean savePaymentMethod, Map<String, ?> extraParams) {
        // Only the client secret is kept; Stripe's class also sends the payment method, return
        // URL, save flag and extra params.
        return new ConfirmPaymentIntentParams(clientSecret);
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
