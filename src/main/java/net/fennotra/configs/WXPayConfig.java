package net.fennotra.configs;

/**
 * 微信登录和支付回调之间共享的状态
 */
public class WXPayConfig {

    /**
     * 微信回调的错误码，-1表示还没有回调
     */
    public static int errorCode = -1;

    /**
     * 微信登录回调带回的code
     */
    public static String code;

    /**
     * 微信登录回调带回的state
     */
    public static String state;

    /**
     * 最后一次发起支付的课程ID
     */
    public static Long lastViewedLessonId;

    /**
     * 最后一次发起支付的订单ID
     */
    public static Long lastCalledOrderId;
}
