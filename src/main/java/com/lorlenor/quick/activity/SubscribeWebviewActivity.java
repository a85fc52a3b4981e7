/*
 * Shows the subscription web page in a WebView. The URL is the configured subscription address
 * plus the logged-in user's email. The WebViewClient watches each navigation, and when
 * GlobalValue.checkUrlSubscriptionSuccess matches a URL, it clears the global isExpired flag and
 * keeps the text after "code=". onBackPressed then reads that flag and code. Without a stored
 * login it opens RegisterActivity with the code; in every other case it asks for confirmation
 * before returning to SubscribeActivity.
 */
package com.lorlenor.quick.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenor.quick.BaseActivity;
import com.lorlenor.quick.R;
import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.config.WebServicesConfig;
import com.lorlenor.quick.util.MySharedPreferences;

public class SubscribeWebviewActivity extends BaseActivity{

    private WebView wvSubscription;
    private ImageView btnBack;
    /**
     * Text after "code=" from the last matching URL; stays empty if no success URL was seen or it
     * had no "code=".
     */
    String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subscribe_webview);
        wvSubscription = (WebView)findViewById(R.id.wvSubscription);
        btnBack = (ImageView)findViewById(R.id.btnBack);

        wvSubscription.getSettings().setJavaScriptEnabled(true);
        wvSubscription.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        wvSubscription.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        wvSubscription.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.e("Kiem_url", url);

                // Only URLs that match change any state; returning false lets the WebView load
                // every URL itself.
                if(GlobalValue.checkUrlSubscriptionSuccess(url)){
                    // GlobalValue.isExpired is static and shared, so SubscriptionActivity and
                    // onBackPressed both see this change.
                    GlobalValue.isExpired = false;
                    int pos =  url.indexOf("code=");
                    // pos + 5 skips the five characters of "code=" and keeps everything after. For
                    // example, "...?code=AB12&x=1" gives "AB12&x=1".
                    if(pos != -1) code = url.substring(pos + 5);
                    Log.e("Kiem",code);
                }

                return false;
            }
        });
        wvSubscription.setWebChromeClient(new WebChromeClient());

        // Stays empty when no login is stored, so the URL ends in "?email=".
        String email = "";
        if (MySharedPreferences.getInstance(this).getUserLogin() != null){
            email = MySharedPreferences.getInstance(this).getUserLogin().getEmail();
        }

        // Uri.encode escapes reserved characters in the email, for example "@" becomes "%40".
        String url = WebServicesConfig.subscription(this) +"?email="+Uri.encode(email);

        Log.e("URL_Subcribe", url);

        wvSubscription.loadUrl(url);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {

        // super is never called, so back never closes this screen directly. Because isExpired is
        // global, a false value set elsewhere also takes this branch.
        if(!GlobalValue.isExpired){
            if (MySharedPreferences.getInstance(this).getUserLogin() == null){
                Intent intent = new Intent(SubscribeWebviewActivity.this, RegisterActivity.class);
                intent.putExtra("CODE", code);
                Log.e("Kiem", code);
                startActivity(intent);
            }else{
                showConfirmExist();
            }

        }else{
            showConfirmExist();
        }
    }

    /**
     * Ok dismisses the dialog, opens SubscribeActivity and finishes this screen; Cancel only
     * dismisses, leaving the page open.
     */
    private void showConfirmExist() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cancel_subscription);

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
                startActivity(SubscribeActivity.class);
                finish();
            }
        });

        dialog.show();
    }
}
