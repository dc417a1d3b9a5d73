/*
 * Renders purchased lessons as rows. getView loads the teacher's portrait through Picasso from a
 * fixed server prefix plus the portrait path. It also shows teacher, lesson name and price, maps
 * the lesson type to a coloured bracketed label, and toggles an overdue marker. getItem always
 * returns null, so callers must read from the lessons list they passed in.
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

import java.util.List;

import net.fennotra.R;
import net.fennotra.domains.Lesson;

/**
 * 课程列表的适配器
 */
public class PayedCourseAdapter extends BaseAdapter {

    private Context context;
    private List<Lesson> lessons;

    public PayedCourseAdapter(List<Lesson> lessons, Context context) {
        this.lessons = lessons;
        this.context = context;
    }

    @Override
    public int getCount() {
        return lessons.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_payed_course_layout, null);
            holder.iv_head = (CircleImageView) convertView.findViewById(R.id.iv_head);
            holder.teacher_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.lesson_name = (TextView) convertView.findViewById(R.id.tv_lesson_name);
            holder.lesson_type = (TextView) convertView.findViewById(R.id.lesson_type);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.tv_is_overdue = (TextView) convertView.findViewById(R.id.tv_is_overdue);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Lesson lesson = lessons.get(position);
        // The portrait path from getTeacherDetail is appended to a fixed host prefix, so it must
        // be a path relative to that server.
        Picasso.with(context).load("http://www.lessons.example:88/" + lesson.getTeacherDetail().getPortrait()).into(holder.iv_head);
        // Calling toString() on getUserName and getName means a null value there throws rather
        // than showing blank text.
        holder.teacher_name.setText(lesson.getTeacherDetail().getUserName().toString());
        holder.lesson_name.setText(lesson.getName().toString());
        // The price is concatenated as it is after the yuan sign, so a price of 199 shows "￥199"
        // and the value's own string form decides any decimals.
        holder.price.setText("￥" + lesson.getPrice());

        // These are the defaults when the type matches no case: an empty label in a fully
        // transparent colour, so nothing visible shows. A switch on a null String throws
        // NullPointerException.
        String lesson_type = "";
        int color = Color.parseColor("#00FFFFFF");
        switch (lesson.getLessonType()) {
            case "base":
                lesson_type = "[基础班]";
                color = Color.parseColor("#FFB902");
                break;
            case "strength":
                lesson_type = "[强化班]";
                color = Color.parseColor("#FF9A02");
                break;
            case "raise":
                lesson_type = "[提高班]";
                color = Color.parseColor("#95D94D");
                break;
            case "rush":
                lesson_type = "[冲刺班]";
                color = Color.parseColor("#FF603F");
                break;
        }
        holder.lesson_type.setText(lesson_type);
        holder.lesson_type.setTextColor(color);

        // getExpires returns a Boolean, unboxed here, so null would throw.
        boolean is_overdue = lesson.getExpires();
        // Hidden again otherwise, so a recycled row that showed an overdue lesson does not keep
        // the marker for a later lesson.
        if (is_overdue){
            holder.tv_is_overdue.setVisibility(View.VISIBLE);
        } else {
            holder.tv_is_overdue.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        CircleImageView iv_head;
        TextView teacher_name;
        TextView lesson_name;
        TextView lesson_type;
        TextView price;
        TextView tv_is_overdue;
    }
}
