// Stand-in for the Stripe Android SDK (billing, no network). confirmPayment answers through the activity's own
// onActivityResult (posted on the main looper, request code REQUEST_CODE), and onPaymentResult turns that into a
// PaymentIntent whose id is the client secret's "pi_..." part. It answers unpaid (RequiresPaymentMethod) unless a
// test has called answerSucceededForTest(amount).
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;

import java.lang.reflect.Method;

public class Stripe {
    public static final int REQUEST_CODE = 50000;
    private static final String EXTRA_CLIENT_SECRET = "stripe_client_secret";
    private static final String EXTRA_STATUS = "stripe_status";
    private static Long succeededAmount;

    /**
     * The context and publishable key are ignored. Unlike Stripe's client, nothing goes over the
     * network.
     */
    public Stripe(Context context, String publishableKey) {
    }

    /** Test hook: non-null makes later confirmations succeed, charging this amount (minor units); null: unpaid. */
    public static void answerSucceededForTest(Long amount) {
        succeededAmount = amount;
    }

    public void confirmPayment(Activity activity, ConfirmPaymentIntentParams params) {
        StripeIntent.Status status = succeededAmount != null
                ? StripeIntent.Status.Succeeded : StripeIntent.Status.RequiresPaymentMethod;
        Intent data = new Intent().putExtra(EXTRA_CLIENT_SECRET, params.getClientSecret())
                .putExtra(EXTRA_STATUS, status.name());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity.isDestroyed()) return;
            try {
                Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public boolean onPaymentResult(int requestCode, Intent data, ApiResultCallback<PaymentIntentResult> callback) {
        if (requestCode != REQUEST_CODE || data == null || !data.hasExtra(EXTRA_STATUS)) return false;
        String secret = data.getStringExtra(EXTRA_CLIENT_SECRET);
        int cut = secret == null ? -1 : secret.indexOf("_secret_");
        if (cut <= 0) {
            callback.onError(new IllegalArgumentException("Invalid client secret"));
            return true;
        }
        // Stripe's fetches the intent from its API; here the test hook decides the outcome.
        StripeIntent.Status status = StripeIntent.Status.valueOf(data.getStringExtra(EXTRA_STATUS));
        Long amount = status == StripeIntent.Status.Succeeded ? succeededAmount : null;
        callback.onSuccess(new PaymentIntentResult(new PaymentIntent(secret.substring(0, cut), amount, status)));
        return true;
    }
}
