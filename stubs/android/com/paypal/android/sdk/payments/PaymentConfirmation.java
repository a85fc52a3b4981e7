// Stand-in for the PayPal SDK's PaymentConfirmation (billing is not rebuilt): the paid payment's id and amount.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {
    private final String id;
    private final String amount;

    PaymentConfirmation(String id, String amount) {
        this.id = id;
        this.amount = amount;
    }

    /**
     * Gives a flat object with id and amount; the SDK's confirmation JSON nests the payment id
     * inside a response object.
     */
    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("id", id).put("amount", amount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(amount);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        public PaymentConfirmation createFromParcel(Parcel in) {
            return new PaymentConfirmation(in.readString(), in.readString());
        }

        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
