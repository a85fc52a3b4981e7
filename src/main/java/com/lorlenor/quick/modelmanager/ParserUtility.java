/*
 * Turns JSON response strings from the server into model objects and flags. Most parsers follow
 * one pattern: read the top-level "status", go on only when it equals "SUCCESS" ignoring case,
 * then map each entry of "data" to a model through its setters. The list parsers catch any
 * exception and return whatever they built so far, so a bad response gives an empty or shortened
 * list rather than an error. Some methods also write shared state in GlobalValue, namely the
 * expiry flag and the bookmark id list, so calling them has effects beyond the return value.
 */
package com.lorlenor.quick.modelmanager;

import android.util.Log;

import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.object.Book;
import com.lorlenor.quick.object.CatagoryObj;
import com.lorlenor.quick.object.Chapter;
import com.lorlenor.quick.object.CommentObj;
import com.lorlenor.quick.object.Overview;
import com.lorlenor.quick.object.Quote;
import com.lorlenor.quick.object.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserUtility {
    /**
     * Keys of the response envelope: a status string compared with KEY_SUCCESS, and a data field
     * holding either an object or an array.
     */
    private static final String KEY_SUCCESS = "SUCCESS";
    private static final String KEY_ERROR = "ERROR";
    private static final String KEY_DATA = "data";
    private static final String KEY_STATUS = "status";

    /**
     * Keys read from each data entry. If an entry lacks one of these keys, getString or getInt
     * throws, which stops a list parser at that entry.
     */
    private static final String ID = "id";
    private static final String ORDER = "order";
    private static final String TITLE = "title";
    private static final String STATUS = "status";
    private static final String AUTHOR = "author";
    private static final String DESC = "description";
    private static final String PUBLISHER = "publisher";
    private static final String PRICE = "price";
    private static final String IMAGE = "image";
    private static final String QUOTEINDEX = "quoteIndex";
    private static final String IS_PURCHASED = "isPurchased";

    private static final String BOOKID = "bookId";
    private static final String BOOKMARKINDEX = "bookMarkIndex";
    private static final String CONTENT = "content";

    private static final String NAME = "name";
    /**
     * The snake-case chapter_id is read only from nested last-chapter objects, while CHAPTERID
     * below is the camel-case key used by comments and quotes; each must match the server's
     * spelling exactly.
     */
    private static final String CHAPTER_ID = "chapter_id";
    private static final String CHAPTERINDEX = "chapterIndex";

    private static final String TYPE_CHAPTER = "type_chapter";
    private static final String TITLE_CHAPTER = "title_chapter";
    private static final String CHAPTERID = "chapterId";
    private static final String DATETIME = "datetime";
    /**
     * This key contains a space, so the nested chapter object must arrive under exactly that name.
     */
    private static final String LAST_CHAPTER = "last chapter";
    private static final String IMAGE_CHAPTER = "image_chapter";
    private static final String TIME = "time";
    private static final String ATTACHMENT = "attachment";

    /**
     * ALLPAGE is read at the top level of a response, next to status, not inside data.
     */
    private static final String ALLPAGE = "allpage";
    private static final String TYPE = "type";

    /**
     * Returns false when the text is not valid JSON, has no status, or has any status other than
     * SUCCESS; the match ignores case, so "success" also counts.
     */
    public static boolean isSuccessStatus(String response) {
        boolean isSuccess = false;
        try {
            JSONObject obj = new JSONObject(response);
            String status = obj.getString(KEY_STATUS);
            isSuccess = status.equalsIgnoreCase(KEY_SUCCESS);
        } catch (JSONException e) {
            // does nothing
        }

        return isSuccess;
    }

    /**
     * Each book is added only after all its fields are set, so if the third entry lacks "price"
     * the first two books are returned and parsing stops there.
     */
    public static ArrayList<Book> parseListBooks(String response) {
        ArrayList<Book> arr = new ArrayList<Book>();
        try {
            JSONObject obj = new JSONObject(response);
            String status = obj.getString(KEY_STATUS);

            // A non-success status is not an error here; it simply gives an empty list.
            if (KEY_SUCCESS.equalsIgnoreCase(status)) {
                JSONArray arrJson = obj.getJSONArray(KEY_DATA);
                JSONObject item;

                for (int i = 0; i < arrJson.length(); i++) {
                    item = arrJson.getJSONObject(i);
                    Book book = new Book();
                    book.setId(item.getString(ID));
                    book.setTitle(item.getString(TITLE));
                    book.setAuthor(item.getString(AUTHOR));
                    book.setPublisher(item.getString(PUBLISHER));
                    book.setImage(item.getString(IMAGE));
                    book.setDesc(item.getString(DESC));
                    book.setPrice(item.getDouble(PRICE));
                    // The purchased flag arrives as an int, and any non-zero value counts as
                    // purchased, so 1 and 2 both give true.
                    book.setIsPurchased(item.getInt(IS_PURCHASED) != 0);
                    arr.add(book);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return arr;
    }

    /**
     * Same book fields as parseListBooks, plus the entry's nested last-chapter object, which must
     * be present for the book to be kept.
     */
    public static ArrayList<Book> parseListBookmark(String response) {
        ArrayList<Book> arr = new ArrayList<Book>();
        try {
            JSONObject obj = new JSONObject(response);
            String status = obj.getString(KEY_STATUS);

            if (KEY_SUCCESS.equalsIgnoreCase(status)) {
                JSONArray arrJson = obj.getJSONArray(KEY_DATA);
                JSONObject item, lastChapter;

                for (int i = 0; i < arrJson.length(); i++) {
                    item = arrJson.getJSONObject(i);
                    Book book = new Book();
                    book.setId(item.getString(ID));
                    book.setTitle(item.getString(TITLE));
                    book.setAuthor(item.getString(AUTHOR));
                    book.setPublisher(item.getString(PUBLISHER));
                    book.setImage(item.getString(IMAGE));
                    book.setDesc(item.getString(DESC));
                    book.setPrice(item.getDouble(PRICE));
                    book.setIsPurchased(item.getInt(IS_PURCHASED) != 0);
                    // Every last-chapter field below is required; one missing key ends parsing
                    // before this book is added to either list.
                    lastChapter = item.getJSONObject(LAST_CHAPTER);
                    book.setChapterId(lastChapter.getInt(CHAPTER_ID));
                    book.setBookId(lastChapter.getInt(BOOKID));
                    book.setTitleChapter(lastChapter.getString(TITLE_CHAPTER));
                    book.setBookMark(lastChapter.getInt(BOOKMARKINDEX));
                    book.setImageChapter(lastChapter.getString(IMAGE_CHAPTER));
                    book.setTypeChapter(lastChapter.getInt(TYPE_CHAPTER));
                    book.setTime(lastChapter.getString(TIME));
                    book.setChapterIndex(lastChapter.getInt(CHAPTERINDEX));
                    book.setDirectUrl(lastChapter.getString(ATTACHMENT));
                    // Only exactly 1 marks a preview chapter; 0 or 2 both give false.
                    book.setIsChapterPreview(lastChapter.getInt("is_preview") == 1);

                    arr.add(book);

                    // The chapter id is added to the shared bookmark list as a string after the
                    // book itself is added. This method does not clear that list first, so entries
                    // from earlier calls stay unless they are cleared elsewhere.
                    GlobalValue.listBookmarkByUser.add(lastChapter.getInt(CHAPTER_ID) + "");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return arr;
    }

    /**
     * Reads the same book and last-chapter fields as parseListBookmark but leaves the shared
     * bookmark list alone.
     */
    public static ArrayList<Book> parseListNewBooks(String response) {
        ArrayList<Book> arr = new ArrayList<Book>();
        try {
            JSONObject obj = new JSONObject(response);
            String status = obj.getString(KEY_STATUS);

            if (KEY_SUCCESS.equalsIgnoreCase(status)) {
                JSONArray arrJson = obj.getJSONArray(KEY_DATA);
                JSONObject item;

                for (int i = 0; i < arrJson.length(); i++) {
                    item = arrJson.getJSONObject(i);
                    Book book = new Book();
                    book.setId(item.getString(ID));
                    book.setTitle(item.getString(TITLE));
                    book.setAuthor(item.getString(AUTHOR));
                    book.setPublisher(item.getString(PUBLISHER));
                    book.setImage(item.getString(IMAGE));
                    book.setDesc(item.getString(DESC));
                    book.setPrice(item.getDouble(PRICE));
                    book.setIsPurchased(item.getInt(IS_PURCHASED) != 0);

                    // From here on, item refers to the nested chapter object, so every read below
                    // comes from it and not from the book entry.
                    item = item.getJSONObject(LAST_CHAPTER);
                    book.setChapterId(item.getInt(CHAPTER_ID));
                    book.setBookId(item.getInt(BOOKID));
                    book.setTitleChapter(item.getString(TITLE_CHAPTER));
                    book.setBookMark(item.getInt(BOOKMARKINDEX));
                    book.setImageChapter(item.getString(IMAGE_CHAPTER));
                    book.setTypeChapter(item.getInt(TYPE_CHAPTER));
                    book.setTime(item.getString(TIME));
                    book.setChapterIndex(item.getInt(CHAPTERINDEX));
                    book.setDirectUrl(item.getString(ATTACHMENT));
                    book.setIsChapterPreview(item.getInt("is_preview") == 1);

                    arr.add(book);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Reads only the basic book fields; no last-chapter object is expected.
     */
    public static ArrayList<Book> parseMyOrder(String response) {
        ArrayList<Book> arr = new ArrayList<Book>();
        try {
            JSONObject obj = new JSONObject(response);
            String status = obj.getString(KEY_STATUS);

            if (KEY_SUCCESS.equalsIgnoreCase(status)) {
                JSONArray arrJson = obj.getJSONArray(KEY_DATA);
                JSONObject item;

                for (int i = 0; i < arrJson.length(); i++) {
                    item = arrJson.getJSONObject(i);
                    Book book = new Book();
                    book.setId(item.getString(ID));
                    book.setTitle(item.getString(TITLE));
                    book.setAuthor(item.getString(AUTHOR));
                    book.setPublisher(item.getString(PUBLISHER));
                    book.setImage(item.getString(IMAGE));
                    book.setDesc(item.getString(DESC));
                    book.setPrice(item.getDouble(PRICE));
                    // Books in this response are marked purchased without reading an isPurchased
                    // field.
                    book.setIsPurchased(true);
                    arr.add(book);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return arr;
    }

    /**
     * Category id, order and status are read as ints, so a non-numeric value ends parsing at that
     * entry.
     */
    public static ArrayList<CatagoryObj> parseListCategory(String response) {
        ArrayList<CatagoryObj> arr = new ArrayList<CatagoryObj>();
        try {
            JSONObject obj = new JSONObject(response);
            String status = obj.getString(KEY_STATUS);

            if (KEY_SUCCESS.equalsIgnoreCase(status)) {
                JSONArray arrJson = obj.getJSONArray(KEY_DATA);
                JSONObject item;

                for (int i = 0; i < arrJson.length(); i++) {
                    item = arrJson.getJSONObject(i);
                    CatagoryObj category = new CatagoryObj();
                    category.setId(item.getInt(ID));
                    category.setTitle(item.getString(TITLE));
                    category.setOrder(item.getInt(ORDER));
                    category.setStatus(item.getInt(STATUS));
                    arr.add(category);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return arr;
    }

    /**
     * Returns null when the status is not SUCCESS or the text cannot be parsed before the object
     * is created. The Overview is created before its fields are set, so a failure after that
     * point, such as a missing "view" key, returns a partly filled object instead of null.
     */
    public static Overview parseOverview(String response) {
        Overview overview = null;
        try {
            JSONObject obj = new JSONObject(response);
            String status = obj.getString(KEY_STATUS);

            if (KEY_SUCCESS.equalsIgnoreCase(status)) {
                JSONObject item = obj.getJSONObject(KEY_DATA);
                overview = new Overview();
                overview.setId(item.getString(ID));
                overview.setTitle(item.getString(TITLE));
                overview.setAuthor(item.getString(AUTHOR));
                overview.setPublisher(item.getString(PUBLISHER));
                overview.setImage(item.getString(IMAGE));
                overview.setDescription(item.getString(DESC));
                overview.setCategory(item.getString("category"));
                overview.setView(item.getString("view"));
                // Price is read as a double, so "4.99" and 4.99 both work, but non-numeric text
                // throws.
                overview.setPrice(item.getDouble(PRICE));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return overview;
    }

    /**
     * Comments use the camel-case keys chapterId and bookId at the top level of each entry.
     */
    public static ArrayList<CommentObj> parseListComment(String response) {
        ArrayList<CommentObj> arr = new ArrayList<CommentObj>();
        try {
            JSONObject obj = new JSONObject(response);
            String status = obj.getString(KEY_STATUS);

            if (KEY_SUCCESS.equalsIgnoreCase(status)) {
                JSONArray arrJson = obj.getJSONArray(KEY_DATA);
                JSONObject item;

                for (int i = 0; i < arrJson.length(); i++) {
                    item = arrJson.getJSONObject(i);
                    CommentObj cmt = new CommentObj();
                    cmt.setId(item.getInt(ID));
                    cmt.setChapterId(item.getInt(CHAPTERID));
                    cmt.setBookId(item.getInt(BOOKID));
                    cmt.setName(item.getString(NAME));
                    cmt.setContent(item.getString(CONTENT));
                    // Datetime is read as a long, so it must be numeric; a formatted date string
                    // ends parsing at this comment.
                    cmt.setDatetime(item.getLong(DATETIME));
                    cmt.setStatus(item.getInt(STATUS));
                    arr.add(cmt);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arr;
    }

    /**
     * Returns 0 both for a real page count of zero and for any failure or non-success status, so
     * callers cannot tell them apart.
     */
    public static int getTotalBookPage(String response) {
        int total = 0;
        try {
            JSONObject obj = new JSONObject(response);
            String status = obj.getString(KEY_STATUS);

            if (KEY_SUCCESS.equalsIgnoreCase(status)) {
                total = obj.getInt(ALLPAGE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return total;
    }

    /**
     * Chapter ids, book ids and the bookmark index are kept as strings, while the chapter type is
     * read as an int.
     */
    public static ArrayList<Chapter> parseListChapters(String response) {
        ArrayList<Chapter> arr = new ArrayList<Chapter>();
        try {
            JSONObject obj = new JSONObject(response);
            String status = obj.getString(KEY_STATUS);

            if (KEY_SUCCESS.equalsIgnoreCase(status)) {
                JSONArray arrJson = obj.getJSONArray(KEY_DATA);
                JSONObject item;

                for (int i = 0; i < arrJson.length(); i++) {
                    item = arrJson.getJSONObject(i);
                    Chapter chapter = new Chapter();
                    chapter.setId(item.getString(ID));
                    chapter.setBookId(item.getString(BOOKID));
                    chapter.setTitle(item.getString(TITLE));
                    chapter.setCurrentBookMarkIndex(item.getString(BOOKMARKINDEX));
                    chapter.setType(item.getInt(TYPE));
                    chapter.setAttachedFile(item.getString(ATTACHMENT));
                    chapter.setDescriptionChapter(item.getString(DESC));
                    // Only exactly 1 marks the chapter as a preview.
                    chapter.setIsPreview(item.getInt("is_preview") == 1);
                    arr.add(chapter);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return arr;
    }

    /**
     * All quote fields, including the index and chapter id, are read as strings.
     */
    public static ArrayList<Quote> parseListQuotes(String response) {
        ArrayList<Quote> arr = new ArrayList<Quote>();
        try {
            JSONObject obj = new JSONObject(response);
            String status = obj.getString(KEY_STATUS);
            if (KEY_SUCCESS.equalsIgnoreCase(status)) {
                JSONArray arrJson = obj.getJSONArray(KEY_DATA);
                JSONObject item;

                for (int i = 0; i < arrJson.length(); i++) {
                    item = arrJson.getJSONObject(i);
                    Quote quote = new Quote();
                    quote.setId(item.getString(ID));
                    quote.setQuoteIndex(item.getString(QUOTEINDEX));
                    quote.setContent(item.getString(CONTENT));
                    quote.setChapterId(item.getString(CHAPTERID));
                    quote.setImage(item.getString(IMAGE));
                    arr.add(quote);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("parser", e.getMessage());
        }

        return arr;
    }

    /**
     * Updates only the shared expiry flag and returns nothing. On failure or a non-success status
     * the flag keeps its previous value, because every exception is caught here despite the throws
     * clause.
     */
    public static void parseCheckDevice(String response) throws JSONException {
        try {
            JSONObject obj = new JSONObject(response);
            String status = obj.getString(KEY_STATUS);
            if (KEY_SUCCESS.equalsIgnoreCase(status)) {
                // Only the exact string "1" means expired; any other value, such as "0" or "",
                // clears the flag.
                if (obj.getString("isExpired").equals("1")) {
                    GlobalValue.isExpired = true;
                } else {
                    GlobalValue.isExpired = false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns a User object, which stays empty when parsing fails or the status is not
     * SUCCESS, so callers must check its fields rather than test for null.
     */
    public static User parseUser(String response) throws JSONException {
        User user = new User();
        try {
            JSONObject obj = new JSONObject(response);
            String status = obj.getString(KEY_STATUS);
            if (KEY_SUCCESS.equalsIgnoreCase(status)) {
                JSONObject item = obj.getJSONObject(KEY_DATA);
                user.setId(item.getString("id"));
                user.setFullName(item.getString("full_name"));
                user.setEmail(item.getString("email"));
                user.setUrlImage(item.getString("avatar"));
                user.setPhone(item.getString("phone"));
                user.setIsExpired(item.getString("isExpired"));

                // This only clears the shared expiry flag on "0"; any other value leaves the flag
                // as it was rather than setting it.
                if (user.getIsExpired().equals("0"))
                    GlobalValue.isExpired = false;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return user;
    }

    /**
     * Unlike isSuccessStatus, this lets malformed JSON or a missing status throw JSONException to
     * the caller instead of returning false.
     */
    public static boolean getStatus(String response) throws JSONException {
        boolean result = false;

        JSONObject obj = new JSONObject(response);
        String status = obj.getString(KEY_STATUS);
        if (KEY_SUCCESS.equalsIgnoreCase(status)) {
            result = true;
        }

        return result;
    }

    /**
     * Reads is_subscription from the top level without checking status; only the exact string "1"
     * gives true, and a missing key throws.
     */
    public static boolean parseSettingSubscription(String response) throws JSONException {
        boolean result = false;

        JSONObject obj = new JSONObject(response);
        String status = obj.getString("is_subscription");
        if (status.equals("1"))
            result = true;

        return result;
    }

    /**
     * Throws if the response has no top-level "message" key.
     */
    public static String getMessage(String response) throws JSONException {
        String message;

        JSONObject obj = new JSONObject(response);
        message = obj.getString("message");

        return message;
    }

    /**
     * Returns true only for a SUCCESS response whose isExpired is not "1", and it also updates the
     * shared flag to match. For example, isExpired "0" sets the flag to false and returns true. A
     * failure returns false and leaves the flag unchanged.
     */
    public static boolean parseStatusDevice(String response) throws JSONException {
        boolean result = false;
        try {
            JSONObject obj = new JSONObject(response);
            String status = obj.getString(KEY_STATUS);
            if (KEY_SUCCESS.equalsIgnoreCase(status)) {
                if (obj.getString("isExpired").equals("1")) {
                    GlobalValue.isExpired = true;
                    result = false;
                } else {
                    GlobalValue.isExpired = false;
                    result = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The empty default is always overwritten or skipped by an exception, since a missing key
     * throws to the caller.
     */
    public static String getUrlUnsubscribe(String response) throws JSONException {
        String result = "";

        JSONObject obj = new JSONObject(response);
        result = obj.getString("linkUnSubscribe");

        return result;
    }

    // ====================================================================================
    // =======================  Basic function  ===========================================
    // ====================================================================================

    private static boolean getBooleanValue(JSONObject obj, String name) {
        // Returns false when the key is missing, null or not convertible to a boolean, because
        // every exception is caught.
        boolean value = false;
        try {
            value = obj.getBoolean(name);
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Returns "" both for a JSON null and for a missing key, so the caller never gets null from
     * this helper.
     */
    private static String getStringValue(JSONObject obj, String key) {
        String value = "";
        try {
            value = obj.isNull(key) ? "" : obj.getString(key);
        } catch (JSONException e) {
        }

        return value;
    }

    /**
     * Returns 0 for a null, missing or non-numeric value.
     */
    private static long getLongValue(JSONObject obj, String key) {
        long value = 0;
        try {
            value = obj.isNull(key) ? 0 : obj.getLong(key);
        } catch (JSONException e) {
        }

        return value;
    }

    /**
     * Returns 0 for a null, missing or non-numeric value; a real 0 looks the same.
     */
    private static int getIntValue(JSONObject obj, String key) {
        int value = 0;
        try {
            value = obj.isNull(key) ? 0 : obj.getInt(key);
        } catch (JSONException e) {
        }

        return value;
    }

    /**
     * Computes a primitive double and returns it boxed, defaulting to 0.0 on a null, missing or
     * unreadable value.
     */
    private static Double getDoubleValue(JSONObject obj, String key) {
        double value = 0;
        try {
            value = obj.isNull(key) ? 0 : obj.getDouble(key);
        } catch (JSONException e) {
        }

        return value;
    }

    /**
     * Returns true only if the whole string parses as a decimal int: "12" and "-3" give true,
     * while "1.5", "abc" and values beyond the int range give false.
     */
    public static boolean isInteger(String input) {
        boolean result = true;
        try {
            Integer.parseInt(input);
        } catch (NumberFormatException e) {
            result = false;
        }

        return result;
    }

    /**
     * Returns true only when the key exists and holds a JSON object; a missing key, or a string or
     * array under that key, gives false.
     */
    public static boolean isJsonObject(JSONObject obj, String names) {
        boolean result = true;

        try {
            obj.getJSONObject(names);
        } catch (JSONException e) {
            result = false;
        }

        return result;
    }

    /**
     * Accepts any form Double.parseDouble accepts, so "3", "1.5" and "1e3" give true and "abc"
     * gives false.
     */
    public static boolean isDouble(String input) {
        boolean result = true;
        try {
            Double.parseDouble(input);
        } catch (NumberFormatException e) {
            result = false;
        }

        return result;
    }

}
