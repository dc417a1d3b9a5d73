/*
 * Holds the LoginInfo object that the server's reply carries in its data field; unlike most
 * replies, it keeps no success flag.
 */
package net.fennotra.request;

import net.fennotra.domains.LoginInfo;

/**
 * 第三方登录前，服务器返回的登录信息
 */
public class LoginInfoRequest {
    /**
     * An object, not a list.
     */
    private LoginInfo data;

    public LoginInfo getData() {
        return data;
    }

    public void setData(LoginInfo data) {
        this.data = data;
    }
}
