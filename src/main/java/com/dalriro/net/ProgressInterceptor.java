/*
 * Forwards the request unchanged, then returns a copy of the response whose body is the original
 * body wrapped together with the listener, so progress is reported while the caller reads it.
 * Every response shares the one listener given to the constructor.
 */
package com.dalriro.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * OkHttp interceptor that wraps each response body in a ProgressResponseBody, so reading the body
 * reports its progress to the listener.
 */
public class ProgressInterceptor implements Interceptor {

    private final ProgressListener listener;

    public ProgressInterceptor(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        return response.newBuilder()
                .body(new ProgressResponseBody(response.body(), listener))
                .build();
    }
}
