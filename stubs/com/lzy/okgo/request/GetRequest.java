/*
 * Stand-in for OkGo's GET request (com.lzy.okgo.request.GetRequest) over OkHttp 3.
 */
package com.lzy.okgo.request;

import okhttp3.Request;

/**
 * A GET of {@link #getUrl()}.
 */
public class GetRequest extends BaseRequest {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    public Request.Builder newRequestBuilder() {
        return new Request.Builder().url(url).get();
    }
}
