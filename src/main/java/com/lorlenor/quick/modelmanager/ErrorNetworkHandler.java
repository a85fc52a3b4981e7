/*
 * Logs a Volley error and, when a Context is given, shows a short generic error toast; with a null
 * context it only logs.
 */
package com.lorlenor.quick.modelmanager;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorlenor.quick.R;

public class ErrorNetworkHandler {
    public static void processError(Context context, VolleyError error) {
        Log.e("ErrorNetworkHandler", String.valueOf(error));
        if (context == null) return;
        Toast.makeText(context, R.string.have_some_error, Toast.LENGTH_SHORT).show();
    }
}
