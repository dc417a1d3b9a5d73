/*
 * Keeps the login token, phone number, an encoded user ID and one extra string in a single private
 * SharedPreferences file, and builds external-storage download paths from that encoded ID. Every
 * accessor goes through the static sharedPreferences field, so init must run before any other call
 * or that field is still null. Setters write with commit, which saves to disk synchronously before
 * returning. Getters return an empty string for a key that was never written.
 */
package net.fennotra.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

/**
 * SharedPreferences的工具类，由于{@code SharedPreferences}底层是把存储信息保存到手机磁盘中，所以此工具不适合保存过大的数据
 */
public class SPUtils {

    //登陆标识，需要持久化到SP里
    private static final String ACCESS_TOKEN = "access_token";

    //保存登陆的手机号参数
    private static final String PHONE_NUMBER = "phone_number";

    //保存当前登陆用户ID，由于需要把用户ID作为目录名，所以不直接保存用户ID，而是保存用户ID的MD5值
    private static final String MD5_USER_ID = "md5UserId";

    /**
     * Key for an opaque string that saveUmengData stores and getUmengData returns unchanged.
     */
    private static final String UMENG_DATA = "UmengData";

    /**
     * Shared by every method and assigned only in init.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * 初始化{@code sharedPreferences}，需要在使用其他方法之前调用
     *
     * @param context 上下文对象
     */
    public static void init(Context context) {
        // All keys live in this one named file; MODE_PRIVATE keeps the file private to this app.
        sharedPreferences = context.getSharedPreferences("crazy", Context.MODE_PRIVATE);
    }

    public static String getToken() {
        return sharedPreferences.getString(ACCESS_TOKEN, "");
    }

    public static void setToken(String token) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ACCESS_TOKEN, token);
        // commit blocks the calling thread until the write finishes, so the token is on disk once
        // setToken returns.
        editor.commit();
    }

    public static String getPhoneNumber() {
        return sharedPreferences.getString(PHONE_NUMBER, "");
    }

    public static void setPhoneNumber(String phoneNumber) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PHONE_NUMBER, phoneNumber);
        editor.commit();
    }

    /**
     * 获得本地音频文件的存储路径{@code /fennotra/.download/用户id/lessonName/audio/}，其中lessonName是课程的名称
     *
     * @param lessonName 课程名称
     *
     * @return 音频文件的存储路径
     */
    public static String getAudioDownloadPath(String lessonName) {
        // With no user ID saved, uid is "" and the path collapses to
        // "/fennotra/.download//lessonName/audio/", shared by every user.
        String uid = sharedPreferences.getString(MD5_USER_ID, "");
        // Example: with stored ID "ab" and lessonName "L1" this gives <external
        // root>/fennotra/.download/ab/L1/audio/, ending in a slash so a file name can be appended
        // directly.
        String path = Environment.getExternalStorageDirectory().getPath() +
                "/fennotra/.download/" +
                uid +
                "/" +
                lessonName +
                "/audio/";
        return path;
    }

    /**
     * 获得本地文本文件的存储路径{@code /fennotra/download/用户id/lessonName/text/}，其中lessonName是课程的名称
     *
     * @param lessonName 课程名称
     *
     * @return 文本文件的存储路径
     */
    public static String getTextDownloadPath(String lessonName) {
        String uid = sharedPreferences.getString(MD5_USER_ID, "");
        // Unlike the audio path, this uses a "download" folder with no leading dot, so a lesson's
        // text files sit in a separate tree from its audio.
        String path = Environment.getExternalStorageDirectory().getPath() +
                "/fennotra/download/" +
                uid +
                "/" +
                lessonName +
                "/text/";
        return path;
    }

    /**
     * 获得用户下文件信息的存储路径{@code fennotra/.download/用户id/downloadinfo/}
     *
     * @return 文件信息路径
     */
    public static String getDownloadInfoPath() {
        String uid = sharedPreferences.getString(MD5_USER_ID, "");
        // Per-user folder in the same .download tree as the audio files, but not tied to any
        // lesson.
        String path = Environment.getExternalStorageDirectory().getPath() +
                "/fennotra/.download/" +
                uid +
                "/downloadinfo/";
        return path;
    }

    /**
     * 把传入字符串进行MD5编码然后存储到SP里
     *
     * @param uid 传入字符串，一般为用户ID
     */
    public static void setUID(String uid) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stores the result of MD5Utils.encode rather than the raw uid, so getUID and the path
        // builders only ever see the encoded form.
        editor.putString(MD5_USER_ID, MD5Utils.encode(uid));
        editor.commit();
    }

    /**
     * 返回上次SP里存储的用户ID的MD5值
     *
     * @return 用户ID的MD5值
     */
    public static String getUID() {
        return sharedPreferences.getString(MD5_USER_ID, "");
    }

    /**
     * 保存友盟相关传回来的数据
     *
     * @param data 友盟相关的数据
     */
    public static void saveUmengData(String data) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(UMENG_DATA, data);
        editor.commit();
    }

    /**
     * 返回SP里上次保存的友盟相关数据
     *
     * @return 上次保存下来的数据
     */
    public static String getUmengData() {
        return sharedPreferences.getString(UMENG_DATA, "");
    }

}
