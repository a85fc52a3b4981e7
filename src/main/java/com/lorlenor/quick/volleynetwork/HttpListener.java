/*
 * Generic callback interface that hands its implementer a response of type T through
 * onHttpRespones.
 */
package com.lorlenor.quick.volleynetwork;

public interface HttpListener<T> {
    void onHttpRespones(T response);
}
