/*
 * Callback pair for model requests, reporting a parsed result or a Volley failure.
 */
package com.lorlenor.quick.modelmanager;

import com.android.volley.VolleyError;

import org.json.JSONException;

public interface ModelManagerListener {
	void onSuccess(Object info) throws JSONException;
	void onError(VolleyError error);
}
