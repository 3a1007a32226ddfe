/*
 * The three public methods differ only in how they build the request. Each hands it to send, which
 * adds the configuration's headers, makes a client with the configuration's timeout and enqueues
 * the call. A network failure, a non-2xx status, a converter exception or a result each reaches
 * the callback through one post to the main-thread handler.
 */
package com.github.http;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.github.http.callback.RequestCallback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Sends requests with OkHttp: a GET, a POST of form params or a POST of a JSON body. The
 * body is converted off the main thread and the callback runs on the main thread.
 */
public final class EasyHttp {
    /**
     * One shared client; send derives per-request clients from it, which share its connection pool
     * and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static <T> void get(@NonNull Configuration configuration, @NonNull String url,
                               @NonNull Converter<ResponseBody, T> converter, @NonNull RequestCallback<T> callback) {
        send(configuration, new Request.Builder().url(url).get(), converter, callback);
    }

    public static <T> void postForm(@NonNull Configuration configuration, @NonNull String url, @NonNull Map<String, ?> params,
                                    @NonNull Converter<ResponseBody, T> converter, @NonNull RequestCallback<T> callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // Null values are left out: {a=1, b=null} sends the form a=1. Other values go through
            // String.valueOf.
            if (entry.getValue() != null) {
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        send(configuration, new Request.Builder().url(url).post(form.build()), converter, callback);
    }

    public static <T> void postJson(@NonNull Configuration configuration, @NonNull String url, @NonNull String body,
                                    @NonNull Converter<ResponseBody, T> converter, @NonNull RequestCallback<T> callback) {
        RequestBody requestBody = RequestBody.create(body, MediaType.get("application/json; charset=utf-8"));
        send(configuration, new Request.Builder().url(url).post(requestBody), converter, callback);
    }

    private static <T> void send(Configuration configuration, Request.Builder builder,
                                 Converter<ResponseBody, T> converter, RequestCallback<T> callback) {
        if (configuration.headers != null) {
            for (Map.Entry<String, String> header : configuration.headers.entrySet()) {
                // header replaces any earlier value of the same name.
                builder.header(header.getKey(), header.getValue());
            }
        }
        // Example: timeout 15 gives 15 seconds each for connecting, reading and writing; a timeout
        // ends in onFailure.
        OkHttpClient timed = client.newBuilder()
                .connectTimeout(configuration.timeout, TimeUnit.SECONDS)
                .readTimeout(configuration.timeout, TimeUnit.SECONDS)
                .writeTimeout(configuration.timeout, TimeUnit.SECONDS)
                .build();
        // enqueue runs the call and both callbacks on OkHttp's dispatcher threads.
        timed.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                handler.post(() -> callback.onError(e));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // Example: status 404 becomes an IOException with the text HTTP 404, which
                        // the catch below passes to onError.
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is read and converted here, on the network thread; only the
                    // delivery is posted.
                    T result = converter.convert(response.body());
                    handler.post(() -> callback.onResponse(response, result));
                } catch (Exception e) {
                    handler.post(() -> callback.onError(e));
                } finally {
                    // Closing in finally releases the connection whether conversion succeeded or
                    // threw.
                    response.close();
                }
            }
        });
    }
}
