/*
 * Shows coupons as rows with the name, an expiry line built from the end time, the description and
 * the amount. Row views are cached in a ViewHolder stored as the row's tag.
 */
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

public class CouponListAdapter extends BaseAdapter {
    private List<Coupon> coupons;
    private Context context;

    public CouponListAdapter(List<Coupon> coupons, Context context) {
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Coupon coupon = coupons.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // The inflater is fetched from the context for each new row, and the null parent means
            // the root's layout_* attributes are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_coupon_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.couponName = (TextView) convertView.findViewById(R.id.tv_coupon_name);
            viewHolder.endTime = (TextView) convertView.findViewById(R.id.tv_coupon_end_time);
            viewHolder.description = (TextView) convertView.findViewById(R.id.tv_coupon_description);
            viewHolder.money = (TextView) convertView.findViewById(R.id.tv_coupon_money);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.couponName.setText(coupon.getCouponName());
        // Unboxing with longValue requires a non-null end time; FormatUtil.formatDate turns the
        // number into a date after the "有效期至" prefix.
        viewHolder.endTime.setText("有效期至" + FormatUtil.formatDate(coupon.getEndTime().longValue()));
        viewHolder.description.setText(coupon.getCouponDesc());
        // String.valueOf makes the amount text, so setText never reads a number as a string
        // resource id.
        viewHolder.money.setText(String.valueOf(coupon.getMoney()));
        return convertView;
    }

    class ViewHolder {
        public TextView couponName;
        public TextView endTime;
        public TextView description;
        public TextView money;
    }
}
