/*
 * Registration screen for users without a subscription. The user picks an avatar from the gallery
 * and fills in a form, then checkSubmit validates it. If the checks pass, register sends the data
 * through ModelManager, but only when the network is available. The picked bitmap is the state
 * these steps share: onActivityResult stores it in avartar, checkSubmit refuses the form while it
 * is null, and register uploads it. A positive status in the response opens SubscribeActivity and
 * closes this screen.
 */
package com.lorlenor.quick.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.lorlenor.quick.BaseActivity;
import com.lorlenor.quick.R;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ModelManagerListener;
import com.lorlenor.quick.modelmanager.ParserUtility;
import com.lorlenor.quick.util.ImageUtil;
import com.lorlenor.quick.util.NetworkUtil;
import com.lorlenor.quick.util.StringUtility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

import org.json.JSONException;

public class RegisterNotSubscriptionActivity extends BaseActivity {

    /**
     * Request code for the gallery pick; onActivityResult matches it to know the returned intent
     * carries the chosen avatar.
     */
    private final static int SELECT_PHOTO = 100;

    private CircleImageView imgAvatar;
    private LinearLayout btnRegister;
    private EditText etFullName, etEmail, etPassword, etPhone, etRePassword;
    /**
     * Set only by onActivityResult after a successful pick, so it stays null until the user
     * chooses an image.
     */
    private Bitmap avartar;

    private ImageView btnTopBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        // findViews must run before initControl, because the listeners are attached to the views
        // it looks up.
        findViews();

        initControl();
    }

    private void findViews() {

        imgAvatar = (CircleImageView) findViewById(R.id.imgAvatar);
        etFullName = (EditText) findViewById(R.id.etFullName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etRePassword = (EditText) findViewById(R.id.etRePassword);
        etPhone = (EditText) findViewById(R.id.etPhone);
        btnRegister = (LinearLayout) findViewById(R.id.btnRegister);

        btnTopBack = (ImageView) findViewById(R.id.btnTopBack);
    }

    private void initControl() {

        /*
            Choise Image
         */
        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, SELECT_PHOTO);
            }
        });

        /*
            Register
         */
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkSubmit has already shown the reason when it returns false, so nothing more
                // is done here.
                if (checkSubmit())
                    register();

            }
        });

        /*
            Close Activity
         */
        btnTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void register() {
        // When offline no request is made; only the no_network message is shown.
        if (NetworkUtil.checkNetworkAvailable(this)) {
            // Sends email, password, full name, phone, an empty string, the avatar bitmap and
            // true, in that order, and handles the reply asynchronously in the listener.
            ModelManager.register(this, etEmail.getText().toString(),etPassword.getText().toString(), etFullName.getText().toString(),etPhone.getText().toString(), "", avartar, true, new ModelManagerListener() {
                @Override
                public void onError(VolleyError error) {
                    showToast(getString(R.string.have_some_error));
                    error.printStackTrace();
                }

                @Override
                public void onSuccess(Object object) throws JSONException {
                    Log.e("REGISTER", object.toString());
                    // A reply counts as success only when ParserUtility.getStatus on its text is
                    // true; otherwise the user sees the same generic error as a network failure.
                    // finish() removes this form so back does not return to it.
                    if(ParserUtility.getStatus(object.toString())){
                        showToast("Register successfully");
                        startActivity(SubscribeActivity.class);
                        finish();
                    }else{
                        showToast(getString(R.string.have_some_error));
                    }
                }
            });
        } else {
            showToast(getResources().getString(R.string.no_network));
        }
    }

    /**
     * Check Submitable
     */
    private boolean checkSubmit() {
        // Checks run top to bottom and stop at the first failure, so only one message appears. For
        // example, a missing avatar and an empty name show only the image message. The passwords
        // are compared last, with exact, case-sensitive String.equals.
        if (avartar == null) {
            showToast(getResources().getString(R.string.message_please_choise_image));
            return false;
        } else if (StringUtility.isEmpty(etFullName)) {
            showToast(getResources().getString(R.string.input_your_full_name));
            return false;
        } else if (StringUtility.isEmpty(etEmail)) {
            showToast(getResources().getString(R.string.message_email_empty));
            return false;
        } else if (!StringUtility.isEmailValid(etEmail.getText().toString())) {
            showToast(getResources().getString(R.string.message_email_wrong_format));
            return false;
        } else if (StringUtility.isEmpty(etPassword)) {
            showToast(getResources().getString(R.string.message_password_empty));
            return false;
        } else if (StringUtility.isEmpty(etPhone)) {
            showToast(getResources().getString(R.string.message_phone_empty));
            return false;
        } else if (StringUtility.isEmpty(etRePassword)) {
            showToast(getResources().getString(R.string.message_re_password_empty));
            return false;
        } else if (!etPassword.getText().toString().equals(etRePassword.getText().toString())) {
            showToast(getResources().getString(R.string.message_re_password_not_match));
            return false;
        }

        return true;
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Only SELECT_PHOTO results are handled; any other request code is ignored.
        switch (requestCode) {
            case SELECT_PHOTO:
                // A cancelled pick leaves any previously chosen avatar in place.
                if (resultCode == RESULT_OK) {
                    try {
                        final Uri selectedImage = imageReturnedIntent.getData();
                        // Loads the picked image as a bitmap through ImageUtil. On IOException the
                        // trace is printed, and both avartar and the shown image keep their
                        // previous values.
                        avartar = ImageUtil.getCorrectlyOrientedImage(this, selectedImage);
                        imgAvatar.setImageBitmap(avartar);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
        }

    }


}
