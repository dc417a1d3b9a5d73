/*
 * Stand-in for a class of the JPush core SDK (the push service is not rebuilt), named by
 * cn/jiguang/c/d/i.java: a state flag; inert.
 */
package cn.jiguang.c.b;

public class b {

    public static int a;

    public static boolean c() {
        return false;
    }
}
