package com.lorlenor.quick.modelmanager;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lorlenor.quick.R;

public class ErrorNetworkHandler {
    public static void processError(Context context, VolleyError error) {
        Log.e("ErrorNetworkHandler", String.valueOf(error));
        if (context == null) return;
        int message = R.string.have_some_error;
        if (error instanceof TimeoutError) {
            message = R.string.error_timeout;
        } else if (error instanceof NetworkError) {
            message = R.string.no_network;
        } else if (error instanceof ServerError || error instanceof ParseError) {
            message = R.string.error_server;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
