/*
 * Subclasses get exactly one of the two methods per call, and RequestCall always passes 0 as the
 * id.
 */
package com.mirivik.cmpoints.net.http.callback;

import okhttp3.Call;

/**
 * The answer of RequestCall.execute(callback), on the main thread: the body as text, or the
 * failure.
 */
public abstract class StringCallback {
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
