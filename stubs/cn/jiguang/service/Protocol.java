/*
 * Stand-in for a class of the JPush core SDK (the push service is not rebuilt), named by
 * cn/jiguang/c/d/i.java: its sending of data; inert.
 */
package cn.jiguang.service;

public class Protocol {

    public static void SendData(long connection, byte[] data, int option) {
    }
}
