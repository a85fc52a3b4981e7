/*
 * Builds request parameters for two server calls. One is an ordered list of Apache name-value
 * pairs for registering a device, filled in from PacketUtility. The other is a string map for
 * posting a comment, filled in from a CommentObj.
 */
package com.lorlenor.quick.modelmanager;

import android.content.Context;

import com.lorlenor.quick.PacketUtility;
import com.lorlenor.quick.object.CommentObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class ParameterFactory {
    /**
     * Returns four pairs in a fixed order: app, device_id from PacketUtility.getImei, the given
     * registration id, and app_version from PacketUtility.getVersionName.
     */
    public static List<NameValuePair> createRegistrationIdParams(Context context, String registrationId) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("app", "baptimas_class"));
        nameValuePairs.add(new BasicNameValuePair("device_id",
                PacketUtility.getImei(context)));
        nameValuePairs.add(new BasicNameValuePair("registration_id",
                registrationId));
        nameValuePairs.add(new BasicNameValuePair("app_version",
                PacketUtility.getVersionName(context)));
        return nameValuePairs;
    }

    public static HashMap<String, String> addCommentParams(CommentObj comment) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", comment.getName());
        params.put("content", comment.getContent());
        // Numeric fields become strings by concatenating with an empty string, so a chapter id of
        // 12 is sent as "12".
        params.put("chapterId", comment.getChapterId() + "");
        params.put("bookId", comment.getBookId() + "");
        params.put("status", comment.getStatus() + "");

        return params;
    }
}
