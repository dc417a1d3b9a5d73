/*
 * Stand-in for a class of the JPush core SDK (the push service is not rebuilt), named by
 * cn/jiguang/c/d/i.java: its start-up; inert, it reports the core as not started.
 */
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {

    public static boolean init(Context context, boolean b) {
        return false;
    }
}
