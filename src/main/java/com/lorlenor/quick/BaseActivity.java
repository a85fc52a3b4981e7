/*
 * Base for the app's activities: when a subclass calls super.onCreate, the shared
 * GlobalValue.preferences and CACHE_FOLDER are rebuilt from this context, and two helpers open
 * another activity with a left slide or show a short toast.
 */
package com.lorlenor.quick;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.util.MySharedPreferences;

public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalValue.preferences = new MySharedPreferences(getApplicationContext());
		GlobalValue.CACHE_FOLDER = getCacheDir().getAbsolutePath() + "/";
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
		// Must come right after startActivity so the slide replaces the default transition for
		// this launch.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
