package net.fennotra.domains;

import java.math.BigDecimal;

/**
 * 优惠券，usableCoupons.action 的列表元素。
 */
public class Coupon {
    /**
     * A String: it is sent back unchanged as the couponIds parameter.
     */
    private String couponId;
    private String couponName;
    private String couponType;
    private String couponDesc;
    /**
     * Face value. BigDecimal, so compare with compareTo, since equals also weighs scale.
     */
    private BigDecimal money;
    /**
     * End of validity in milliseconds, unlike the other times of the server, which are in
     * seconds.
     */
    private Long endTime;

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public String getCouponDesc() {
        return couponDesc;
    }

    public void setCouponDesc(String couponDesc) {
        this.couponDesc = couponDesc;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    /**
     * Boxed Long: it may be null, and unboxing a null, for example to build a date, throws
     * NullPointerException.
     */
    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }
}
