/*
 * Lists one teacher's lessons. Each row shows the lesson name, a coloured bracketed class-type
 * label and a price. Its join button opens LessonDetailActivity with the lesson id under the
 * "lessonId" extra. getItem returns null, so position indexes the passed-in lessons list directly.
 */
package net.fennotra.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import net.fennotra.R;
import net.fennotra.activities.LessonDetailActivity;
import net.fennotra.domains.Lesson;
import net.fennotra.utils.FormatUtil;

public class TeacherLessonAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Lesson> lessons;

    //构造函数
    public TeacherLessonAdapter(List<Lesson> lessons, Context context) {
        this.lessons = lessons;
        this.context = context;
    }

    //获取列表中的元素总数
    @Override
    public int getCount() {
        return lessons.size();
    }

    //不提供列表中的元素,返回null
    @Override
    public Object getItem(int position) {
        return null;
    }

    //获取项的id
    @Override
    public long getItemId(int position) {
        return position;
    }

    //获取每一个显示项的view
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        //判断列表项的view是否重用
        if (convertView == null) {
            //如果不能重用,设置缓冲对象
            holder = new ViewHolder();
            //加载item布局
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.lv_teacher_detail_class_item_layout, null);
            //设置item的控件
            holder.join = (Button) convertView.findViewById(R.id.btn_join);
            holder.courseName = (TextView) convertView.findViewById(R.id.tv_course_name);
            holder.courseType = (TextView) convertView.findViewById(R.id.tv_course_type);
            holder.coursePrice = (TextView) convertView.findViewById(R.id.tv_course_price);

            //绑定数据到缓冲区
            convertView.setTag(holder);

        } else {
            //如果能够重用,直接获取缓冲区对象
            holder = (ViewHolder) convertView.getTag();
        }

        Lesson lesson = lessons.get(position);
        //根据课程类型设置标签和颜色
        String courseType = lesson.getLessonType();
        int color = Color.parseColor("#00FFFFFF");
        // The four ifs test the same variable in turn. After one matches, the label starts with
        // "[" and no later test can match, so at most one applies. A type outside the four, such
        // as "vip", is shown as its raw string in the transparent default colour, so it does not
        // appear.
        if ("base".equals(courseType)) {
            courseType = "[基础班]";
            color = Color.parseColor("#FFB902");
        }
        if ("strength".equals(courseType)) {
            courseType = "[强化班]";
            color = Color.parseColor("#FF9A02");
        }

        if ("raise".equals(courseType)) {
            courseType = "[提高班]";
            color = Color.parseColor("#95D94D");
        }

        if ("rush".equals(courseType)) {
            courseType = "[冲刺班]";
            color = Color.parseColor("#FF603F");
        }
        holder.courseType.setText(courseType);
        holder.courseType.setTextColor(color);
        holder.courseName.setText(lesson.getName());
        // Only a price whose double value is exactly 0.0 shows as free ("免费"). Any other price,
        // such as 99, shows the yuan sign followed by FormatUtil.formatInt's output. getPrice must
        // not return null, since doubleValue is called on it.
        String price = lesson.getPrice().doubleValue() == 0.0 ? "免费" : "￥" + FormatUtil.formatInt(lesson.getPrice());
        holder.coursePrice.setText(price);

        holder.join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read from the list when the button is tapped, not captured at bind
                // time, so it follows whatever entry sits at this position then.
                Long id = lessons.get(position).getId();
                Intent intent = new Intent(context, LessonDetailActivity.class);
                // The id goes in as a Long extra under "lessonId", the same key
                // TeachersListAdapter uses to open LessonDetailActivity.
                intent.putExtra("lessonId", id);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    //定义缓冲区
    private class ViewHolder {

        public TextView courseName;
        public Button join;
        public TextView courseType;
        public TextView coursePrice;
    }
}
