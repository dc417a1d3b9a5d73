/*
 * Supplies list rows for a list of Teacher objects. Each row is inflated once, and its views are
 * cached in a ViewHolder stored as the row's tag so that recycled rows skip the lookups. Binding
 * loads the portrait with Picasso from a fixed host plus the teacher's portrait path. It then
 * fills the name, gender icon, signature, student, course and fan counts, and two rates formatted
 * by FormatUtil.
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import net.fennotra.R;
import net.fennotra.domains.Teacher;
import net.fennotra.utils.FormatUtil;

public class AttentionTeachersAdapter extends BaseAdapter {
    private List<Teacher> teachers;
    private Context context;
    /**
     * Created lazily on the first getView call, because the constructor does not build it.
     */
    private LayoutInflater inflater;


    public AttentionTeachersAdapter(List<Teacher> teachers, Context context) {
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
        // Uses the teacher's own id rather than the position, so ids stay tied to a teacher when
        // the list order changes.
        return teachers.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent means the root's layout_* attributes from the XML are
            // not applied.
            convertView = inflater.inflate(R.layout.lv_attention_teacher_layout, null);
            viewHolder.teacherHead = (CircleImageView) convertView.findViewById(R.id.iv_teacher_image);
            viewHolder.teacherName = (TextView) convertView.findViewById(R.id.tv_teacher_name);
            viewHolder.teacherGender = (ImageView) convertView.findViewById(R.id.iv_teacher_gender_image);
            viewHolder.teacherMoto = (TextView) convertView.findViewById(R.id.tv_teacher_moto);
            viewHolder.studentNumber = (TextView) convertView.findViewById(R.id.tv_studens_number);
            viewHolder.courseNumber = (TextView) convertView.findViewById(R.id.tv_course_number);
            viewHolder.studyRate = (TextView) convertView.findViewById(R.id.tv_study_rate);
            viewHolder.score = (TextView) convertView.findViewById(R.id.tv_score);
            viewHolder.fansNumber = (TextView) convertView.findViewById(R.id.tv_fans_number);
            // The holder travels with the view, so a recycled convertView is rebound using only
            // getTag below.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Teacher teacher = teachers.get(position);
        // The URL is the fixed host prefix followed by the portrait path as stored, with no
        // separator added beyond the trailing slash.
        Picasso.with(context).load("http://www.courses.example:88/" + teacher.getPortrait()).into(viewHolder.teacherHead);
        viewHolder.teacherName.setText(teacher.getUserName());
        // Any sex value other than "female", null included, shows the male icon.
        int imageResId = "female".equals(teacher.getSex()) ? R.mipmap.female : R.mipmap.male;
        viewHolder.teacherGender.setImageResource(imageResId);
        viewHolder.teacherMoto.setText(teacher.getPersonSignature());
        //TODO 添加课程
        viewHolder.studentNumber.setText(teacher.getStudentsNum() + "");
        viewHolder.courseNumber.setText(teacher.getLessonNum() + "");
        // Both rates go through FormatUtil.format rather than plain string conversion.
        viewHolder.studyRate.setText(FormatUtil.format(teacher.getContinueRate()));
        viewHolder.score.setText(FormatUtil.format(teacher.getOverallRate()));
        viewHolder.fansNumber.setText(teacher.getFansNum() + "");
        return convertView;
    }

    private class ViewHolder {
        public CircleImageView teacherHead;
        public TextView teacherName;
        public ImageView teacherGender;
        public TextView teacherMoto;
        public TextView courseNumber;
        public TextView studentNumber;
        public TextView studyRate;
        public TextView score;
        public TextView fansNumber;
    }
}
