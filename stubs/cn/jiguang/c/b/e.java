/*
 * Stand-in for a class of the JPush core SDK (the push service is not rebuilt), named by
 * cn/jiguang/c/d/i.java: its core actions; inert.
 */
package cn.jiguang.c.b;

import android.content.Context;
import android.os.Bundle;

public class e {

    private static final e INSTANCE = new e();

    public static e a() {
        return INSTANCE;
    }

    public static void a(byte[] data, String str, int code) {
    }

    public void a(Context context) {
    }

    public void a(Bundle bundle) {
    }

    public void a(String str, Bundle bundle) {
    }

    public void a(String str, Bundle bundle, String value) {
    }

    public int b() {
        return 0;
    }

    public void b(Bundle bundle) {
    }

    public void f() {
    }
}
