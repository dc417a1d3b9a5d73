/*
 * Holds the WeChat Pay parameters parsed from the order reply's payData; the caller copies them
 * into a PayReq to start the payment. Each field takes the JSON key of the same name.
 */
package net.fennotra.domains;

/**
 * 微信支付的参数，从下单回复的 payData 转换而来。
 */
public class WXPayData {
    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * JSON key "packages"; it goes into PayReq.packageValue.
     */
    private String packages;
    private String noncestr;
    /**
     * Boxed Long, so it is null when the reply leaves it out, and unboxing that null throws.
     */
    private Long timestamp;
    /**
     * Signature over the other fields, as sent by the server; it matches only if those fields are
     * passed on with exactly the values received.
     */
    private String sign;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getPackages() {
        return packages;
    }

    public void setPackages(String packages) {
        this.packages = packages;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
