/*
 * Lets the logged-in user edit their full name, password, phone and avatar, and shows their
 * account and subscription status. onCreateView binds the views, fills them from the user stored
 * in MySharedPreferences, wires the clicks and registers the fragment with its
 * MainSherkLockActivity as the SelectImageInterface. Tapping the avatar starts an image picker;
 * selectImage receives a Uri through that interface and keeps the decoded bitmap in avartar for
 * the next update. The update button validates the form, sends it through
 * ModelManager.updateProfile, and on success merges the returned fields into the stored user and
 * asks the activity to refresh its user info. The host must be a MainSherkLockActivity, because
 * both onCreateView and the update callback cast getActivity() to it.
 */
package com.lorlenor.quick.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.lorlenor.quick.R;
import com.lorlenor.quick.activity.MainSherkLockActivity;
import com.lorlenor.quick.activity.SubscribeWebviewActivity;
import com.lorlenor.quick.activity.UnsubscribeActivity;
import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.modelmanager.ErrorNetworkHandler;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ModelManagerListener;
import com.lorlenor.quick.modelmanager.ParserUtility;
import com.lorlenor.quick.object.User;
import com.lorlenor.quick.util.ImageUtil;
import com.lorlenor.quick.util.MySharedPreferences;
import com.lorlenor.quick.util.NetworkUtil;
import com.lorlenor.quick.util.StringUtility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

import org.json.JSONException;

public class EditProfileFragment extends Fragment implements MainSherkLockActivity.SelectImageInterface {
    /**
     * Request code passed to startActivityForResult when the avatar is tapped.
     */
    public static final int SELECT_PHOTO = 154;
    private View v;
    private CircleImageView imgAvatar;
    /**
     * Stays null until an image is chosen and is passed unchanged to updateProfile, so an update
     * without a new picture sends null.
     */
    private Bitmap avartar;
    private EditText etFullName;
    private EditText etPassword;
    private EditText etPhone;
    private LinearLayout btnUpdate;
    /**
     * Set only in setData, and only when a login is stored; update reads its id.
     */
    private User user;
    private LinearLayout btnSubscribe;
    private LinearLayout btnUnSubscribe;
    private TextView tvEmail;
    private TextView tvStatus;

    public static EditProfileFragment newInstance() {
        Bundle args = new Bundle();
        EditProfileFragment fragment = new EditProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_update_frofile, container, false);
        findViews(v);
        // setData runs before initControl, and setData first calls setDataStatus, which starts the
        // device check and sets the button visibility.
        setData();
        initControl();
        ((MainSherkLockActivity) getActivity()).setSelectImageInterface(this);
        return v;
    }

    private void findViews(View v) {
        imgAvatar = (CircleImageView) v.findViewById(R.id.imgAvatar);
        etFullName = (EditText) v.findViewById(R.id.etFullName);
        etPassword = (EditText) v.findViewById(R.id.etPassword);
        etPhone = (EditText) v.findViewById(R.id.etPhone);
        btnUpdate = (LinearLayout) v.findViewById(R.id.btnRegister);
        btnSubscribe = (LinearLayout) v.findViewById(R.id.btnSubscribe);
        btnUnSubscribe = (LinearLayout) v.findViewById(R.id.btnUnSubscribe);
        tvEmail = (TextView) v.findViewById(R.id.tvEmail);
        tvStatus = (TextView) v.findViewById(R.id.tvStatus);
    }

    private void setData() {
        setDataStatus();
        // When no user is stored, the edit fields keep the layout's defaults.
        if (MySharedPreferences.getInstance(getContext()).getUserLogin() != null) {
            user = MySharedPreferences.getInstance(getContext()).getUserLogin();
            Glide.with(getContext()).load(user.getUrlImage()).into(imgAvatar);
            tvEmail.setText(user.getEmail());
            etPhone.setText(user.getPhone());
            etFullName.setText(user.getFullName());
        }
    }

    private void initControl() {
        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, SELECT_PHOTO);
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkSubmit()) {
                    update();
                }
            }
        });

        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), SubscribeWebviewActivity.class);
                startActivity(i);
            }
        });

        btnUnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), UnsubscribeActivity.class);
                Bundle b = new Bundle();
                // The URL travels inside a nested Bundle stored under "DATA", with the key "URL".
                // Its value is whatever GlobalValue.urlUnSubscribe holds at click time;
                // setDataStatus fills it only when a check succeeds.
                b.putString("URL", GlobalValue.urlUnSubscribe);
                i.putExtra("DATA", b);
                startActivity(i);
            }
        });
    }

    private void update() {
        // Without a network, only the no_network toast is shown and no request is made.
        if (NetworkUtil.checkNetworkAvailable(getContext())) {
            ModelManager.updateProfile(getContext(), user.getId(), etPassword.getText().toString(),
                    etFullName.getText().toString(), etPhone.getText().toString(), avartar, true, new ModelManagerListener() {
                        @Override
                        public void onError(VolleyError error) {
                            showToast(getString(R.string.have_some_error));
                            Log.e("UPDATE", String.valueOf(error.getMessage()));
                            error.printStackTrace();
                        }

                        @Override
                        public void onSuccess(Object object) throws JSONException {
                            Log.e("UPDATE", object.toString());
                            if (ParserUtility.getStatus(object.toString())) {
                                // The returned fields are copied onto the stored user rather than
                                // replacing it, so fields not copied here, such as the id, keep
                                // their stored values.
                                User user = ParserUtility.parseUser(object.toString());
                                User oldUser = MySharedPreferences.getInstance(getContext()).getUserLogin();
                                oldUser.setIsExpired(user.getIsExpired());
                                oldUser.setPhone(user.getPhone());
                                oldUser.setUrlImage(user.getUrlImage());
                                oldUser.setFullName(user.getFullName());
                                oldUser.setEmail(user.getEmail());
                                // The password comes from the form field, not from the response.
                                oldUser.setPassword(etPassword.getText().toString());
                                MySharedPreferences.getInstance(getContext()).setUserLogin(oldUser);
                                ((MainSherkLockActivity) getActivity()).reSetInforUser();
                                showToast("Update successfully");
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
     * Checks run in this order and only the first failure is shown, e.g. an empty name hides a
     * wrong-format email. The email is read from the read-only tvEmail label.
     */
    private boolean checkSubmit() {
        boolean isValid = false;
        if (StringUtility.isEmpty(etFullName)) {
            showToast(getResources().getString(R.string.input_your_full_name));
        } else if (!StringUtility.isEmailValid(tvEmail.getText().toString())) {
            showToast(getResources().getString(R.string.message_email_wrong_format));
        } else if (StringUtility.isEmpty(etPassword)) {
            showToast(getResources().getString(R.string.message_password_empty));
        } else if (StringUtility.isEmpty(etPhone)) {
            showToast(getResources().getString(R.string.message_phone_empty));
        } else {
            isValid = true;
        }
        return isValid;
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void selectImage(Uri uri) {
        // On IOException the previous bitmap and avatar image stay as they were.
        try {
            avartar = ImageUtil.getCorrectlyOrientedImage(getContext(), uri);
            imgAvatar.setImageBitmap(avartar);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setDataStatus() {
        // Starts an asynchronous device check whose success updates GlobalValue.urlUnSubscribe.
        // The visibility logic below runs at once and reads deviceStatus and isExpired as they are
        // now, not from this response.
        ModelManager.checkDevice(getContext(), MySharedPreferences.getInstance(getContext()).getUserLogin().getEmail(), true, new ModelManagerListener() {
            @Override
            public void onError(VolleyError error) {
                ErrorNetworkHandler.processError(getContext(), error);
            }

            @Override
            public void onSuccess(Object object) throws JSONException {
                if (ParserUtility.getStatus(object.toString())) {
                    GlobalValue.urlUnSubscribe = ParserUtility.getUrlUnsubscribe(object.toString());
                }
            }
        });

        tvEmail.setText(MySharedPreferences.getInstance(getContext()).getUserLogin().getEmail());
        // Device status "0" shows "inactive". Then, when the user is on a subscription, the
        // Subscribe button is hidden and Unsubscribe is shown only if not expired. Without a
        // subscription, both buttons are hidden.
        if (GlobalValue.deviceStatus.equals("0")) {
            tvStatus.setText("Your account is inactive");
            if (MySharedPreferences.getInstance(getContext()).getIsOnSubscription() == true) {
                btnSubscribe.setVisibility(View.GONE);
                if (!GlobalValue.isExpired) {
                    btnUnSubscribe.setVisibility(View.VISIBLE);
                } else {
                    btnSubscribe.setVisibility(View.GONE);
                }
            } else {
                btnUnSubscribe.setVisibility(View.GONE);
                btnSubscribe.setVisibility(View.GONE);
            }
        } else {
            tvStatus.setText("Your account is active");
            // Both buttons start hidden here. A subscribed user then sees exactly one: e.g. status
            // "1", subscribed and expired gives "Your account is expired" with only Subscribe
            // visible.
            btnUnSubscribe.setVisibility(View.GONE);
            btnSubscribe.setVisibility(View.GONE);
            if (MySharedPreferences.getInstance(getContext()).getIsOnSubscription() == true) {
                if (GlobalValue.isExpired) {
                    tvStatus.setText("Your account is expired");
                    btnUnSubscribe.setVisibility(View.GONE);
                    btnSubscribe.setVisibility(View.VISIBLE);
                } else {
                    tvStatus.setText("Your account is Active");
                    btnUnSubscribe.setVisibility(View.VISIBLE);
                    btnSubscribe.setVisibility(View.GONE);
                }
            }
        }
    }
}
