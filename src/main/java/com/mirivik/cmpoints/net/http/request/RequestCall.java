/*
 * Wraps one OkHttp Call and turns its outcome into either the raw Response or a StringCallback
 * answer. In the queued path, network failures and non-2xx answers both reach onError, while a
 * successful body is read fully as text before it is posted through AppContext.mainHandler.
 */
package com.mirivik.cmpoints.net.http.request;

import com.mirivik.cmpoints.AppContext;
import com.mirivik.cmpoints.net.http.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * One built request: execute() runs it on the calling thread; execute(callback) runs it in the
 * background and answers on the main thread.
 */
public class RequestCall {
    /**
     * A Call can run only once, so each RequestCall serves one execute or execute(callback), never
     * both.
     */
    private final Call call;

    public RequestCall(Call call) {
        this.call = call;
    }

    /**
     * The caller owns the returned Response and must close it; a non-2xx answer is returned here
     * and is not treated as an error.
     */
    public Response execute() throws IOException {
        return call.execute();
    }

    public void execute(final StringCallback callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(call, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx answer becomes an IOException, so it reaches onError through
                        // the same catch, for example with the message "HTTP 404".
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is read here on the OkHttp worker thread, before posting, because
                    // the finally block closes the response before the posted Runnable runs.
                    final String body = response.body().string();
                    AppContext.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body, 0);
                        }
                    });
                } catch (IOException e) {
                    sendError(call, e, callback);
                } finally {
                    // Closing on every path releases the connection whether the body was read or
                    // an error was sent.
                    response.close();
                }
            }
        });
    }

    /**
     * Errors are posted to the main handler like successes, so both callback methods run on the
     * same thread.
     */
    private void sendError(final Call call, final Exception e, final StringCallback callback) {
        AppContext.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, 0);
            }
        });
    }
}
