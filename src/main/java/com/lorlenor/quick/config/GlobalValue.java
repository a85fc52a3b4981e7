/*
 * Process-wide static state and helpers shared by the screens. It holds the preferences wrapper,
 * cache path, screen size, the current book, chapter list and bookmarks, and the account flags;
 * screens write these fields and later screens read them, so they last only as long as the
 * process. It also starts PayPal payments configured with ENVIRONMENT_NO_NETWORK, their results
 * returned under request code 582, and runs background calls that refresh the expiry flag and
 * bookmark list, ignoring errors.
 */
package com.lorlenor.quick.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorlenor.quick.activity.SubscribeActivity;
import com.lorlenor.quick.activity.SubscriptionActivity;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ModelManagerListener;
import com.lorlenor.quick.modelmanager.ParserUtility;
import com.lorlenor.quick.object.Book;
import com.lorlenor.quick.object.Chapter;
import com.lorlenor.quick.object.User;
import com.lorlenor.quick.util.MySharedPreferences;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;

public class GlobalValue {
	/**
	 * ListChapterAndOverviewActivity tests for this same number in onActivityResult, so the two
	 * must stay equal.
	 */
	private static final int REQUEST_CODE_PAYMENT = 582;
	private static final String PAYPAL_CLIENT_ID = "quick-no-network";
	/** The subscription page sends the web view here once a subscription is paid. */
	private static final String SUBSCRIPTION_SUCCESS = "subscription_success";

	/** Set in BaseActivity.onCreate (and by SplashActivity / DetailBookActivity). */
	public static MySharedPreferences preferences;
	/** The app's cache folder, ending in "/"; set in BaseActivity.onCreate. */
	public static String CACHE_FOLDER;

	/**
	 * Written by SplashActivity from the saved user when offline, and read by SplashActivity.go()
	 * together with the subscription setting.
	 */
	public static boolean isExpired;
	/** "0" marks an inactive account. */
	public static String deviceStatus = "1";
	public static String urlUnSubscribe = "";

	/**
	 * SearchActivity sets book and imagebook just before opening a book's page.
	 */
	public static Book book;
	public static Book bookWaitPurcharse;
	public static String imagebook;
	/**
	 * Shared mutable lists: code that clears or refills them changes what every screen reading
	 * them sees.
	 */
	public static ArrayList<Chapter> arrChapter = new ArrayList<Chapter>();
	public static Chapter currentChapter;
	public static ArrayList<String> listBookmarkByUser = new ArrayList<String>();

	public static int screenWidth;
	public static int screenHeight;

	/**
	 * Built fresh on each call; the service and every PaymentActivity get the same environment and
	 * client id.
	 */
	private static PayPalConfiguration paypalConfig() {
		return new PayPalConfiguration().environment(PayPalConfiguration.ENVIRONMENT_NO_NETWORK)
				.clientId(PAYPAL_CLIENT_ID);
	}

	public static void startPaypalService(Context context) {
		Intent intent = new Intent(context, PayPalService.class);
		intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, paypalConfig());
		context.startService(intent);
	}

	/** The result comes back to the activity's onActivityResult with request code 582. */
	public static void goToPurchaseABook(Activity activity, Book book) {
		// The book's price goes through BigDecimal.valueOf and is charged in USD as a sale with
		// the title as description, e.g. a price of 5 becomes a 5 USD sale.
		PayPalPayment payment = new PayPalPayment(BigDecimal.valueOf(book.getPrice()), "USD",
				book.getTitle(), PayPalPayment.PAYMENT_INTENT_SALE);
		Intent intent = new Intent(activity, PaymentActivity.class);
		intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, paypalConfig());
		intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
		// Started from the given activity, so the result returns to that activity's
		// onActivityResult, not to a fragment.
		activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}

	public static void goToSubscriptionWhenExpired(Activity activity) {
		activity.startActivity(new Intent(activity, SubscriptionActivity.class));
	}

	public static void logoutAndGoToSubscribe(Activity activity) {
		// The saved login is cleared before SubscribeActivity opens; the calling activity is not
		// finished here.
		MySharedPreferences.getInstance(activity).clearUserLogin();
		activity.startActivity(new Intent(activity, SubscribeActivity.class));
	}

	/** Asks the server whether the stored user's subscription has expired and sets isExpired. */
	public static void checkDevice(Context context) {
		User user = MySharedPreferences.getInstance(context).getUserLogin();
		// Without a saved user nothing is sent and isExpired keeps its current value.
		if (user == null) {
			return;
		}
		// Errors are ignored, so a failed check leaves the previous expiry state in place.
		ModelManager.checkDevice(context, user.getEmail(), false, new ModelManagerListener() {
			@Override
			public void onSuccess(Object object) throws JSONException {
				ParserUtility.parseCheckDevice(object.toString());
			}

			@Override
			public void onError(VolleyError error) {
			}
		});
	}

	/** Reloads the ids of the user's bookmarked chapters into listBookmarkByUser. */
	public static void updateListBookmark(Context context) {
		ModelManager.getBookmark(context, false, new ModelManagerListener() {
			@Override
			public void onSuccess(Object object) throws JSONException {
				// Cleared only once a reply arrives, so on an error the previous ids stay; the
				// parse step is what fills the list again.
				listBookmarkByUser.clear();
				ParserUtility.parseListBookmark(object.toString());
			}

			@Override
			public void onError(VolleyError error) {
			}
		});
	}

	public static boolean checkUrlSubscriptionSuccess(String url) {
		// A plain substring test: any URL containing the marker counts, and null counts as not
		// paid.
		return url != null && url.contains(SUBSCRIPTION_SUCCESS);
	}

	/** Applies the stored font family (e.g. "serif") and text size (sp), when set. */
	public static void setTypeFace(TextView textView) {
		// preferences is read without a null check, so this relies on BaseActivity.onCreate having
		// run first.
		String font = preferences.getFont();
		if (font != null && font.length() > 0) {
			textView.setTypeface(Typeface.create(font, Typeface.NORMAL));
		}
		// Zero or below means unset and keeps the view's own size; e.g. 18 sets 18sp.
		if (preferences.getFontSize() > 0) {
			textView.setTextSize(preferences.getFontSize());
		}
	}
}
