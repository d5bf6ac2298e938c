// Stand-in for Stripe's StripeIntent.
package com.stripe.android.model;

public interface StripeIntent {
    enum Status {
        /**
         * Stripe also has RequiresAction, Processing, RequiresCapture and Canceled.
         */
        RequiresPaymentMethod, RequiresConfirmation, Succeeded
    }

    Status getStatus();
}
