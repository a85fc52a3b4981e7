/*
 * Collects a name, email, subject and message and sends them as feedback through ModelManager. The
 * fragment is its own click listener, and the send button leads to sendFeedback. That method
 * checks the fields in order, shows a toast for the first problem, and otherwise appends a device
 * ID line to the message and sends it. A successful send shows a confirmation dialog and clears
 * the form. The form is also cleared whenever the fragment is hidden.
 */
package com.lorlenor.quick.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorlenor.quick.PacketUtility;
import com.lorlenor.quick.R;
import com.lorlenor.quick.modelmanager.ErrorNetworkHandler;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ModelManagerListener;
import com.lorlenor.quick.modelmanager.ParserUtility;
import com.lorlenor.quick.util.DialogUtility;
import com.lorlenor.quick.util.StringUtility;

@SuppressLint("NewApi")
public class FeedbackFragment extends Fragment implements View.OnClickListener {
    private EditText txtName;
    private EditText txtEmail;
    private EditText txtSubject;
    private EditText txtContent;
    private TextView btnSendFeedback;

    public static FeedbackFragment newInstance() {
        Bundle args = new Bundle();
        FeedbackFragment fragment = new FeedbackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        initUI(view);
        initControl();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Clearing on hide means a half-written form is not kept when the user comes back to this
        // screen.
        if (hidden) {
            clearForm();
        }
    }

    private void clearForm() {
        txtName.setText("");
        txtEmail.setText("");
        txtSubject.setText("");
        txtContent.setText("");
    }

    private void initUI(View view) {
        btnSendFeedback = (TextView) view.findViewById(R.id.btnSendFeedBack);
        txtName = (EditText) view.findViewById(R.id.txtName);
        txtEmail = (EditText) view.findViewById(R.id.txtEmail);
        txtSubject = (EditText) view.findViewById(R.id.txtSubject);
        txtContent = (EditText) view.findViewById(R.id.txtContent);
    }

    private void initControl() {
        btnSendFeedback.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Identity comparison works because btnSendFeedback is the only view this listener is
        // attached to.
        if (v == btnSendFeedback) {
            sendFeedback();
        }

    }

    private void sendFeedback() {
        String name = txtName.getText().toString();
        String email = txtEmail.getText().toString();
        String subject = txtSubject.getText().toString();
        String content = txtContent.getText().toString();
        // Order matters: an empty email shows the empty message, and only a non-empty email
        // reaches the format check.
        if (StringUtility.isEmpty(name)) {
            Toast.makeText(getActivity(), R.string.message_name_empty, Toast.LENGTH_LONG).show();
        } else if (StringUtility.isEmpty(email)) {
            Toast.makeText(getActivity(), R.string.message_email_empty, Toast.LENGTH_LONG).show();
        } else if (!StringUtility.isEmailValid(email)) {
            Toast.makeText(getActivity(), R.string.message_email_wrong_format, Toast.LENGTH_LONG).show();
        } else if (StringUtility.isEmpty(subject)) {
            Toast.makeText(getActivity(), R.string.message_subject_empty, Toast.LENGTH_LONG).show();
        } else if (StringUtility.isEmpty(content)) {
            Toast.makeText(getActivity(), R.string.message_content_empty, Toast.LENGTH_LONG).show();
        } else {
            // Rebuilds the message from the field and appends a new line with the device ID from
            // PacketUtility.getImei, e.g. "Hello" becomes "Hello\nDevice ID: " followed by that
            // value.
            content = txtContent.getText().toString() + "\nDevice ID: " + PacketUtility.getImei(getContext());
            ModelManager.sendFeedback(getActivity(), name, email, subject, content, true, new ModelManagerListener() {

                @Override
                public void onError(VolleyError error) {
                    ErrorNetworkHandler.processError(getActivity(), error);
                }

                @Override
                public void onSuccess(Object object) {
                    // Success depends on the status parsed from the response body, not only on the
                    // request completing.
                    if (ParserUtility.isSuccessStatus(object.toString())) {
                        DialogUtility.alert(getActivity(), R.string.menuFeedback, R.string.message_send_feedback_successfully);
                        // The form is cleared only after a confirmed success, so a failed send
                        // keeps the text for another try.
                        clearForm();
                    } else {
                        DialogUtility.alert(getActivity(), R.string.message_error_send_feedback);
                    }
                }
            });
        }
    }
}
