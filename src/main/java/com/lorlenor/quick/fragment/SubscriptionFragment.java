/*
 * Shows the subscription state of the signed-in account and the buttons for subscribing or
 * unsubscribing. initData asks the server to check the device by the stored email and keeps the
 * returned unsubscribe URL for the unsubscribe screen. It chooses the status text and the visible
 * buttons from GlobalValue.deviceStatus and GlobalValue.isExpired, without waiting for that reply.
 * It runs from onCreateView while no URL is held, and again on every resume once the views exist.
 */
package com.lorlenor.quick.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorlenor.quick.R;
import com.lorlenor.quick.activity.SubscribeWebviewActivity;
import com.lorlenor.quick.activity.UnsubscribeActivity;
import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.modelmanager.ErrorNetworkHandler;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ModelManagerListener;
import com.lorlenor.quick.modelmanager.ParserUtility;
import com.lorlenor.quick.util.MySharedPreferences;

import org.json.JSONException;

public class SubscriptionFragment extends Fragment {
	private TextView btnUnsubscribe;
	private TextView btnContact;
	private TextView btnSubscribe;
	private TextView tvStatusAccount;
	private TextView tvEmail;
	private View v;
	/**
	 * Stays empty until a successful checkDevice reply, so an early tap on unsubscribe passes an
	 * empty URL.
	 */
	private String urlUnsubscribe = "";

	public SubscriptionFragment() {
		// Required empty public constructor
	}

	public static SubscriptionFragment newInstance() {
		Bundle args = new Bundle();
		SubscriptionFragment fragment = new SubscriptionFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		v = inflater.inflate(R.layout.fragment_subscription, container, false);
		tvStatusAccount = (TextView) v.findViewById(R.id.tvStatusDevice);
		tvEmail = (TextView) v.findViewById(R.id.tvDeviceID);
		btnUnsubscribe = (TextView) v.findViewById(R.id.btnUnsubscribe);
		btnSubscribe = (TextView) v.findViewById(R.id.btnSubscribe);
		btnContact = (TextView) v.findViewById(R.id.btnContact);
		btnUnsubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getContext(), UnsubscribeActivity.class);
				Bundle b = new Bundle();
				b.putString("URL", urlUnsubscribe);
				// The URL is wrapped in a Bundle stored under the "DATA" extra, not put directly
				// on the Intent.
				i.putExtra("DATA", b);
				startActivity(i);
			}
		});
		btnSubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getContext(), SubscribeWebviewActivity.class);
				startActivity(i);
			}
		});
		btnContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// On a new fragment this call is followed by the one in onResume, so the first display
		// sends two checkDevice requests.
		if (urlUnsubscribe.isEmpty()) {
			initData();
		}

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		GlobalValue.checkDevice(getContext());
		// Views are only bound in onCreateView, so this check lets initData run only after they
		// exist.
		if (btnUnsubscribe != null && tvStatusAccount != null && tvEmail != null) {
			initData();
		}
	}

	private void initData() {
		// The request runs asynchronously, and only urlUnsubscribe depends on its reply. The text
		// and buttons below come from state already in GlobalValue.
		ModelManager.checkDevice(getContext(), MySharedPreferences.getInstance(getContext()).getUserLogin().getEmail(),
				true, new ModelManagerListener() {
					@Override
					public void onError(VolleyError error) {
						ErrorNetworkHandler.processError(getContext(), error);
					}

					@Override
					public void onSuccess(Object object) throws JSONException {
						if (ParserUtility.getStatus(object.toString())) {
							urlUnsubscribe = ParserUtility.getUrlUnsubscribe(object.toString());
						}
					}
				});
		tvEmail.setText(MySharedPreferences.getInstance(getContext()).getUserLogin().getEmail());
		// Status "0" shows "inactive" and a contact button, with unsubscribe offered only if not
		// expired. Any other status hides contact and shows either "expired" with subscribe, or
		// "unexpired" with unsubscribe.
		if (GlobalValue.deviceStatus.equals("0")) {
			tvStatusAccount.setText("Your account is inactive");
			btnSubscribe.setVisibility(View.GONE);
			btnContact.setVisibility(View.VISIBLE);
			if (!GlobalValue.isExpired) {
				btnUnsubscribe.setVisibility(View.VISIBLE);
			} else {
				btnUnsubscribe.setVisibility(View.GONE);
			}
		} else {
			btnContact.setVisibility(View.GONE);
			if (GlobalValue.isExpired) {
				tvStatusAccount.setText("Your account is expired");
				btnUnsubscribe.setVisibility(View.GONE);
				btnSubscribe.setVisibility(View.VISIBLE);
			} else {
				tvStatusAccount.setText("Your account is unexpired");
				btnUnsubscribe.setVisibility(View.VISIBLE);
				btnSubscribe.setVisibility(View.GONE);
			}
		}

	}
}
