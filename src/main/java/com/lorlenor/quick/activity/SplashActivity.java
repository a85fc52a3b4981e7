/*
 * Start-up screen that decides where the app goes. It records the screen size, then, without a
 * network, either lets a saved signed-in user straight in using the expiry flag saved with that
 * user, or shows the no-network message and stops. With a network it starts RegistrationGCM, saves
 * the subscription setting from the server, then sends a signed-out user to SubscribeActivity and
 * a signed-in one through checkDeviceAndGo, which checks the device before go() picks the screen.
 */
package com.lorlenor.quick.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorlenor.quick.BaseActivity;
import com.lorlenor.quick.R;
import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.gcm.RegistrationGCM;
import com.lorlenor.quick.modelmanager.ErrorNetworkHandler;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ModelManagerListener;
import com.lorlenor.quick.modelmanager.ParserUtility;
import com.lorlenor.quick.object.User;
import com.lorlenor.quick.util.MySharedPreferences;
import com.lorlenor.quick.util.NetworkUtil;

import org.json.JSONException;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Display size in pixels at start-up, in the current orientation, kept in GlobalValue for
        // other screens to read.
        GlobalValue.screenWidth = metrics.widthPixels;
        GlobalValue.screenHeight = metrics.heightPixels;

        final User stored = MySharedPreferences.getInstance(this).getUserLogin();
        // Counts as signed in only with a non-null, non-empty id; a saved user with an empty id is
        // treated as signed out.
        final boolean signedIn = stored != null && stored.getId() != null && !stored.getId().isEmpty();
        if (!NetworkUtil.checkNetworkAvailable(this)) {
            if (signedIn) {
                // Offline, only the exact string "1" means expired; null or any other value lets
                // the user in as not expired.
                GlobalValue.isExpired = "1".equals(stored.getIsExpired());
                go(this);
                return;
            }
            // A signed-out user without a network stays here with the spinner hidden and the
            // message shown; nothing retries.
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            TextView lblMessage = (TextView) findViewById(R.id.lblMessage);
            lblMessage.setText(R.string.no_network);
            lblMessage.setVisibility(View.VISIBLE);
            return;
        }
        new RegistrationGCM(this).registration();
        // go() reads this saved subscription setting later, so it is stored before either branch
        // below runs.
        ModelManager.getSettingSubscription(this, false, new ModelManagerListener() {
            @Override
            public void onError(VolleyError error) {
                ErrorNetworkHandler.processError(SplashActivity.this, error);
            }

            @Override
            public void onSuccess(Object object) throws JSONException {
                MySharedPreferences.getInstance(SplashActivity.this)
                        .setOnSubscription(ParserUtility.parseSettingSubscription(object.toString()));
                // stored may be null on this branch, so only the signed-in branch reads its email;
                // finish keeps the splash out of the back stack.
                if (!signedIn) {
                    startActivity(SubscribeActivity.class);
                    finish();
                } else {
                    checkDeviceAndGo(SplashActivity.this, stored.getEmail());
                }
            }
        });
    }

    /** Shared with LoginActivity: asks the server whether the user has expired, then goes on as go() says. */
    public static void checkDeviceAndGo(final BaseActivity activity, String email) {
        ModelManager.checkDevice(activity, email, true, new ModelManagerListener() {
            @Override
            public void onError(VolleyError error) {
                // On an error no screen opens and the calling activity is not finished.
                ErrorNetworkHandler.processError(activity, error);
            }

            @Override
            public void onSuccess(Object object) throws JSONException {
                // The return value is not used; go() reads GlobalValue.isExpired right after, so
                // whatever parseCheckDevice leaves there decides the screen.
                ParserUtility.parseCheckDevice(object.toString());
                go(activity);
            }
        });
    }

    /** In subscription mode an expired user goes to the subscription screen, everyone else to the main screen. */
    private static void go(BaseActivity activity) {
        // Both conditions are needed: with subscription mode off, even an expired user reaches the
        // main screen.
        if (MySharedPreferences.getInstance(activity).getIsOnSubscription() && GlobalValue.isExpired) {
            GlobalValue.goToSubscriptionWhenExpired(activity);
        } else {
            activity.startActivity(MainSherkLockActivity.class);
        }
        // Runs on both paths, so the splash or login screen is not left beneath the next one.
        activity.finish();
    }
}
