/*
 * Shows lessons as rows with a name, a bracketed class-type label coloured by type, and a price
 * shown as free when it is zero. Until setShowAll(true) is called, at most four rows are reported;
 * toggling it changes getCount, and the list shows the new count once it is next refreshed. Rows
 * are recycled through a holder kept in the view tag.
 */
package net.fennotra.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import net.fennotra.R;
import net.fennotra.domains.Lesson;
import net.fennotra.utils.FormatUtil;

public class CourseListAdapter extends BaseAdapter {

    private List<Lesson> lessons;
    private Context context;
    /**
     * False by default, so a new adapter starts with the four-row cap.
     */
    private boolean isShowAll;
    private LayoutInflater inflater;

    public CourseListAdapter(List<Lesson> lessons, Context context) {
        this.lessons = lessons;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows instead of failing in size().
        if (lessons == null) {
            return 0;
        }
        if (isShowAll) {
            return lessons.size();
        } else {
            // Caps the rows at four: 7 lessons give 4 rows, 3 lessons give 3.
            return 4 > lessons.size() ? lessons.size() : 4;
        }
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
            // The inflater is created only when a new row must be inflated; recycled rows never
            // touch it.
            inflater = LayoutInflater.from(context);
            holder = new ViewHolder();
            // Inflating with a null root drops the layout_ attributes of the layout's root
            // element.
            convertView = inflater.inflate(R.layout.lv_teachers_class_item_layout, null);
            holder.lessonName = (TextView) convertView.findViewById(R.id.tv_course_name);
            holder.lessonType = (TextView) convertView.findViewById(R.id.tv_course_type);
            holder.lessonPrice = (TextView) convertView.findViewById(R.id.tv_course_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Lesson lesson = lessons.get(position);
        String type = "";
        // Starts with an empty label in transparent colour, so a lesson type matching no case
        // clears whatever a recycled row showed before.
        int color = Color.parseColor("#00FFFFFF");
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
        holder.lessonName.setText(lesson.getName());
        // compareTo ignores scale, so a price of 0.00 counts as free, where
        // equals(BigDecimal.ZERO) would be false for it; other prices get a yuan sign before the
        // formatted amount.
        holder.lessonPrice.setText(lesson.getPrice().compareTo(BigDecimal.ZERO) == 0 ? "免费" : "￥" + FormatUtil.formatInt(lesson.getPrice()));
        return convertView;
    }

    public void setShowAll(boolean showAll) {
        this.isShowAll = showAll;
    }

    public boolean isShowAll() {
        return isShowAll;
    }

    private class ViewHolder {
        public TextView lessonName;
        public TextView lessonType;
        public TextView lessonPrice;
    }
}
