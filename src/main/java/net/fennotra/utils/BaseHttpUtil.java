/*
 * Sends requests to one fixed server on OkHttp's background threads and reports each result to a
 * Handler as a Message. The constructor fixes the target URL. postJson sends a form body and
 * upload sends a multipart body, and both pass through send, which tags a successful body with
 * what 2 or 4 and a network failure or non-2xx status with what 1. The static builders append the
 * stored token to download links.
 */
package net.fennotra.utils;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 访问服务器的工具类，请求在后台线程发出，结果交给handler：what为2时obj是返回的json，
 * what为1时obj是异常，上传的结果what为4
 */
public class BaseHttpUtil {

    private static final String BASE_URL = "http://www.app-server.example:88/";

    private static final OkHttpClient client = new OkHttpClient();

    private Handler handler;

    private String url;

    /**
     * @param handler 接收结果的handler
     * @param path    接口路径，有无开头的"/"均可
     */
    public BaseHttpUtil(Handler handler, String path) {
        this.handler = handler;
        // Stripping one leading slash keeps the joined URL from getting a double slash, so "/a/b"
        // and "a/b" give the same URL.
        this.url = BASE_URL + (path.startsWith("/") ? path.substring(1) : path);
    }

    /**
     * 以表单方式post参数，值为null的参数不发送
     *
     * @param params 参数，可以为null
     */
    public void postJson(Map<String, String> params) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Null values are skipped, and a null or empty map still posts an empty form.
                if (param.getValue() != null) {
                    body.add(param.getKey(), param.getValue());
                }
            }
        }
        send(new Request.Builder().url(url).post(body.build()).build(), 2);
    }

    /**
     * 上传文件，文件的字段名为file
     *
     * @param params  其他参数
     * @param file    要上传的文件
     * @param context 上下文对象
     */
    public void upload(HashMap<String, String> params, File file, Context context) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Unlike postJson, params is iterated here without a null check, so callers must pass a
        // map.
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                body.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        // The file part is always sent as image/png under the name "file", whatever the file's
        // real type.
        body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/png"), file));
        send(new Request.Builder().url(url).post(body.build()).build(), 4);
    }

    private void send(Request request, final int what) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures arrive as what 1 with the IOException as obj, handled on the Handler's
                // looper thread rather than on this callback's thread.
                handler.obtainMessage(1, e).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full before the status check; on a non-2xx code it is
                // dropped and only the code is reported.
                String body = response.body().string();
                if (response.isSuccessful()) {
                    handler.obtainMessage(what, body).sendToTarget();
                } else {
                    handler.obtainMessage(1, new IOException("HTTP " + response.code())).sendToTarget();
                }
            }
        });
    }

    /**
     * 获得课程音频的地址
     *
     * @param catalogId 目录ID
     * @param context   上下文对象
     * @return 音频地址
     */
    public static String getCategoryDownloadUrl(Long catalogId, Context context) {
        return BASE_URL + "teacherLesson/listen.action?catelogId=" + catalogId + "&access_token=" + SPUtils.getToken();
    }

    /**
     * 获得文本文件的下载地址
     *
     * @param fileId  文件ID
     * @param context 上下文对象
     * @return 下载地址
     */
    public static String getTextDownloadUrl(Long fileId, Context context) {
        return BASE_URL + "teacherLesson/downloadTxt.action?fileId=" + fileId + "&access_token=" + SPUtils.getToken();
    }
}
