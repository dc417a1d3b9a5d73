/*
 * Stand-in for a class of the JPush core SDK (the push service is not rebuilt), named by
 * cn/jiguang/c/d/i.java: the job i hands to the executor; inert, running it does nothing.
 */
package cn.jiguang.c.d;

import android.content.Context;
import android.os.Bundle;

final class j implements Runnable {

    j(i manager, Context context, String action, Bundle bundle, int kind) {
    }

    @Override
    public void run() {
    }
}
