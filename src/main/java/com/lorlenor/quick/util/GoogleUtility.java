package com.lorlenor.quick.util;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class GoogleUtility {
	private static final String BANNER_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";

	/** Puts a banner ad into the activity's layout with the given id, when the layout has one. */
	public static void initBannerAdsOnActivity(Activity activity, int layoutId) {
		ViewGroup layout = (ViewGroup) activity.findViewById(layoutId);
		if (layout == null) {
			return;
		}
		AdView adView = new AdView(activity);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(BANNER_AD_UNIT_ID);
		layout.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}
}
