package net.fennotra.request;

/**
 * 登录或绑定手机号后，服务器返回的令牌信息
 */
public class TokenRequest {
    /**
     * JSON key "access_token"; null or empty when the login was refused.
     */
    private String access_token;
    /**
     * Whether a third-party login still has to bind a phone number.
     */
    private Boolean needSetPhone;
    /**
     * Whether the server handled the request. Wrapper Boolean: it stays null when the server
     * omits the field, so unboxing it directly can throw.
     */
    private Boolean success;
    private String data;

    /**
     * The accessor keeps the underscore name of the field it returns.
     */
    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    /**
     * Wrapper Boolean, null when absent. Test it with Boolean.TRUE.equals before deciding whether
     * a phone must be bound.
     */
    public Boolean getNeedSetPhone() {
        return needSetPhone;
    }

    public void setNeedSetPhone(Boolean needSetPhone) {
        this.needSetPhone = needSetPhone;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
