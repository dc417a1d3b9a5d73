/*
 * Stand-in for OkGo's entry class (com.lzy.okgo.OkGo, not served by any registry): keeps the
 * application Context for the download manager, one shared OkHttp 3 client, and makes GET requests.
 */
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.request.GetRequest;

import okhttp3.OkHttpClient;

/**
 * Entry point of the HTTP layer. The app's Application calls {@link #init(Application)} at
 * start-up; the download manager reads the Context from {@link #getContext()}.
 */
public class OkGo {

    private static Context context;
    private static OkHttpClient okHttpClient;

    /**
     * Keeps the application Context. A second call with another Application (a new process, or a
     * new test) makes the download manager load its task list again from that Context.
     */
    public static void init(Application application) {
        context = application;
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    /**
     * @param url absolute URL
     * @return a GET request, sent when it is handed to the download manager
     */
    public static GetRequest get(String url) {
        return new GetRequest(url);
    }
}
