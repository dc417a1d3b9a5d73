/*
 * Adds no behavior: the coupon list and context go unchanged to CouponListAdapter, which builds
 * every row.
 */
package net.fennotra.adapters;

import android.content.Context;

import java.util.List;

import net.fennotra.domains.Coupon;

/**
 * 下单时选择优惠券的列表，行与{@link CouponListAdapter}相同
 */
public class CouponSelectAdapter extends CouponListAdapter {

    public CouponSelectAdapter(List<Coupon> coupons, Context context) {
        super(coupons, context);
    }
}
