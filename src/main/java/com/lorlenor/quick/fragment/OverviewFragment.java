/*
 * Loads one book's details from the server, using the "ID" argument, and fills the overview layout
 * with them. onCreateView binds the views and then starts the request. The reply callback parses
 * the status and the Overview, and setData shows the content layout and fills each field.
 */
package com.lorlenor.quick.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.lorlenor.quick.R;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ModelManagerListener;
import com.lorlenor.quick.modelmanager.ParserUtility;
import com.lorlenor.quick.object.Overview;
import com.lorlenor.quick.util.NetworkUtil;

import org.json.JSONException;

public class OverviewFragment extends Fragment {
	private ImageView imgBookIcon;
	private TextView tvTitle;
	private TextView tvPrice;
	private TextView tvDescription;
	private TextView tvView;
	private TextView tvCategory;
	private TextView tvAuthor;
	private TextView tvPublisher;
	private Overview overview;
	View view;
	private LinearLayout layContentOverview;

	/**
	 * Ignores the context it is given and does the same as the no-argument constructor.
	 */
	@SuppressLint("ValidFragment")
	public OverviewFragment(Context context) {
	}

	public OverviewFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_over_view, container, false);

		initUI();
		initData();
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	private void initUI() {
		imgBookIcon = (ImageView) view.findViewById(R.id.imgBookIcon);
		tvPrice = (TextView) view.findViewById(R.id.tvPrice);
		tvTitle = (TextView) view.findViewById(R.id.lblTitle);
		tvDescription = (TextView) view.findViewById(R.id.tvDescription);
		tvCategory = (TextView) view.findViewById(R.id.tvCategory);
		tvView = (TextView) view.findViewById(R.id.tvView);
		tvAuthor = (TextView) view.findViewById(R.id.tvAuthor);
		tvPublisher = (TextView) view.findViewById(R.id.tvPublisher);
		layContentOverview = (LinearLayout) view.findViewById(R.id.layContentOverview);
	}

	private void initData() {
		// Requires arguments to have been set. A missing "ID" leaves the content layout in its
		// inflated state, since no request is made.
		String id = getArguments().getString("ID");
		if (id != null) {
			getData(id);
		}
	}

	private void setData(Overview data) {
		layContentOverview.setVisibility(View.VISIBLE);
		// A price of zero shows "Free"; any other price shows its string form with "$" appended,
		// e.g. 4.99 becomes "4.99$".
		tvPrice.setText(data.getPrice().doubleValue() == 0.0 ? "Free" : data.getPrice() + "$");
		tvTitle.setText(data.getTitle());
		// Glide scales the cover image to fill imgBookIcon, cropping the excess, and fades it in
		// once loaded.
		Glide.with(getContext()).load(data.getImage()).centerCrop().crossFade().into(imgBookIcon);
		tvDescription.setText(data.getDescription());
		tvView.setText(data.getView());
		tvCategory.setText(data.getCategory());
		tvAuthor.setText(data.getAuthor());
		tvPublisher.setText(data.getPublisher());

	}

	private void getData(String id) {
		if (NetworkUtil.checkNetworkAvailable(getContext())) {
			ModelManager.getOverview(getContext(), id, true, new ModelManagerListener() {
				@Override
				public void onError(VolleyError error) {
					error.printStackTrace();
				}

				@Override
				public void onSuccess(Object object) throws JSONException {
					// A failed status shows a toast. A network error is only printed, and the
					// screen stays empty. A reply that comes after the screen was left is dropped.
					if (getContext() == null) return;
					// The status is checked first, so a parsed Overview is only shown for a
					// successful reply. A null parse leaves the screen unchanged.
					if (ParserUtility.getStatus(object.toString())) {
						overview = ParserUtility.parseOverview(object.toString());
						if (overview != null) {
							setData(overview);
						}
					} else {
						Toast.makeText(getContext(), R.string.have_some_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
		}

	}
}
