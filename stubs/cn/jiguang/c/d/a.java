/*
 * Stand-in for a class of the JPush core SDK (the push service is not rebuilt), named by
 * cn/jiguang/c/d/i.java: an action handler; inert.
 */
package cn.jiguang.c.d;

import android.content.Context;
import android.os.Bundle;

public class a {

    public static void a() {
    }

    public static void a(Context context, String str, long connection, Bundle bundle, int value) {
    }
}
