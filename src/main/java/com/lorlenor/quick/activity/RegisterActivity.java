/*
 * Registration screen: the user picks an avatar from the gallery and fills in name, email,
 * password twice and phone, and a local check must pass before anything is sent.
 * ModelManager.register then sends the fields with the avatar bitmap and the "CODE" extra from the
 * launching intent. A true status in the reply opens SubscribeActivity and closes this screen.
 * Both the system back key and the top back button ask for confirmation before leaving.
 */
package com.lorlenor.quick.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class RegisterActivity extends BaseActivity {

    /**
     * Request code tying the gallery picker started from the avatar tap to its branch in
     * onActivityResult.
     */
    private static final int SELECT_PHOTO = 100;

    private CircleImageView imgAvatar;
    private EditText etFullName, etEmail, etPassword, etRePassword, etPhone;
    private LinearLayout btnRegister;
    private ImageView btnTopBack;
    /**
     * Picked avatar bitmap; stays null until a pick succeeds, and checkSubmit refuses to submit
     * while it is null.
     */
    private Bitmap avartar;
    /**
     * Sent unchanged with the registration; getStringExtra gives null if the launching intent has
     * no "CODE" extra.
     */
    private String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        code = getIntent().getStringExtra("CODE");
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
        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK with an image MIME filter lets a gallery app return the chosen
                // image's Uri.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, SELECT_PHOTO);
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkSubmit()) register();
            }
        });

        btnTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the top button shows the same exit confirmation as
                // the system back key.
                onBackPressed();
            }
        });
    }

    /**
     * Nothing is sent offline; a toast says so instead. A delivered reply is judged by
     * ParserUtility.getStatus, so a reply with a false status shows the same generic error toast
     * as a transport failure.
     */
    private void register() {
        if (NetworkUtil.checkNetworkAvailable(this)) {
            ModelManager.register(this, etEmail.getText().toString(),
                    etPassword.getText().toString(), etFullName.getText().toString(),
                    etPhone.getText().toString(), code, avartar, true, new ModelManagerListener() {
                        @Override
                        public void onError(VolleyError error) {
                            showToast(getString(R.string.have_some_error));
                            error.printStackTrace();
                        }

                        @Override
                        public void onSuccess(Object object) throws JSONException {
                            Log.e("REGISTER", object.toString());
                            if (ParserUtility.getStatus(object.toString())) {
                                showToast("Register successfully");
                                startActivity(SubscribeActivity.class);
                                finish();
                            } else {
                                showToast(getString(R.string.have_some_error));
                            }
                        }
                    });
        } else {
            showToast(getResources().getString(R.string.no_network));
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with its own toast: avatar, full
     * name, email empty then format, password, phone, confirmation empty, then match. For example,
     * password "abc12" with confirmation "abc13" passes every earlier check and fails only the
     * final comparison, which is exact and case-sensitive as String.equals is.
     */
    private boolean checkSubmit() {
        if (avartar == null) {
            showToast(getResources().getString(R.string.message_please_choise_image));
            return false;
        }
        if (StringUtility.isEmpty(etFullName)) {
            showToast(getResources().getString(R.string.input_your_full_name));
            return false;
        }

        if (StringUtility.isEmpty(etEmail)) {
            showToast(getResources().getString(R.string.message_email_empty));
            return false;
        } else if (!StringUtility.isEmailValid(etEmail.getText().toString())) {
            showToast(getResources().getString(R.string.message_email_wrong_format));
            return false;
        }

        if (StringUtility.isEmpty(etPassword)) {
            showToast(getResources().getString(R.string.message_password_empty));
            return false;
        }

        if (StringUtility.isEmpty(etPhone)) {
            showToast(getResources().getString(R.string.message_phone_empty));
            return false;
        }

        if (StringUtility.isEmpty(etRePassword)) {
            showToast(getResources().getString(R.string.message_re_password_empty));
            return false;
        } else if (!etPassword.getText().toString().equals(etRePassword.getText().toString())) {
            showToast(getResources().getString(R.string.message_re_password_not_match));
            return false;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Leaving is always confirmed, so the back key never closes the screen directly.
        showConfirmExist();
    }

    private void showConfirmExist() {
        // Custom dialog from its own layout with the window title hidden; OK closes both the
        // dialog and this activity, cancel only the dialog.
        final Dialog dialog = new Dialog(RegisterActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_exit_register);

        TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
        TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);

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
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Only the photo request is handled, and only on RESULT_OK; a cancelled pick keeps any
        // earlier avatar.
        switch (requestCode) {
            case SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    try {
                        final Uri selectedImage = imageReturnedIntent.getData();
                        // The helper turns the Uri into the bitmap that is shown now and uploaded
                        // on register; on IOException the earlier avatar, if any, stays in place.
                        avartar = ImageUtil.getCorrectlyOrientedImage(this, selectedImage);
                        imgAvatar.setImageBitmap(avartar);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
        }
    }
}
