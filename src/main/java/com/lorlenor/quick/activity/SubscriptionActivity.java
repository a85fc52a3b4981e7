/*
 * Account status screen for a logged-in user. initUI binds the views and button listeners, then
 * calls initData. initData starts a checkDevice request for the stored email, whose reply fills
 * urlUnsubscribe for UnsubscribeActivity. Without waiting for that reply, it sets the status text
 * and button visibility from GlobalValue.deviceStatus and GlobalValue.isExpired. Back asks whether
 * to quit the whole app.
 */
package com.lorlenor.quick.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorlenor.quick.BaseActivity;
import com.lorlenor.quick.R;
import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.modelmanager.ErrorNetworkHandler;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ModelManagerListener;
import com.lorlenor.quick.modelmanager.ParserUtility;
import com.lorlenor.quick.util.MySharedPreferences;

import org.json.JSONException;

public class SubscriptionActivity extends BaseActivity{

    private TextView btnUnsubscribe, btnSubscribe, btnContact;
    private TextView tvStatusDevice, tvEmail;

    /**
     * Empty until checkDevice replies with a positive status. The Unsubscribe button reads it at
     * click time, so a tap before the reply passes an empty string.
     */
    private String urlUnsubscribe = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subscription);

        initUI();

    }

    private void initUI() {

        tvStatusDevice = (TextView)findViewById(R.id.tvStatusDevice);
        tvEmail = (TextView)findViewById(R.id.tvDeviceID);
        btnUnsubscribe = (TextView)findViewById(R.id.btnUnsubscribe);
        btnSubscribe = (TextView)findViewById(R.id.btnSubscribe);
        btnContact = (TextView)findViewById(R.id.btnContact);



        btnUnsubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SubscriptionActivity.this, UnsubscribeActivity.class);
                Bundle b = new Bundle();
                // UnsubscribeActivity reads this bundle back under the same "DATA" and "URL" keys.
                b.putString("URL", urlUnsubscribe);
                i.putExtra("DATA", b);
                startActivity(i);
            }
        });

        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SubscriptionActivity.this, SubscribeWebviewActivity.class);
                startActivity(i);
            }
        });

        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The field starts empty and initUI is only called from onCreate, so a new instance always
        // runs initData.
        if (urlUnsubscribe.isEmpty()) initData();

    }

    private void initData() {

        // The reply arrives asynchronously; the status UI below is set immediately from the global
        // values, not from this response.
        ModelManager.checkDevice(this, MySharedPreferences.getInstance(this).getUserLogin().getEmail(), true, new ModelManagerListener() {
            @Override
            public void onError(VolleyError error) {
                ErrorNetworkHandler.processError(SubscriptionActivity.this, error);
            }

            @Override
            public void onSuccess(Object object) throws JSONException {
                // A negative status leaves urlUnsubscribe unchanged; request errors go to
                // ErrorNetworkHandler.
                if (ParserUtility.getStatus(object.toString())) {
                    urlUnsubscribe = ParserUtility.getUrlUnsubscribe(object.toString());
                }
            }
        });


        tvEmail.setText(MySharedPreferences.getInstance(this).getUserLogin().getEmail());
        // A deviceStatus of "0" means inactive: subscribe is hidden, contact is shown, and
        // unsubscribe appears only when not expired. Any other status hides contact and lets
        // expiry choose. For example, status "1" with isExpired true shows "expired" and only the
        // subscribe button.
        if (GlobalValue.deviceStatus.equals("0")) {
            tvStatusDevice.setText("Your account is inactive");
            btnSubscribe.setVisibility(View.GONE);
            btnContact.setVisibility(View.VISIBLE);
            if (!GlobalValue.isExpired) {
                btnUnsubscribe.setVisibility(View.VISIBLE);
            } else {
                btnUnsubscribe.setVisibility(View.GONE);
            }
        } else {
            btnContact.setVisibility(View.GONE);
            if (GlobalValue.isExpired) {
                tvStatusDevice.setText("Your account is expired");
                btnUnsubscribe.setVisibility(View.GONE);
                btnSubscribe.setVisibility(View.VISIBLE);

            } else {
                tvStatusDevice.setText("Your account is unexpired");
                btnUnsubscribe.setVisibility(View.VISIBLE);
                btnSubscribe.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public void onBackPressed() {
        // Back never closes this screen directly; it always asks first.
        showQuitDialog();
    }

    private void showQuitDialog() {

        new AlertDialog.Builder(SubscriptionActivity.this)
                .setTitle(R.string.title_check_quit_app)
                .setMessage(R.string.check_quit_app)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends the app's own process rather than just this screen; System.exit and
                        // finish follow it.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                        SubscriptionActivity.this.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();

    }


}
