/*
 * Stand-in for OkGo's request base class (com.lzy.okgo.request.BaseRequest): a URL that the
 * download manager turns into an OkHttp 3 request.
 */
package com.lzy.okgo.request;

import okhttp3.Request;

/**
 * A request not yet sent. The download manager sends it, adding a Range header when it resumes.
 */
public abstract class BaseRequest {

    protected String url;

    /**
     * Holds only the URL; OkGo's requests also execute themselves.
     */
    public BaseRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * @return a builder holding the URL and the method; callers may add headers before build()
     */
    public abstract Request.Builder newRequestBuilder();
}
