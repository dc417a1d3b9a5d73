/*
 * Carries the scope and state strings that go into a WeChat authorization request, each with a
 * plain getter and setter.
 */
package net.fennotra.domains;

/**
 * 第三方登录所需的信息，放进微信的授权请求。
 */
public class LoginInfo {
    private String scope;
    private String state;

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
