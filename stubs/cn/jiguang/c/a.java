/*
 * Stand-in for a class of the JPush core SDK (the push service is not rebuilt), named by
 * cn/jiguang/c/d/i.java: a string field; inert.
 */
package cn.jiguang.c;

public class a {

    public static String f;
}
