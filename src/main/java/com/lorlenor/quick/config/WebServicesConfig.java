/*
 * Holds the server's endpoint paths, which are relative, and builds full request URLs by putting
 * the server_url string resource in front of a path. getUrl adds no separator, so the resource
 * must end with the slash that the paths lack.
 */
package com.lorlenor.quick.config;

import android.content.Context;

import com.lorlenor.quick.R;

public class WebServicesConfig {
    public static final String URL_SETTING = "api/setting";
    public static final String URL_LOGIN = "api/login";
    public static final String URL_REGISTER = "api/register";
    public static final String URL_UPDATE_PROFILE = "api/updateProfile";
    public static final String URL_CHANGE_PASSWORD = "api/changePassword";
    public static final String URL_CHECK_DEVICE = "api/checkDevice";
    public static final String URL_FEEDBACK = "api/feedback";
    public static final String URL_TOKEN = "api/token";
    public static final String URL_LAST_CHAPTERS = "api/lastChapters";
    public static final String URL_NEW_BOOKS = "api/newBooks";
    public static final String URL_TOP_VIEWED = "api/topViewed";
    public static final String URL_BOOKS = "api/books";
    public static final String URL_MY_ORDER = "api/myOrder";
    public static final String URL_CATEGORIES = "api/categories";
    public static final String URL_BOOKS_BY_CATEGORY = "api/booksByCategory";
    public static final String URL_SEARCH = "api/search";
    public static final String URL_OVERVIEW = "api/overview";
    public static final String URL_COUNT_VIEW = "api/countView";
    public static final String URL_CHAPTERS = "api/chapters";
    public static final String URL_QUOTES = "api/quotes";
    public static final String URL_BOOKMARKS = "api/bookmarks";
    public static final String URL_BOOKMARK = "api/bookmark";
    public static final String URL_ORDER = "api/order";
    public static final String URL_COMMENTS = "api/comments";
    public static final String URL_ADD_COMMENT = "api/addComment";

    /**
     * Read from the string resources on each call, so it needs a Context and follows whichever
     * resource set is active.
     */
    public static String getServerUrl(Context context) {
        return context.getString(R.string.server_url);
    }

    /**
     * Plain concatenation: with server_url ending in a slash, getUrl(context, URL_LOGIN) gives
     * server_url followed by api/login; without that slash the two run together.
     */
    public static String getUrl(Context context, String api) {
        return getServerUrl(context) + api;
    }

    /**
     * Unlike the constants above, this path has no api/ prefix, so it resolves directly under
     * server_url.
     */
    public static String subscription(Context context) {
        return getUrl(context, "subscription");
    }
}
