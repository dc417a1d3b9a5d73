/*
 * Binds each grid cell to the RecommendData one past its position and to that item's Lesson. A
 * cell shows the picture loaded by Picasso from a fixed host, the name, the price and the study
 * count. getCount, getItem and getView apply the same shift, so every index stays within the list.
 */
package net.fennotra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.List;

import net.fennotra.R;
import net.fennotra.domains.Lesson;
import net.fennotra.domains.RecommendData;
import net.fennotra.utils.FormatUtil;

/**
 * Index---推荐课程。第 0 个推荐课程由首页的大图显示，所以网格从第 1 个开始，
 * 网格位置 position 对应列表中的 position + 1。
 */
public class RecommendClassGridAdapter extends BaseAdapter {

    private List<RecommendData> recommendClasses;
    private Context context;

    public RecommendClassGridAdapter(List<RecommendData> recommendClasses, Context context) {
        this.recommendClasses = recommendClasses;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Example: 5 recommendations give 4 cells (list indexes 1 to 4); 1 or 0 give none, which
        // keeps position + 1 in range.
        return recommendClasses.size() > 1 ? recommendClasses.size() - 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        return recommendClasses.get(position + 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Cells are inflated once and their views cached in a ViewHolder tag; recycled cells are
        // fully rebound below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.gv_home_recommend_class_item_layout, null);
            viewHolder.lessonImage = (ImageView) convertView.findViewById(R.id.iv_recommend_class_image);
            viewHolder.lessonName = (TextView) convertView.findViewById(R.id.tv_recommend_class_name);
            viewHolder.lessonPrice = (TextView) convertView.findViewById(R.id.tv_recommend_class_price);
            viewHolder.studyNumber = (TextView) convertView.findViewById(R.id.tv_recommend_class_study_number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RecommendData data = recommendClasses.get(position + 1);
        Lesson lesson = data.getLesson();
        Picasso.with(context).load("http://www.media-host.example:88/" + data.getRecommendPic()).into(viewHolder.lessonImage);
        viewHolder.lessonName.setText(lesson.getName());
        // compareTo is used rather than equals, so 0 and 0.00 both count as free; any other price
        // is shown as ￥ followed by FormatUtil.formatInt's text.
        viewHolder.lessonPrice.setText(lesson.getPrice().compareTo(BigDecimal.ZERO) == 0 ? "免费" : "￥" + FormatUtil.formatInt(lesson.getPrice()));
        viewHolder.studyNumber.setText(lesson.getStudyNum() + "人在学");
        return convertView;
    }

    class ViewHolder {
        public ImageView lessonImage;
        public TextView lessonName;
        public TextView lessonPrice;
        public TextView studyNumber;
    }
}
