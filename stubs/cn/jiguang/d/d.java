/*
 * Stand-in for a class of the JPush core SDK (the push service is not rebuilt), named by
 * cn/jiguang/c/d/i.java: its logger; inert.
 */
package cn.jiguang.d;

public class d {

    public static void c(String tag, String message) {
    }

    public static void g(String tag, String message) {
    }

    public static void h(String tag, String message) {
    }
}
