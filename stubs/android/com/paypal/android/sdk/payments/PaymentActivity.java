// Stand-in for the PayPal SDK's PaymentActivity (billing is not rebuilt): answers unpaid (RESULT_CANCELED)
// unless a test has called setTestAnswerPaid(true).
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class PaymentActivity extends Activity {
    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";

    private static boolean testAnswerPaid;

    public static void setTestAnswerPaid(boolean paid) {
        testAnswerPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes at once with a canned result and no payment screen, unlike the SDK's activity,
        // which waits for the user.
        PayPalPayment payment = getIntent().getParcelableExtra(EXTRA_PAYMENT);
        if (testAnswerPaid && payment != null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_CONFIRMATION,
                    new PaymentConfirmation("PAY-" + UUID.randomUUID(), payment.amount.toPlainString())));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
