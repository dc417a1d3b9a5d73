/*
 * Stand-in for a class of the JPush core SDK (the push service is not rebuilt), named by
 * cn/jiguang/c/d/i.java: a byte transform; inert, it gives the data back unchanged.
 */
package cn.jiguang.c.e.a.a;

public class b {

    public static byte[] a(byte[] data, int mode) {
        return data;
    }
}
