/*
 * Stores app settings and the logged-in user in a single private SharedPreferences file. Every
 * typed accessor routes through a generic put or get helper for its key. Each put commits
 * synchronously. Each get returns a fixed default when the key is absent: an empty string, 0, 0f
 * or false. The user is stored as one Gson JSON string. A version name and a first-use marker let
 * callers detect a first launch or an updated install.
 */
package com.lorlenor.quick.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.lorlenor.quick.PacketUtility;
import com.lorlenor.quick.object.User;

public class MySharedPreferences {
    private static final String BAPTISMAL_CLASS_PREFERENCES = "BAPTISMAL_CLASS_PREFERENCES";

    private static final String VERSION_NAME = "VERSION_NAME";
    private static final String LANGUAGE = "LANGUAGE";
    private static final String TYPE = "TYPE";
    private static final String ATTACHMENT = "ATTACHMENT";

    private static final String FONT_SIZE = "FONT_SIZE";
    private static final String FONT = "FONT";

    private static final String REGISTRATION_ID = "REGISTRATION_ID";
    private static final String FIRST_USING = "FIRST_USING";

    private static final String USER_LOGIN = "USER_LOGIN";
    private static final String IS_ON_SUBSCRIPTION = "IS_ON_SUBSCRIPTION";

    /**
     * Must be non-null before any get or put. The no-argument constructor leaves it unset, so use
     * getInstance or the Context constructor.
     */
    private Context context;
    private static MySharedPreferences instance;

    public MySharedPreferences() {

    }

    public MySharedPreferences(Context context) {
        this.context = context;
    }

    /**
     * Captures the Context only on the first call. Later calls return the same instance and ignore
     * their argument.
     */
    public static MySharedPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new MySharedPreferences();
            instance.context = context;
        }
        return instance;
    }

	/* Handler for User Object */

    public void setUserLogin(User user) {
        Gson gson = new Gson();
        Log.e("SHARED", "user saved");
        putStringValue(USER_LOGIN, gson.toJson(user));
    }

    /**
     * With nothing stored, the stored string is empty, and Gson returns null for empty input, so
     * callers may receive null.
     */
    public User getUserLogin() {
        Gson gson = new Gson();
        User user = gson.fromJson(getStringValue(USER_LOGIN), User.class);

        return user;
    }

    public void setOnSubscription(boolean isSubscription) {
        putBooleanValue(IS_ON_SUBSCRIPTION, isSubscription);
    }

    public boolean getIsOnSubscription() {
        return getBooleanValue(IS_ON_SUBSCRIPTION);
    }

    /**
     * Overwrites the stored user with one whose fields are all empty strings instead of removing
     * the key. After clearing, getUserLogin therefore returns a non-null User with blank fields.
     */
    public void clearUserLogin() {
        User user = new User();
        user.setEmail("");
        user.setPassword("");
        user.setUrlImage("");
        user.setId("");
        user.setFullName("");
        user.setPhone("");
        user.setIsExpired("");
        setUserLogin(user);
    }

    /* Handle and check version name */

    public void putVersionName() {
        putStringValue(VERSION_NAME, PacketUtility.getVersionName(context));
    }

    private String getVersionName() {
        return getStringValue(VERSION_NAME);
    }

    /**
     * Compares the installed version name with the stored one. Before putVersionName has run, the
     * stored value is an empty string, so any non-empty installed name counts as new.
     */
    public boolean checkNewVersion() {
        return !PacketUtility.getVersionName(context).equals(getVersionName());
    }

	/* Handle language */

    public void putLanguage(int language) {
        putIntValue(LANGUAGE, language);
    }

    /**
     * Returns 0 when no language has been saved, so 0 doubles as the default language code.
     */
    public int getLanguage() {
        return getIntValue(LANGUAGE);
    }

	/* Handle font size */

    public void putFontSize(float fontSize) {
        putFloatValue(FONT_SIZE, fontSize);
    }

    /**
     * Returns 0f when unset; callers must treat 0 as no saved size.
     */
    public float getFontSize() {
        return getFloatValue(FONT_SIZE);
    }

	/* Handle font */

    public void putFont(String font) {
        putStringValue(FONT, font);
    }

    public String getFont() {
        return getStringValue(FONT);
    }

	/* Handler when user want to turn on/off screen always on */

    public boolean isScreenOn() {
        return getBooleanValue("SCREEN_ON");
    }

    public void setScreenOn(boolean screenOn) {
        putBooleanValue("SCREEN_ON", screenOn);
    }

	/* Handler when user want to auto delete cache */

    public boolean isDeleteCache() {
        return getBooleanValue("DELETE_CACHE");
    }

    public void setDeleteCache(boolean deleteCache) {
        putBooleanValue("DELETE_CACHE", deleteCache);
    }

	/* Handler when user use App at first time */

    public boolean isFirstUsing() {
        return !getStringValue(FIRST_USING).equals("0");
    }

    public void setFirstUsing() {
        putStringValue(FIRST_USING, "0");
    }

	/* Handler registration id */

    public void putRegistrationId(String registrationId) {
        putStringValue(REGISTRATION_ID, registrationId);
    }

    public String getRegistrationId() {
        return getStringValue(REGISTRATION_ID);
    }

	/* Handler type and attachment */

    public void setType(int type) {
        putIntValue(TYPE, type);
    }

    /**
     * Returns 0 when no type has been saved.
     */
    public int getType() {
        return getIntValue(TYPE);
    }

    public void setAttachment(String attachment) {
        putStringValue(ATTACHMENT, attachment);
    }

    public String getAttachment() {
        return getStringValue(ATTACHMENT);
    }

    /**
     * Every put below opens the same preferences file and calls commit, which writes to disk
     * before returning.
     */
    public void putLongValue(String key, long value) {
        SharedPreferences pref = context.getSharedPreferences(
                BAPTISMAL_CLASS_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public long getLongValue(String key) {
        SharedPreferences pref = context.getSharedPreferences(
                BAPTISMAL_CLASS_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getLong(key, 0);
    }

    public void putIntValue(String key, int value) {
        SharedPreferences pref = context.getSharedPreferences(
                BAPTISMAL_CLASS_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getIntValue(String key) {
        SharedPreferences pref = context.getSharedPreferences(
                BAPTISMAL_CLASS_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getInt(key, 0);
    }

    public void putStringValue(String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(
                BAPTISMAL_CLASS_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A missing key yields an empty string, never null; callers such as isFirstUsing and
     * checkNewVersion rely on this to avoid null checks.
     */
    public String getStringValue(String key) {
        SharedPreferences prefs = context.getSharedPreferences(
                BAPTISMAL_CLASS_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    public String getStringValue(String key, String defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(
                BAPTISMAL_CLASS_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getString(key, defaultValue);
    }

    /**
     * The Boolean is unboxed by putBoolean, so a null value throws instead of being stored.
     */
    public void putBooleanValue(String key, Boolean value) {
        SharedPreferences pref = context.getSharedPreferences(
                BAPTISMAL_CLASS_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Absent keys read as false, so SCREEN_ON and DELETE_CACHE default to off.
     */
    public boolean getBooleanValue(String key) {
        SharedPreferences pref = context.getSharedPreferences(
                BAPTISMAL_CLASS_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getBoolean(key, false);
    }

    public void putFloatValue(String key, float value) {
        SharedPreferences pref = context.getSharedPreferences(
                BAPTISMAL_CLASS_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public float getFloatValue(String key) {
        SharedPreferences pref = context.getSharedPreferences(
                BAPTISMAL_CLASS_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getFloat(key, 0);
    }

}
