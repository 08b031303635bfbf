// Stand-in for Fast Android Networking's request: a GET through OkHttp, parsed as a JSON object,
// the listener called on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import java.io.IOException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

public class ANRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String url;
    private final Object tag;

    ANRequest(GetRequestBuilder builder) {
        this.url = builder.url;
        this.tag = builder.tag;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(url).tag(tag).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final ANError error = new ANError(e);
                main.post(() -> listener.onError(error));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        // A failed status reaches onError as an ANError wrapping only this
                        // exception; the library's ANError carries the status code and body.
                        throw new IOException("HTTP " + response.code());
                    }
                    final JSONObject json = new JSONObject(body);
                    main.post(() -> listener.onResponse(json));
                } catch (IOException | JSONException e) {
                    final ANError error = new ANError(e);
                    main.post(() -> listener.onError(error));
                } finally {
                    response.close();
                }
            }
        });
    }

    public static class GetRequestBuilder {
        private final String url;
        private Object tag;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public GetRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The priority is ignored here, unlike Fast Android Networking, which orders queued
         * requests by it.
         */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
