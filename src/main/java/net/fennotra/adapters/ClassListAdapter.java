/*
 * Shows a teacher's courses as rows with the course name, the price after a yen sign, and a
 * bracketed class label whose text and colour depend on the course type. Rows are reused through a
 * ViewHolder kept in the view's tag.
 */
package net.fennotra.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.fennotra.R;
import net.fennotra.domains.Course;

public class ClassListAdapter extends BaseAdapter {
    private List<Course> courses;
    private Context context;
    private LayoutInflater inflater;

    public ClassListAdapter(List<Course> courses, Context context) {
        this.courses = courses;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The null parent means the root's layout_* attributes from the XML are not applied.
            convertView = inflater.inflate(R.layout.lv_teacher_detail_class_item_layout, null);
            viewHolder.courseName = (TextView) convertView.findViewById(R.id.tv_course_name);
            viewHolder.courseType = (TextView) convertView.findViewById(R.id.tv_course_type);
            viewHolder.coursePrice = (TextView) convertView.findViewById(R.id.tv_course_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Course course = courses.get(position);
        String courseTypeStr = "";
        // Alpha 00 makes this default fully transparent; together with the empty text, it is what
        // a type outside the four cases shows.
        int courseTypeColor = Color.parseColor("#00FFFFFF");
        // Switching on an enum needs a non-null value; a null course type throws a
        // NullPointerException here.
        switch (course.getCourseType()) {
            case BASE:
                courseTypeStr = "[基础班]";
                courseTypeColor = Color.parseColor("#FFB902");
                break;
            case STRENTHEN:
                courseTypeStr = "[强化班]";
                courseTypeColor = Color.parseColor("#FF9A02");
                break;
            case IMPROVE:
                courseTypeStr = "[提高班]";
                courseTypeColor = Color.parseColor("#95D94D");
                break;
            case SPLIT:
                courseTypeStr = "[冲刺班]";
                courseTypeColor = Color.parseColor("#FF603F");
                break;
        }
        viewHolder.courseType.setText(courseTypeStr);
        // The colour is reset on every bind, so a recycled row never keeps a previous course's
        // colour.
        viewHolder.courseType.setTextColor(courseTypeColor);
        viewHolder.courseName.setText(course.getCourseName());
        // The price is shown in its default string form after the yen sign, with no rounding or
        // formatting.
        viewHolder.coursePrice.setText("￥" + course.getPrice());
        return convertView;
    }


    class ViewHolder {
        public TextView courseName;
        public TextView courseType;
        public TextView coursePrice;
    }
}
