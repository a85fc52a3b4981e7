/*
 * Signs a user in with email and password. The login button runs checkSubmit, and only when every
 * check passes does login send the request. On a success status the parsed User, with the typed
 * password attached, is saved as the login and SplashActivity.checkDeviceAndGo picks the next
 * screen; otherwise the server's message is shown as a toast.
 */
package com.lorlenor.quick.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.lorlenor.quick.BaseActivity;
import com.lorlenor.quick.R;
import com.lorlenor.quick.modelmanager.ErrorNetworkHandler;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ModelManagerListener;
import com.lorlenor.quick.modelmanager.ParserUtility;
import com.lorlenor.quick.object.User;
import com.lorlenor.quick.util.MySharedPreferences;
import com.lorlenor.quick.util.NetworkUtil;
import com.lorlenor.quick.util.StringUtility;

import org.json.JSONException;

public class LoginActivity extends BaseActivity {

    private EditText etEmail, etPassword;
    private LinearLayout btnLogin;
    private ImageView btnTopBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnLogin = (LinearLayout) findViewById(R.id.btnLogin);
        btnTopBack = (ImageView) findViewById(R.id.btnTopBack);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkSubmit()) login();
            }
        });

        btnTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Stops at the first failure and toasts its message: empty email, then badly formed email,
     * then empty password. The password is only required to be non-empty.
     */
    private boolean checkSubmit() {
        if (StringUtility.isEmpty(etEmail)) {
            showToast(getString(R.string.message_email_empty));
            return false;
        } else if (!StringUtility.isEmailValid(etEmail.getText().toString())) {
            showToast(getString(R.string.message_email_wrong_format));
            return false;
        } else if (StringUtility.isEmpty(etPassword)) {
            showToast(getString(R.string.message_password_empty));
            return false;
        }
        return true;
    }

    private void login() {
        if (!NetworkUtil.checkNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        // Read before the request so the same text is saved with the user, even if the field
        // changes while the reply is pending.
        final String password = etPassword.getText().toString();
        ModelManager.login(this, etEmail.getText().toString(), password, true, new ModelManagerListener() {
            @Override
            public void onError(VolleyError error) {
                ErrorNetworkHandler.processError(LoginActivity.this, error);
            }

            @Override
            public void onSuccess(Object object) throws JSONException {
                String json = object.toString();
                // A reply delivered to onSuccess may still be a refusal; its status decides which
                // branch runs, and a refusal shows the server's own message.
                if (ParserUtility.getStatus(json)) {
                    User user = ParserUtility.parseUser(json);
                    // The password typed here is added before saving, so the stored login holds it
                    // alongside the fields parsed from the reply.
                    user.setPassword(password);
                    MySharedPreferences.getInstance(LoginActivity.this).setUserLogin(user);
                    // Same path as a start-up with a saved login: check the device by email, then
                    // go() opens the subscription or main screen and finishes this activity.
                    SplashActivity.checkDeviceAndGo(LoginActivity.this, user.getEmail());
                } else {
                    showToast(ParserUtility.getMessage(json));
                }
            }
        });
    }
}
