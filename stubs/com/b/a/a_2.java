// Stand-in for the unserved networking library's POST request and its builder (a_3); sends with okhttp.
package com.b.a;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {
    private static final OkHttpClient client = new OkHttpClient();

    private final Request request;

    a_2(a_3<?> builder) {
        request = new Request.Builder().url(builder.url).tag(builder.d).post(builder.body.build()).build();
    }

    /**
     * Sends the POST off the main thread; the listener gets the JSON reply, or the error, on the main thread.
     */
    public void a(final com.b.e.g listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, b_2.<JSONObject>a(new com.b.c.a_2(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                b_2<JSONObject> result;
                try {
                    String text = response.body().string();
                    c_2.a().a(text.length(), response.receivedResponseAtMillis() - response.sentRequestAtMillis());
                    result = response.isSuccessful() ? b_2.a(new JSONObject(text))
                            : b_2.<JSONObject>a(new com.b.c.a_2("HTTP " + response.code() + " " + text));
                } catch (IOException | JSONException e) {
                    result = b_2.a(new com.b.c.a_2(e));
                }
                result.c = response;
                deliver(listener, result);
            }
        });
    }

    private static void deliver(final com.b.e.g listener, final b_2<JSONObject> result) {
        com.b.b.b_2.a().a.c().execute(new Runnable() {
            @Override
            public void run() {
                if (result.a()) {
                    listener.a(result.a);
                } else {
                    listener.a(result.b);
                }
            }
        });
    }

    /**
     * Builder of a form-encoded POST. The type parameter is unused; com.b.a_2 creates it with <>.
     */
    public static class a_3<T> {
        final String url;
        final FormBody.Builder body = new FormBody.Builder();
        /** Tag of the request. */
        public Object d;
        /** Priority; kept only, okhttp has no request priority. */
        public e a;

        public a_3(String url) {
            this.url = url;
        }

        /** Adds a body parameter. */
        public a_3<T> a(String key, String value) {
            body.add(key, value);
            return this;
        }

        /** Builds the request. */
        public a_2 a() {
            return new a_2(this);
        }
    }
}
