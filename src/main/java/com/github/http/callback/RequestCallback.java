package com.github.http.callback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.Response;

/**
 * Receives the outcome of one request on the main thread: onResponse with the HTTP response and
 * the converted body (null when the converter gave none), onError when the request or the
 * conversion failed.
 */
public interface RequestCallback<T> {
    void onResponse(@NonNull Response response, @Nullable T t);

    void onError(@NonNull Throwable t);
}
