/*
 * WebView page for unsubscribing. It loads the URL passed in the "DATA" bundle under "URL", as
 * SubscriptionActivity sends it. Both the on-screen back button and system back open a
 * confirmation dialog. Ok sends a checkDevice request for the stored email, and the screen closes
 * only when that request succeeds; on error the trace is printed and the page stays open.
 */
package com.lorlenor.quick.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorlenor.quick.BaseActivity;
import com.lorlenor.quick.R;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ModelManagerListener;
import com.lorlenor.quick.util.MySharedPreferences;

import io.vov.vitamio.utils.Log;

import org.json.JSONException;

public class UnsubscribeActivity extends BaseActivity{

    private WebView wvSubscription;
    private ImageView btnBack;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        // Callers must supply the "DATA" bundle with a "URL" string before this screen starts.
        Bundle data = i.getBundleExtra("DATA");
        String url = data.getString("URL");

        // Reuses the subscription WebView layout, so the title is overwritten with "Unsubscribe".
        setContentView(R.layout.activity_subscribe_webview);
        wvSubscription = (WebView)findViewById(R.id.wvSubscription);
        btnBack = (ImageView)findViewById(R.id.btnBack);
        tvTitle = (TextView)findViewById(R.id.lblTitle);

        tvTitle.setText("Unsubscribe");

        wvSubscription.getSettings().setJavaScriptEnabled(true);
        wvSubscription.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        wvSubscription.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        wvSubscription.setWebViewClient(new WebViewClient());
        wvSubscription.setWebChromeClient(new WebChromeClient());
        Log.e("URL: ", url);
        wvSubscription.loadUrl(url);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmExist();
            }
        });

    }

    @Override
    public void onBackPressed() {
        showConfirmExist();
    }

    private void showConfirmExist() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancel only dismisses, leaving the page open; Ok dismisses and starts the device check.
        dialog.setContentView(R.layout.dialog_cancel_ubsubscribe);

        TextView btnOk = (TextView)dialog.findViewById(R.id.btnOk);
        TextView btnCancel = (TextView)dialog.findViewById(R.id.btnCancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The response content is ignored: any successful reply finishes this screen and
                // returns to the previous one.
                ModelManager.checkDevice(UnsubscribeActivity.this, MySharedPreferences.getInstance(UnsubscribeActivity.this).getUserLogin().getEmail(), true, new ModelManagerListener() {
                    @Override
                    public void onError(VolleyError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onSuccess(Object object) throws JSONException {
                        finish();
                    }
                });
            }
        });

        dialog.show();
    }
}
