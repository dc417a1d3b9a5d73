/*
 * Stand-in for a class of the JPush core SDK (the push service is not rebuilt), named by
 * cn/jiguang/c/d/i.java: a connection id; inert, it stays 0.
 */
package cn.jiguang.c.b;

import java.util.concurrent.atomic.AtomicLong;

public class g {

    public static final AtomicLong a = new AtomicLong();
}
