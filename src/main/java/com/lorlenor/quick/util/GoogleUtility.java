package com.lorlenor.quick.util;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class GoogleUtility {
	/** Puts a banner ad into the activity's layout with the given id. */
	public static void initBannerAdsOnActivity(Activity activity, int layoutId) {
		ViewGroup layout = (ViewGroup) activity.findViewById(layoutId);
		AdView adView = new AdView(activity);
		adView.setAdSize(AdSize.BANNER);
		layout.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}
}
