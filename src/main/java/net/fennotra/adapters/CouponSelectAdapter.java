package net.fennotra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.fennotra.R;
import net.fennotra.domains.Coupon;
import net.fennotra.utils.FormatUtil;

/**
 * 下单时选择优惠券的列表，每行显示优惠券类型、名称、金额和有效期
 */
public class CouponSelectAdapter extends BaseAdapter {

    private List<Coupon> coupons;
    private Context context;

    public CouponSelectAdapter(List<Coupon> coupons, Context context) {
        this.coupons = coupons;
        this.context = context;
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_coupon_select_layout, null);
            viewHolder.couponType = (TextView) convertView.findViewById(R.id.tv_coupon_type);
            viewHolder.couponName = (TextView) convertView.findViewById(R.id.tv_coupon_name);
            viewHolder.money = (TextView) convertView.findViewById(R.id.tv_coupon_money);
            viewHolder.endTime = (TextView) convertView.findViewById(R.id.tv_coupon_end_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Coupon coupon = coupons.get(position);
        viewHolder.couponType.setText(coupon.getCouponType());
        viewHolder.couponName.setText(coupon.getCouponName());
        viewHolder.money.setText("￥" + String.valueOf(coupon.getMoney()));
        // endTime 是毫秒
        viewHolder.endTime.setText("有效期至" + FormatUtil.formatDate(coupon.getEndTime().longValue()));
        return convertView;
    }

    class ViewHolder {
        public TextView couponType;
        public TextView couponName;
        public TextView money;
        public TextView endTime;
    }
}
