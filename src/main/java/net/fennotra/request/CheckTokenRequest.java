package net.fennotra.request;

/**
 * 校验令牌时，服务器返回的信息
 */
public class CheckTokenRequest {
    /**
     * Whether the server handled the request. Wrapper Boolean: it stays null when the server
     * omits the field, so unboxing it directly can throw.
     */
    private Boolean success;
    /**
     * Encoded user id, handed to SPUtils.setUID.
     */
    private String encodeUserId;
    /**
     * Boxed Long: null when the reply omits it, so check before unboxing.
     */
    private Long userId;

    /**
     * Test with Boolean.TRUE.equals(getSuccess()), so a missing field counts as failure.
     */
    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getEncodeUserId() {
        return encodeUserId;
    }

    public void setEncodeUserId(String encodeUserId) {
        this.encodeUserId = encodeUserId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
