/*
 * Adapter over a Lesson list, one row per lesson, reusing rows through a ViewHolder tag. Each bind
 * loads the teacher portrait from a fixed host into a CircleImageView with Picasso. It then maps
 * lessonType to a bracketed label and color and shows the price, or 免费 when the price equals zero.
 */
package net.fennotra.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;
import java.util.List;

import net.fennotra.R;
import net.fennotra.domains.Lesson;
import net.fennotra.utils.FormatUtil;

/**
 * 课程搜索结果和更多课程列表的适配器，每行显示老师头像、老师名字、课程名、班级类型和价格
 */
public class SearchTeacherResultAdapter extends BaseAdapter {

    private List<Lesson> lessons;
    private Context context;
    private LayoutInflater inflater;

    public SearchTeacherResultAdapter(List<Lesson> lessons, Context context) {
        this.lessons = lessons;
        this.context = context;
    }

    @Override
    public int getCount() {
        return lessons.size();
    }

    @Override
    public Object getItem(int position) {
        return lessons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.lv_search_lesson_result_layout, null);
            holder.teacherHead = (CircleImageView) convertView.findViewById(R.id.iv_teacher_head);
            holder.teacherName = (TextView) convertView.findViewById(R.id.tv_teacher_name);
            holder.lessonName = (TextView) convertView.findViewById(R.id.tv_lesson_name);
            holder.lessonType = (TextView) convertView.findViewById(R.id.tv_lesson_type);
            holder.lessonPrice = (TextView) convertView.findViewById(R.id.tv_lesson_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Lesson lesson = lessons.get(position);
        // getTeacherDetail is read for both the portrait path and the user name, so it must be
        // non-null.
        Picasso.with(context).load("http://www.lessons.example:88/" + lesson.getTeacherDetail().getPortrait()).into(holder.teacherHead);
        holder.teacherName.setText(lesson.getTeacherDetail().getUserName());
        holder.lessonName.setText(lesson.getName());

        // These defaults are reset on every bind: an unlisted type gets no label and color
        // #00FFFFFF, whose 00 alpha is fully transparent, so a recycled row never keeps the
        // previous lesson's label or color.
        String type = "";
        int color = Color.parseColor("#00FFFFFF");
        // A switch on a String compares with equals, so matching is case-sensitive, and a null
        // lessonType throws NullPointerException.
        switch (lesson.getLessonType()) {
            case "base":
                type = "[基础班]";
                color = Color.parseColor("#FFB902");
                break;
            case "strength":
                type = "[强化班]";
                color = Color.parseColor("#FF9A02");
                break;
            case "raise":
                type = "[提高班]";
                color = Color.parseColor("#95D94D");
                break;
            case "rush":
                type = "[冲刺班]";
                color = Color.parseColor("#FF603F");
                break;
        }
        holder.lessonType.setText(type);
        holder.lessonType.setTextColor(color);
        // compareTo is used rather than equals, so a price of 0.00 also shows 免费; for example 199
        // shows as ￥ followed by FormatUtil.formatInt's text.
        holder.lessonPrice.setText(lesson.getPrice().compareTo(BigDecimal.ZERO) == 0 ? "免费" : "￥" + FormatUtil.formatInt(lesson.getPrice()));
        return convertView;
    }

    private class ViewHolder {
        public CircleImageView teacherHead;
        public TextView teacherName;
        public TextView lessonName;
        public TextView lessonType;
        public TextView lessonPrice;
    }
}
