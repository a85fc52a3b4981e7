/*
 * Lets the logged-in user change their password. onCreateView inflates the form, reads the stored
 * login user and wires the submit button. A tap runs checkSubmit, and only when it passes does
 * update send the user id with the old and new passwords through ModelManager.changePassword. When
 * the server reports success, the stored user record is rewritten with the new password.
 */
package com.lorlenor.quick.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorlenor.quick.R;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ModelManagerListener;
import com.lorlenor.quick.modelmanager.ParserUtility;
import com.lorlenor.quick.object.User;
import com.lorlenor.quick.util.MySharedPreferences;
import com.lorlenor.quick.util.NetworkUtil;
import com.lorlenor.quick.util.StringUtility;

import org.json.JSONException;

public class ChangePasswordFragment extends Fragment {
    private EditText etOldPassword, etNewPassword, etReNewPassword;
    private LinearLayout btnChangePass;
    private View v;
    /**
     * Read once when the view is built, and its id is sent with every change request from this
     * view.
     */
    User user;

    public static ChangePasswordFragment newInstance() {
        Bundle args = new Bundle();
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_change_password, container,
                false);
        findViews(v);
        user = MySharedPreferences.getInstance(getContext()).getUserLogin();
        initControl();
        return v;
    }

    private void findViews(View v) {
        etOldPassword = (EditText) v.findViewById(R.id.etPassword);
        etNewPassword = (EditText) v.findViewById(R.id.etNewPassword);
        etReNewPassword = (EditText) v.findViewById(R.id.etReNewPassword);
        btnChangePass = (LinearLayout) v.findViewById(R.id.btnChangePassword);
    }

    private void initControl() {
        btnChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first, so no request is made while any field is empty or the two
                // new passwords differ.
                if (checkSubmit()) {
                    update();
                }
            }
        });
    }

    private void update() {
        if (NetworkUtil.checkNetworkAvailable(getContext())) {
            ModelManager.changePassword(getContext(),user.getId(), etOldPassword.getText().toString(), etNewPassword.getText().toString(), true,
                    new ModelManagerListener() {
                        @Override
                        public void onError(VolleyError error) {
                            // String.valueOf turns a null error message into the text "null", so
                            // the log call still gets a string.
                            showToast(getString(R.string.have_some_error));
                            Log.e("UPDATE", String.valueOf(error.getMessage()));
                            error.printStackTrace();
                        }

                        @Override
                        public void onSuccess(Object object) throws JSONException {
                            Log.e("UPDATE", object.toString());
                            // Success is judged only by the status that ParserUtility reads from
                            // the response, while an HTTP-level failure goes to onError instead.
                            if (ParserUtility.getStatus(object.toString())) {    //success
                                showToast("Update successfully");
                                // Reads the user again from preferences instead of using the
                                // field, changes only the password, and writes the whole record
                                // back, so the saved login matches the new password.
                                User user = MySharedPreferences.getInstance(getContext()).getUserLogin();
                                user.setPassword(etNewPassword.getText().toString());
                                MySharedPreferences.getInstance(getContext()).setUserLogin(user);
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
     * Checks the fields in order (current, new, repeat, then match) and shows only the first
     * problem found. For example, filled fields with new "abc" and repeat "abd" get the mismatch
     * toast and return false.
     */
    private boolean checkSubmit() {
        boolean isValid = false;

        if (StringUtility.isEmpty(etOldPassword)) {
            showToast(getResources().getString(R.string.input_your_current_password));
        } else {
            if (StringUtility.isEmpty(etNewPassword)) {
                showToast(getResources().getString(R.string.input_your_new_password));
            } else {
                if (StringUtility.isEmpty(etReNewPassword)) {
                    showToast(getResources().getString(R.string.input_your_re_new_password));
                } else {
                    if (!etNewPassword.getText().toString().equals(etReNewPassword.getText().toString())) {
                        showToast(getResources().getString(R.string.message_re_new_pass_not_match));
                    } else {
                        isValid = true;
                    }
                }
            }
        }
        return isValid;
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
