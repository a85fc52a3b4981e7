// Stand-in for the PayPal SDK's PaymentConfirmation (billing is not rebuilt): the paid payment's record.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {
    private final String environment;
    private final String id;
    private final PayPalPayment payment;

    PaymentConfirmation(String environment, String id, PayPalPayment payment) {
        this.environment = environment;
        this.id = id;
        this.payment = payment;
    }

    public JSONObject toJSONObject() {
        try {
            JSONObject response = new JSONObject().put("id", id).put("state", "approved")
                    .put("intent", payment.intent);
            JSONObject pay = new JSONObject().put("amount", payment.amount.toPlainString())
                    .put("currency_code", payment.currency).put("short_description", payment.description);
            return new JSONObject().put("client", new JSONObject().put("environment", environment))
                    .put("response", response).put("payment", pay);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(environment);
        dest.writeString(id);
        payment.writeToParcel(dest, flags);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        public PaymentConfirmation createFromParcel(Parcel in) {
            return new PaymentConfirmation(in.readString(), in.readString(), PayPalPayment.CREATOR.createFromParcel(in));
        }

        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
