/*
 * Runs a card payment through a Stripe PaymentIntent. authenticatePayment stores the caller's
 * activity, card widget, listener and amount, then startCheckout posts to a server. A 2xx reply
 * leads onPaymentSuccess to build the Stripe client, take the client secret from PurchaseActivity
 * and, on the UI thread, confirm the payment with the card details. Stripe's result comes back
 * through onActivityResult to PaymentResultCallback, which reports success or failure to the
 * listener, or posts the intent id through pay when it still needs confirmation. The stripe field
 * is set only in onPaymentSuccess, so confirmation and result handling depend on that step having
 * run.
 */
package com.alvezo.android.view;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alvezo.android.listeners.PaymentListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.CardInputWidget;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentAuthActivity extends AppCompatActivity {

    private String paymentIntentClientSecret;
    /**
     * Stays null until onPaymentSuccess creates it, so confirmPayments and onActivityResult rely
     * on a successful checkout reply first.
     */
    private Stripe stripe;
    /**
     * One client is shared by startCheckout and pay, so both requests reuse its connection pool.
     */
    private OkHttpClient httpClient = new OkHttpClient();
    private static final String STRIPE_KEY = "YOUR_STRIPE_PUBLISHABLE_KEY";
    CardInputWidget cardInputWidget;
    PaymentListener paymentListener;
    /**
     * Used to post listener calls to the UI thread. onActivityResult and pay cast it to
     * PaymentAuthActivity, so it must be one.
     */
    Activity activity;
    int totalAmount;

    String TAG = "PaymentAuthActivity ";

    /**
     * Entry point that must come before any other call here, since every later step reads the
     * fields set below. It returns at once because the checkout request is enqueued
     * asynchronously.
     */
    protected void authenticatePayment(Activity activity, CardInputWidget cardInputWidget
            , PaymentListener paymentListener, int totalAmount) {
        this.activity = activity;
        this.cardInputWidget = cardInputWidget;
        this.paymentListener = paymentListener;
        this.totalAmount = totalAmount;
        startCheckout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands Stripe's authentication result to a callback that holds the stored activity
        // weakly, so a finished screen does not receive it.
        stripe.onPaymentResult(requestCode, data, new PaymentResultCallback((PaymentAuthActivity) activity));
    }

    /**
     * Runs on OkHttp's callback thread. The body can be read only once, and requireNonNull throws
     * if it is missing. Nested objects or arrays in the body would make Gson throw when mapping it
     * to strings.
     */
    private void onPaymentSuccess(@NonNull final Response response) throws IOException {
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        Map<String, String> responseMap = gson.fromJson(
                Objects.requireNonNull(response.body()).string(),
                type
        );

        // The client secret is taken from PurchaseActivity, not from this response.
        paymentIntentClientSecret = PurchaseActivity.getClient_secret();
        // Initialize Stripe SDK with your publishable key

        stripe = new Stripe(getApplicationContext(), STRIPE_KEY);

        // confirmPayments reads a view, the card widget, so the call is moved onto the UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                confirmPayments(paymentIntentClientSecret);
            }
        });
    }

    protected void confirmPayments(String paymentIntentClientSecret) {

        // Returns null when the card entry is incomplete or invalid, which leads to the "Fail"
        // error branch below.
        PaymentMethodCreateParams params = cardInputWidget.getPaymentMethodCreateParams();
        if (params != null) {

            Map<String, String> extraParams = new HashMap<>();
            // off_session asks Stripe to save the card for later charges made without the customer
            // present.
            extraParams.put("setup_future_usage", "off_session");
            ConfirmPaymentIntentParams confirmParams = ConfirmPaymentIntentParams
                    .createWithPaymentMethodCreateParams(params, paymentIntentClientSecret,
                            null, false, extraParams);

            // Starts confirmation, including any authentication screen. The outcome arrives later
            // in onActivityResult.
            stripe.confirmPayment(this, confirmParams);
        } else {
            activity.runOnUiThread(() -> paymentListener.onPaymentError("Fail"));
        }
    }

    /**
     * Posts either a payment method id or, when that is null, a payment intent id
     * to the server.
     */
    private void pay(final @Nullable String paymentMethodId, final @Nullable String paymentIntentId) {
        // Builds the JSON by string concatenation. With a method id it sends fixed currency sgd,
        // amount "3.0" and one item. Otherwise only the intent id is sent; for example, an id pi_1
        // gives {"paymentIntentId":"pi_1"}.
        final MediaType JSON = MediaType.get("application/json; charset=utf-8");
        String json;
        if (paymentMethodId != null) {

            HashMap<String, String> params = new HashMap<>();
            params.put("useStripeSdk", "");
            params.put("paymentMethodId", "");
            params.put("currency", "sgd");
            params.put("useStripeSdk", "");
            params.put("useStripeSdk", "");
            params.put("useStripeSdk", "");
            json = "{"
                    + "\"useStripeSdk\":true,"
                    + "\"paymentMethodId\":\"" + paymentMethodId + "\","
                    + "\"currency\":\"sgd\","
                    + "\"amount\":" + "\"3.0\"" + ","
                    + "\"object\": \"payment_method\""
                    + ","
                    + "\"items\":[{\"id\":\"photo_subscription\"}]"
                    + "}";
        } else {
            json = "{"
                    + "\"paymentIntentId\":\"" + paymentIntentId + "\""
                    + "}";
        }
        // A JSONException here is only printed, and the request is still sent.
        try {
            PaymentMethod.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, json);
        // The target can be overridden with the alvezo.stripe.secret.url system property.
        Request request = new Request.Builder()
                .url(System.getProperty("alvezo.stripe.secret.url", "http://192.168.1.232:5858/api/user/stripeSecret"))
                .post(body)
                .build();
        // A 2xx reply goes through PayCallback into onPaymentSuccess again, which starts a new
        // confirmation from the card widget.
        httpClient.newCall(request)
                .enqueue(new PayCallback((PaymentAuthActivity) activity, stripe));
    }

    /**
     * Posts an empty JSON body with an auth_token header. The URL can be overridden with the
     * alvezo.payment.url system property.
     */
    private void startCheckout() {
        final MediaType JSON = MediaType.get("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, "");
        Request request = new Request.Builder()
                .url(System.getProperty("alvezo.payment.url", "http://203.0.113.10/marketplace/api/v1/user/"))
                .post(body).header("auth_token", "YOUR_AUTH_TOKEN")
                .build();
        httpClient.newCall(request)
                .enqueue(new PayCallback(this, stripe));
    }


    /**
     * Holds the activity weakly so a pending HTTP call does not keep it alive. Each callback
     * returns early once the activity has been collected.
     */
    private final class PayCallback implements Callback {
        @NonNull
        private final WeakReference<PaymentAuthActivity> activityRef;
        private final Stripe stripe;

        private PayCallback(
                @NonNull PaymentAuthActivity activity,
                Stripe stripe
        ) {
            this.activityRef = new WeakReference<>(activity);
            this.stripe = stripe;

        }

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            final PaymentAuthActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }


        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull final Response response)
                throws IOException {
            final PaymentAuthActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }


            // Only a 2xx reply continues to onPaymentSuccess.
            if (response.isSuccessful()) {
                activity.onPaymentSuccess(response);

            }
        }
    }

    /**
     * Callback passed to {@link Stripe#onPaymentResult} that reports the result of
     * the payment to the listener.
     */
    private class PaymentResultCallback implements ApiResultCallback<PaymentIntentResult> {
        private final WeakReference<PaymentAuthActivity> activityRef;

        PaymentResultCallback(@NonNull PaymentAuthActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(@NonNull PaymentIntentResult result) {
            final PaymentAuthActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            try {
                final PaymentIntent paymentIntent = result.getIntent();

                final StripeIntent.Status status = paymentIntent.getStatus();

                if (!String.valueOf(paymentIntent.getStatus()).isEmpty()) {
                    // Succeeded reports the intent as JSON, RequiresPaymentMethod reports the
                    // status text as an error, and RequiresConfirmation sends the intent id to the
                    // server. Any other status calls nothing.
                    if (status == StripeIntent.Status.Succeeded) {

                        activity.runOnUiThread(() -> {
                            // Payment completed successfully
                            Gson gson = new GsonBuilder().setPrettyPrinting().create();
                            // Serializes the whole PaymentIntent object, pretty-printed, as the
                            // success payload.
                            String strJson = gson.toJson(paymentIntent);
                            paymentListener.onPaymentSuccess(strJson);
                        });
                    } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
                        activity.runOnUiThread(() -> {// Payment failed
                            paymentListener.onPaymentError(String.valueOf(status));
                        });

                    } else if (status == StripeIntent.Status.RequiresConfirmation) {
                        activity.runOnUiThread(() -> {
                            // A null method id makes pay send only the intent id.
                            activity.pay(null, paymentIntent.getId());
                        });


                    }
                }
            } catch (Exception ex) {
                // Any exception while reading the result is only logged, and the listener is not
                // called.
                Log.e(TAG, ex.getMessage());
            }

        }

        @Override
        public void onError(@NonNull Exception e) {
            final PaymentAuthActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Relays the Stripe error message to the listener on the UI thread.
            activity.runOnUiThread(() -> {
                paymentListener.onPaymentError(e.getMessage());
                Log.e(TAG, e.getMessage());
            });
        }
    }
}
