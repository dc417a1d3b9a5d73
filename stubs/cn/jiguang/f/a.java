/*
 * Stand-in for a class of the JPush core SDK (the push service is not rebuilt), named by
 * cn/jiguang/c/d/i.java: two checks on the Context; inert, both false.
 */
package cn.jiguang.f;

import android.content.Context;

public class a {

    public static boolean p(Context context) {
        return false;
    }

    public static boolean q(Context context) {
        return false;
    }
}
