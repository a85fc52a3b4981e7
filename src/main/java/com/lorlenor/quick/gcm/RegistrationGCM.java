/*
 * Obtains a GCM registration id for the device, keeps it in the "share_prefences"
 * SharedPreferences under regId, and reports it to the server through
 * ModelManager.sendTokenToServer. registration is the entry point: registerGCM first reads the
 * stored id and, if it is empty, starts an AsyncTask that calls gcm.register with the sender id
 * from resources. The background task writes the shared regId field, and its onPostExecute stores
 * and uploads a new id, so that work happens there rather than in registerGCM. The class also
 * checks and requests READ_PHONE_STATE on the activity it was built with.
 */
package com.lorlenor.quick.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lorlenor.quick.R;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ModelManagerListener;

import java.io.IOException;

import org.json.JSONException;

public class RegistrationGCM {

    GoogleCloudMessaging gcm;
    public static final String REG_ID = "regId";
    private static final String APP_VERSION = "appVersion";
    /**
     * Last known id; empty until registerGCM or the background task sets it, and registration uses
     * it to skip repeat work on this instance.
     */
    String regId;
    Activity mContext;

    public RegistrationGCM(Activity context) {
        mContext = context;
    }

    public void registration() {
        // Only the first call on an instance registers; later calls just show a toast.
        if (TextUtils.isEmpty(regId)) {
            regId = registerGCM();
            Log.d("GCM", "GCM RegId: " + regId);
        } else {
            Toast.makeText(mContext, "Already Registered with GCM Server!", Toast.LENGTH_LONG).show();
        }
    }

    private String registerGCM() {
        gcm = GoogleCloudMessaging.getInstance(mContext);
        // Gives "" rather than null when nothing is stored, which the isEmpty checks below depend
        // on.
        regId = getRegistrationId(mContext);//SharePre

        if (TextUtils.isEmpty(regId)) {
            // Returns at once; the new id arrives later in onPostExecute.
            registerInBackground();
            Log.d("GCM", "registerGCM - successfully registered with GCM server - regId: " + regId);
        }

        // An id that was already stored is sent to the server again on each registration pass.
        if(!regId.isEmpty()){
            storeRegIdToServer(regId);
        }
        return regId;
    }

    private String getRegistrationId(Context context) {
        // Same preference file and key that storeRegistrationId writes.
        SharedPreferences prefs = mContext.getSharedPreferences("share_prefences", Context.MODE_PRIVATE);
        String registrationId = prefs.getString(REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }

        return registrationId;
    }

    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(mContext);
                    }
                    // Blocking network call, hence the background thread; on IOException the field
                    // keeps its earlier value and that is what is returned.
                    regId = gcm.register(mContext.getResources().getString(R.string.key_google_gcm_id));
                    Log.d("GCM", "registerInBackground - regId: " + regId);
                } catch (IOException ex) {
                    String msg = "Error :" + ex.getMessage();
                    Log.d("GCM", "Register in background Error: " + msg);
                }
                return regId;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // An empty result means no id was obtained, so nothing is stored or sent.
                if (!s.equals("")) {
                    storeRegistrationId(mContext, s);
                }
            }
        }.execute(null, null, null);
    }

    private void storeRegistrationId(Context context, String regId) {
        SharedPreferences sharePre = mContext.getSharedPreferences("share_prefences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePre.edit();
        String oldRegId = sharePre.getString(REG_ID, "");
        if (!oldRegId.isEmpty() || !oldRegId.equals(regId)) {
            // clear wipes every key in this preference file, not just regId, before the new id is
            // written.
            editor.clear();
            editor.putString(REG_ID, regId);
            // commit writes synchronously, and the new id is then sent to the server.
            editor.commit();

            storeRegIdToServer(regId);
        }
    }

    private void storeRegIdToServer(String regId) {
        // Both the success and the error callback do nothing, so the upload result is not acted on
        // here.
        ModelManager.sendTokenToServer(mContext, regId, true, new ModelManagerListener() {
            @Override
            public void onSuccess(Object object) throws JSONException {

            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    public final BroadcastReceiver handleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String newMessage = intent.getExtras().getString("message");
        }
    };


    /**
     * Request code handed back to the activity's onRequestPermissionsResult so it can match this
     * request.
     */
    private static final int REQUEST_READ_PHONE_STATE = 1001;

    /**
     * Returns true only if READ_PHONE_STATE is already granted; otherwise it asks the user and
     * returns false at once, with the outcome delivered later to the activity.
     */
    public  boolean checkReadPhoneStatePermission(){
        boolean flag = false;
        if (ContextCompat.checkSelfPermission(mContext,
                android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(mContext,
                    android.Manifest.permission.READ_PHONE_STATE)) {

                // Both branches make the same permission request.
                ActivityCompat.requestPermissions(mContext,
                        new String[]{android.Manifest.permission.READ_PHONE_STATE},
                        REQUEST_READ_PHONE_STATE);

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(mContext,
                        new String[]{android.Manifest.permission.READ_PHONE_STATE},
                        REQUEST_READ_PHONE_STATE);

                // REQUEST_READ_PHONE_STATE is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }
        } else {
            flag = true;
            // Permission has already been granted
        }
        return flag;
    }
}
