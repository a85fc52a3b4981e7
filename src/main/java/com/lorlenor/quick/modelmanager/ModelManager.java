/*
 * Sends every server call as a Volley form POST to a URL that WebServicesConfig builds from an API
 * name. Each public method packs its arguments into a string map and passes it to sendRequest.
 * That method adds the logged-in user's id when the map has none, may show a blocking progress
 * dialog, and queues the request on one shared queue. Responses reach the listener's onSuccess on
 * the main thread; a JSONException thrown there is logged and shown as a toast. Network errors go
 * to onError. Responses are not cached and requests are not retried.
 */
package com.lorlenor.quick.modelmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorlenor.quick.R;
import com.lorlenor.quick.config.WebServicesConfig;
import com.lorlenor.quick.object.CommentObj;
import com.lorlenor.quick.object.User;
import com.lorlenor.quick.util.MySharedPreferences;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;

public class ModelManager {
    private static final String TAG = "ModelManager";
    /**
     * Created on first use and then shared by all calls. It is built from the application context,
     * so it does not hold on to the first caller's activity.
     */
    private static RequestQueue queue;

    private static RequestQueue getQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    /**
     * Takes keys and values in turn: params("page", "2") gives {page=2}, and params() gives an
     * empty map. An odd count throws ArrayIndexOutOfBoundsException when the last key is read. A
     * repeated key keeps its last value.
     */
    private static HashMap<String, String> params(String... keyValues) {
        HashMap<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    /**
     * Compresses at JPEG quality 80 and Base64-encodes with NO_WRAP so the text fits in one form
     * field with no line breaks. A null bitmap gives an empty string, so the server receives an
     * empty avatar field.
     */
    private static String encodeImage(Bitmap bitmap) {
        if (bitmap == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static void sendRequest(final Context context, final String api, final Map<String, String> params,
                                    boolean showProgress, final ModelManagerListener listener) {
        // user_id from the saved login is added only when the caller left it out, so an explicit
        // userId, as in changePassword, takes precedence. This changes the caller's map itself.
        User user = MySharedPreferences.getInstance(context).getUserLogin();
        if (user != null && !params.containsKey("user_id")) {
            params.put("user_id", user.getId());
        }
        // A dialog needs an Activity context. With any other Context, or with showProgress false,
        // dialog stays null, and dismiss accepts that.
        final ProgressDialog dialog = showProgress && context instanceof Activity
                ? ProgressDialog.show(context, null, context.getString(R.string.progress_loading)) : null;
        StringRequest request = new StringRequest(Request.Method.POST, WebServicesConfig.getUrl(context, api),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Closes the dialog before calling the listener, so it is gone even if
                        // onSuccess throws.
                        dismiss(dialog);
                        try {
                            listener.onSuccess(response);
                        } catch (JSONException e) {
                            Log.e(TAG, api + ": " + e.getMessage());
                            Toast.makeText(context, R.string.have_some_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error path dismisses the dialog, logs, and passes the error on with
                        // no toast. Showing a message is left to the listener.
                        dismiss(dialog);
                        Log.e(TAG, api + ": " + error);
                        listener.onError(error);
                    }
                }) {
            // Volley form-encodes the returned map as the POST body when the request is sent.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // Turns caching off, so every call reaches the server instead of reusing a stored
        // response.
        request.setShouldCache(false);
        // Sets a 15000 ms timeout with zero retries and a backoff multiplier of 1. A request with
        // no answer within 15 seconds goes to onErrorResponse once and is not tried again.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        getQueue(context).add(request);
    }

    /**
     * Checks isShowing and catches IllegalArgumentException, which Android's dismiss throws when
     * the dialog's window is no longer attached, for example after its activity has finished.
     */
    private static void dismiss(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "dialog: " + e.getMessage());
            }
        }
    }

    /**
     * Adds no parameters of its own. The body holds only the user_id that sendRequest adds for a
     * logged-in user, or nothing at all.
     */
    public static void getSettingSubscription(Context context, boolean showProgress, ModelManagerListener listener) {
        sendRequest(context, WebServicesConfig.URL_SETTING, params(), showProgress, listener);
    }

    public static void login(Context context, String email, String password, boolean showProgress,
                             ModelManagerListener listener) {
        // Sends the email and password in the POST body exactly as given.
        sendRequest(context, WebServicesConfig.URL_LOGIN, params("email", email, "password", password),
                showProgress, listener);
    }

    public static void register(Context context, String email, String password, String fullName, String phone,
                                String code, Bitmap avatar, boolean showProgress, ModelManagerListener listener) {
        // Sends all profile fields plus the encoded avatar; with a null avatar that field is
        // empty.
        sendRequest(context, WebServicesConfig.URL_REGISTER, params("email", email, "password", password,
                "full_name", fullName, "phone", phone, "code", code, "avatar", encodeImage(avatar)),
                showProgress, listener);
    }

    public static void changePassword(Context context, String userId, String oldPassword, String newPassword,
                                      boolean showProgress, ModelManagerListener listener) {
        // The userId passed here is kept, because sendRequest adds the saved user's id only when
        // the key is missing.
        sendRequest(context, WebServicesConfig.URL_CHANGE_PASSWORD, params("user_id", userId,
                "old_password", oldPassword, "new_password", newPassword), showProgress, listener);
    }

    public static void updateProfile(Context context, String userId, String password, String fullName, String phone,
                                     Bitmap avatar, boolean showProgress, ModelManagerListener listener) {
        // Works like register: the avatar is encoded the same way, and the explicit userId wins
        // over the saved one.
        sendRequest(context, WebServicesConfig.URL_UPDATE_PROFILE, params("user_id", userId, "password", password,
                "full_name", fullName, "phone", phone, "avatar", encodeImage(avatar)), showProgress, listener);
    }

    public static void checkDevice(Context context, String email, boolean showProgress, ModelManagerListener listener) {
        sendRequest(context, WebServicesConfig.URL_CHECK_DEVICE, params("email", email), showProgress, listener);
    }

    public static void sendFeedback(Context context, String name, String email, String subject, String content,
                                    boolean showProgress, ModelManagerListener listener) {
        sendRequest(context, WebServicesConfig.URL_FEEDBACK, params("name", name, "email", email,
                "subject", subject, "content", content), showProgress, listener);
    }

    /**
     * Copies each name/value pair from ParameterFactory into a new map. A later pair with the same
     * name replaces an earlier one.
     */
    public static void sendTokenToServer(Context context, String token, boolean showProgress,
                                         ModelManagerListener listener) {
        HashMap<String, String> params = params();
        for (NameValuePair pair : ParameterFactory.createRegistrationIdParams(context, token)) {
            params.put(pair.getName(), pair.getValue());
        }
        sendRequest(context, WebServicesConfig.URL_TOKEN, params, showProgress, listener);
    }

    /**
     * Each paged call sends the page number as decimal text, so page 3 becomes "3"; no range is
     * checked here.
     */
    public static void getLastChaptersBook(Context context, int page, boolean showProgress,
                                           ModelManagerListener listener) {
        sendRequest(context, WebServicesConfig.URL_LAST_CHAPTERS, params("page", "" + page), showProgress, listener);
    }

    public static void getNewBooks(Context context, int page, boolean showProgress, ModelManagerListener listener) {
        sendRequest(context, WebServicesConfig.URL_NEW_BOOKS, params("page", "" + page), showProgress, listener);
    }

    public static void getTopViewed(Context context, int page, boolean showProgress, ModelManagerListener listener) {
        sendRequest(context, WebServicesConfig.URL_TOP_VIEWED, params("page", "" + page), showProgress, listener);
    }

    public static void getBooks(Context context, int page, boolean showProgress, ModelManagerListener listener) {
        sendRequest(context, WebServicesConfig.URL_BOOKS, params("page", "" + page), showProgress, listener);
    }

    public static void getMyOrder(Context context, int page, boolean showProgress, ModelManagerListener listener) {
        sendRequest(context, WebServicesConfig.URL_MY_ORDER, params("page", "" + page), showProgress, listener);
    }

    public static void getCategories(Context context, boolean showProgress, ModelManagerListener listener) {
        sendRequest(context, WebServicesConfig.URL_CATEGORIES, params(), showProgress, listener);
    }

    public static void getBooksByCategory(Context context, String categoryId, boolean showProgress,
                                          ModelManagerListener listener) {
        // Sends categoryId unchanged; a null id goes in as a null map value.
        sendRequest(context, WebServicesConfig.URL_BOOKS_BY_CATEGORY, params("category_id", categoryId),
                showProgress, listener);
    }

    public static void searchBooks(Context context, String keyword, boolean showProgress,
                                   ModelManagerListener listener) {
        sendRequest(context, WebServicesConfig.URL_SEARCH, params("keyword", keyword), showProgress, listener);
    }

    public static void getOverview(Context context, String bookId, boolean showProgress,
                                   ModelManagerListener listener) {
        sendRequest(context, WebServicesConfig.URL_OVERVIEW, params("book_id", bookId), showProgress, listener);
    }

    public static void getCountViewBook(Context context, String bookId, boolean showProgress,
                                        ModelManagerListener listener) {
        sendRequest(context, WebServicesConfig.URL_COUNT_VIEW, params("book_id", bookId), showProgress, listener);
    }

    public static void getListChapterByBookId(Context context, String bookId, int page, boolean showProgress,
                                              ModelManagerListener listener) {
        // Sends the book id with the page, so one call fetches one page of that book's chapters.
        sendRequest(context, WebServicesConfig.URL_CHAPTERS, params("book_id", bookId, "page", "" + page),
                showProgress, listener);
    }

    public static void getListQuotesByChapterId(Context context, String chapterId, int page, boolean showProgress,
                                                ModelManagerListener listener) {
        sendRequest(context, WebServicesConfig.URL_QUOTES, params("chapter_id", chapterId, "page", "" + page),
                showProgress, listener);
    }

    public static void getBookmark(Context context, boolean showProgress, ModelManagerListener listener) {
        sendRequest(context, WebServicesConfig.URL_BOOKMARKS, params(), showProgress, listener);
    }

    /**
     * Never shows a progress dialog, whatever the caller's context.
     */
    public static void bookmark(Context context, String bookId, String chapterId, String chapterIndex,
                                ModelManagerListener listener) {
        sendRequest(context, WebServicesConfig.URL_BOOKMARK, params("book_id", bookId, "chapter_id", chapterId,
                "chapter_index", chapterIndex), false, listener);
    }

    public static void orderBook(Context context, String userId, String bookId, String quantity, double price,
                                 boolean showProgress, ModelManagerListener listener) {
        // price becomes text through string concatenation, so 2.5 is sent as "2.5" and 10 as
        // "10.0".
        sendRequest(context, WebServicesConfig.URL_ORDER, params("user_id", userId, "book_id", bookId,
                "quantity", quantity, "price", "" + price), showProgress, listener);
    }

    public static void getComments(Context context, String chapterId, boolean showProgress,
                                   ModelManagerListener listener) {
        sendRequest(context, WebServicesConfig.URL_COMMENTS, params("chapter_id", chapterId), showProgress, listener);
    }

    public static void addComment(Context context, CommentObj comment, boolean showProgress,
                                  ModelManagerListener listener) {
        // Passes ParameterFactory's map straight to sendRequest, which may add user_id to that
        // map.
        sendRequest(context, WebServicesConfig.URL_ADD_COMMENT, ParameterFactory.addCommentParams(comment), showProgress,
                listener);
    }
}
