// Stand-in for Stripe's CardInputWidget: a row of card number, expiry (MM/YY) and CVC fields (children 0, 1, 2).
// getPaymentMethodCreateParams() is non-null only for a Luhn-valid 12-19 digit number, an unexpired month and
// a 3-4 digit CVC.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.PaymentMethodCreateParams;

import java.util.Calendar;

public class CardInputWidget extends LinearLayout {
    private final EditText number;
    private final EditText expiry;
    private final EditText cvc;

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        number = field("Card number", InputType.TYPE_CLASS_NUMBER, 2);
        expiry = field("MM/YY", InputType.TYPE_CLASS_DATETIME, 1);
        cvc = field("CVC", InputType.TYPE_CLASS_NUMBER, 1);
    }

    private EditText field(String hint, int inputType, float weight) {
        EditText e = new EditText(getContext());
        e.setHint(hint);
        e.setInputType(inputType);
        e.setSingleLine();
        addView(e, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return e;
    }

    public PaymentMethodCreateParams getPaymentMethodCreateParams() {
        String n = number.getText().toString().replaceAll("[ -]", "");
        String[] exp = expiry.getText().toString().trim().split("/");
        String c = cvc.getText().toString().trim();
        if (!n.matches("\\d{12,19}") || !luhn(n) || !c.matches("\\d{3,4}")) return null;
        if (exp.length != 2 || !exp[0].trim().matches("\\d{1,2}") || !exp[1].trim().matches("\\d{2}")) return null;
        int month = Integer.parseInt(exp[0].trim());
        int year = 2000 + Integer.parseInt(exp[1].trim());
        Calendar now = Calendar.getInstance();
        int current = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        if (month < 1 || month > 12 || year * 12 + month < current) return null;
        // These params hold nothing of the card entered, while Stripe's widget returns params that
        // carry the card number, expiry and CVC.
        return new PaymentMethodCreateParams();
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }
}
