// Stand-in for Stripe's PaymentIntent (the app serialises it with Gson and reads "id" and "amount").
package com.stripe.android.model;

public class PaymentIntent implements StripeIntent {
    private final String id;
    private final Long amount;
    private final Status status;

    public PaymentIntent(String id, Long amount, Status status) {
        this.id = id;
        this.amount = amount;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
