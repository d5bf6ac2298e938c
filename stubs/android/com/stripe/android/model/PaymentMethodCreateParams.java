// Stand-in for Stripe's PaymentMethodCreateParams: made by CardInputWidget once a plausible card is entered.
// The card itself is not kept, as the stand-in charges nothing.
package com.stripe.android.model;

public class PaymentMethodCreateParams {
}
