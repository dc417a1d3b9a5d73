/*
 * Lists teachers. Each row shows portrait, name, gender icon, motto and stats, and embeds a
 * DisplayAllListView of that teacher's lessons driven by a new CourseListAdapter. Tapping a lesson
 * opens LessonDetailActivity with its id. For teachers with more than four lessons, a footer is
 * added whose FooterClickAction flips the course adapter's show-all flag and updates the footer's
 * label and arrow. Each row holder owns one footer view, created lazily and kept across recycling.
 * The click listeners are rebound on every getView, so they point at the current teacher and
 * adapter.
 */
package net.fennotra.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import net.fennotra.R;
import net.fennotra.activities.LessonDetailActivity;
import net.fennotra.domains.Teacher;
import net.fennotra.utils.FormatUtil;
import net.fennotra.views.DisplayAllListView;

public class TeachersListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Teacher> teachers;

    public TeachersListAdapter(List<Teacher> teachers, Context context) {

        this.teachers = teachers;
        this.context = context;
    }

    @Override
    public int getCount() {

        return teachers.size();
    }

    @Override
    public Object getItem(int position) {

        return teachers.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Returns the teacher's own id rather than the position, so item callbacks on this list
        // receive the teacher id as their id argument.
        return teachers.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The inflater is built on first use and kept, since the constructor does not create it.
        if (inflater==null){
            inflater = LayoutInflater.from(context);
        }

        ViewHolder holder;
        //判断该view在是否重用
        if (convertView==null){
            //创建缓冲区
            holder = new ViewHolder();
            //加载每一项码view布局
            convertView = inflater.inflate(R.layout.lv_teachers_item_layout,null);
            //找到每一项中的所有子view
            holder.teacherHead = (CircleImageView)convertView.findViewById(R.id.iv_teacher_image);
            holder.teacherName = (TextView)convertView.findViewById(R.id.tv_teacher_name);
            holder.teacherGender = (ImageView)convertView.findViewById(R.id.iv_teacher_gender_image);
            holder.teacherMoto= (TextView)convertView.findViewById(R.id.tv_teacher_moto);
            holder.teacherCourses = (DisplayAllListView)convertView.findViewById(R.id.lv_teacher_classes);
            holder.studentNumber = (TextView)convertView.findViewById(R.id.tv_studens_number);
            holder.courseNumber = (TextView)convertView.findViewById(R.id.tv_course_number);
            holder.studyRate= (TextView)convertView.findViewById(R.id.tv_study_rate);
            holder.score = (TextView)convertView.findViewById(R.id.tv_score);
            holder.fansNumber = (TextView)convertView.findViewById(R.id.tv_fans_number);

            //设置tag标签,绑定数据
            convertView.setTag(holder);
        }else {

            holder = (ViewHolder)convertView.getTag();
        }

        final Teacher teacher = teachers.get(position);
        //绑定View之间的关系,将老师的每一项数据关联到相应的子view中
        Picasso.with(context).load("http://www.lessons.example:88/"+teacher.getPortrait()).into(holder.teacherHead);
        holder.teacherName.setText(teacher.getUserName());
        // Anything other than "female", null included, gets the male icon.
        int imageResId = "female".equals(teacher.getSex())? R.mipmap.female :R.mipmap.male;
        holder.teacherGender.setImageResource(imageResId);
        holder.teacherMoto.setText(teacher.getPersonSignature());
        //加载老师的课程到系列框中
        final CourseListAdapter adapter = new CourseListAdapter(teacher.getTeacherLessons(),context);
        //关联底部的布局
        // One footer per row, so a recycled row's listener goes on the footer its list shows.
        if (holder.footerView == null){
            holder.footerView = (LinearLayout) inflater.inflate(R.layout.lv_teacher_fragment_teacher_class_footer_layout,null);
        }
        // The footer is added only when the list has none yet and the teacher has more than four
        // lessons: with five lessons it is added, with four it is not. Once added, it stays on
        // that holder's list, since nothing here removes it.
        if (holder.teacherCourses.getFooterViewsCount()==0 && teacher.getTeacherLessons().size() > 4){
            holder.teacherCourses.addFooterView(holder.footerView);
        }

        // The footer is attached before setAdapter; on older Android versions, ListView accepts
        // footers only before its adapter is set.
        holder.teacherCourses.setAdapter(adapter);

        //设置item的监听
        holder.teacherCourses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positionInner, long id) {

                // positionInner indexes the lesson list of the teacher bound here, so the id
                // matches the lesson shown at that row of the nested list.
                Long idOfLesson = teacher.getTeacherLessons().get(positionInner).getId();
                Intent intent = new Intent(context, LessonDetailActivity.class);
                intent.putExtra("lessonId", idOfLesson);
                context.startActivity(intent);
            }
        });

        // Prefixing "" turns the numbers into strings. This makes setText(CharSequence) run
        // instead of setText(int), which would treat the number as a string resource id.
        holder.studentNumber.setText(""+teacher.getStudentsNum());
        holder.courseNumber.setText(""+teacher.getLessonNum());
        holder.studyRate.setText(FormatUtil.format(teacher.getContinueRate()));
        holder.score.setText(FormatUtil.format(teacher.getOverallRate()));
        holder.fansNumber.setText(""+teacher.getFansNum());

        //关联视图的监听
        holder.footerView.setOnClickListener(new FooterClickAction(adapter));

        return convertView;
    }


    private class ViewHolder{

        public CircleImageView teacherHead;
        public TextView teacherName;
        public ImageView teacherGender;
        public TextView teacherMoto;
        public DisplayAllListView teacherCourses;
        public LinearLayout footerView;
        public TextView studentNumber;
        public TextView courseNumber;
        public TextView studyRate;
        public TextView score;
        public TextView fansNumber;
    }

    /**
     * Switches between all of a teacher's courses and the shorter list. It flips the
     * CourseListAdapter's show-all flag and asks the adapter to redraw. It then sets the footer
     * label to "收起" (collapse) when all are shown or "更多课程" (more courses) otherwise, with an up
     * or down arrow to match.
     */
    class FooterClickAction implements View.OnClickListener{

        private TextView more_classes;
        private ImageView more_classes_indicator;
        private CourseListAdapter courseListAdapter;
        FooterClickAction(CourseListAdapter courseListAdapter){
                this.courseListAdapter = courseListAdapter;
        }
        @Override
        public void onClick(View v) {
            courseListAdapter.setShowAll(!courseListAdapter.isShowAll());
            courseListAdapter.notifyDataSetChanged();
            // The label and arrow are looked up inside the clicked view v, which is the footer, so
            // each footer updates only its own children.
            more_classes = (TextView)v.findViewById(R.id.tv_more_classes);
            more_classes_indicator = (ImageView)v.findViewById(R.id.iv_more_classes_indicator);
            more_classes.setText(courseListAdapter.isShowAll() ? "收起" : "更多课程");
            more_classes_indicator.setImageResource(courseListAdapter.isShowAll() ? R.mipmap.up : R.mipmap.down);
        }
    }
}
