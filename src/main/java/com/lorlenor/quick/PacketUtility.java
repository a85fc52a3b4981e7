/*
 * Reads two device facts: the Settings.Secure ANDROID_ID as the device id and the installed
 * package's versionName, each returned as an empty string instead of null when missing or not
 * found.
 */
package com.lorlenor.quick;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class PacketUtility {

	/** The device's id (Android no longer lets apps read the IMEI). */
	public static String getImei(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
