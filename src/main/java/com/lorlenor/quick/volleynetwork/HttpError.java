/*
 * Callback interface whose single method hands its implementer a Volley VolleyError to handle.
 */
package com.lorlenor.quick.volleynetwork;

import com.android.volley.VolleyError;

public interface HttpError {
    void onHttpError(VolleyError error);
}
