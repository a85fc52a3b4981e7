/*
 * Entry screen that offers login, registration without a subscription, or subscribing through the
 * web page. The stored subscription flag from MySharedPreferences decides which of the register
 * and subscribe buttons is hidden and which login description is shown. Each button opens its
 * activity, and no finish() is called here.
 */
package com.lorlenor.quick.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenor.quick.BaseActivity;
import com.lorlenor.quick.R;
import com.lorlenor.quick.util.MySharedPreferences;

public class SubscribeActivity extends BaseActivity {

    private LinearLayout btnSubscribe, btnLogin, btnRegister;

    private TextView tvDesBtnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subscribe);
        tvDesBtnLogin = (TextView)findViewById(R.id.desBtnLogin);
        btnSubscribe = (LinearLayout) findViewById(R.id.btnSubscribe);
        btnLogin = (LinearLayout) findViewById(R.id.btnLogin);
        btnRegister = (LinearLayout) findViewById(R.id.btnRegister);

        // When the flag is true, register is hidden and the subscribe button stays visible. When
        // it is false, subscribe is hidden instead. Login stays visible in both cases.
        boolean isOnSubscribe = MySharedPreferences.getInstance(this).getIsOnSubscription();

        if(isOnSubscribe){
            btnRegister.setVisibility(View.GONE);
            tvDesBtnLogin.setText(getString(R.string.btn_login_description));
        }else {
            btnSubscribe.setVisibility(View.GONE);
            tvDesBtnLogin.setText(getString(R.string.btn_login_description_subscription_on));
        }


        /**
         * Go Login Activity
         */
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(LoginActivity.class);
            }
        });

        /**
         * Register not Subscription
         */
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(RegisterNotSubscriptionActivity.class);
            }
        });


        /**
         * Go Subscribe Activity
         */
        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SubscribeWebviewActivity.class);
            }
        });

    }

}
