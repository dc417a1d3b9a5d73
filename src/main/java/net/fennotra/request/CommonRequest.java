package net.fennotra.request;

/**
 * 只含成功标志和一段文字的回复，如发送验证码、注册、修改资料
 */
public class CommonRequest {
    /**
     * Whether the server handled the request. Wrapper Boolean: it stays null when the server
     * omits the field, so unboxing it directly can throw.
     */
    private Boolean success;
    /**
     * Message shown to the user; for a portrait upload, the new image path relative to the
     * server root.
     */
    private String data;

    /**
     * Returns the wrapper as parsed, so a check like Boolean.TRUE.equals(getSuccess()) treats a
     * missing field the same as false.
     */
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
