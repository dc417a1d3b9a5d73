/*
 * Lists student comments. Each row shows the student's head image, name, content and date, and
 * hosts a nested DisplayAllListView whose own adapter holds the one Comment at the same position
 * in a second list. Tapping a row's message icon passes that nested list view to the registered
 * OnCommentImageClickListener, and the caller decides what to do with it. The two lists are read
 * in parallel by position, and only student_Messages sets the row count.
 */
package net.fennotra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import net.fennotra.R;
import net.fennotra.domains.Comment;
import net.fennotra.domains.StudentCommentMessage;
import net.fennotra.views.DisplayAllListView;

public class StudentCommentListAdapter extends BaseAdapter {

    private Context context;
    private List<StudentCommentMessage> student_Messages;
    /**
     * Must hold at least as many entries as student_Messages. getView reads comments.get(position)
     * for every row, so a shorter list throws IndexOutOfBoundsException.
     */
    private List<Comment> comments;
    private LayoutInflater layoutInflater;
    /**
     * Set through setOnCommentImageClickListener before any icon is tapped, because the click
     * handler calls it without a null check.
     */
    private OnCommentImageClickListener onCommentImageClickListener;

    public void setOnCommentImageClickListener(OnCommentImageClickListener onCommentImageClickListener) {
        this.onCommentImageClickListener = onCommentImageClickListener;
    }

    public StudentCommentListAdapter(List<StudentCommentMessage> student_Messages, List<Comment>comments, Context context) {
        this.student_Messages = student_Messages;
        this.comments = comments;
        this.context = context;
        // Created once here and reused for every row.
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return student_Messages.size();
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
    public View getView( int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row's root view layout params from
            // the parent without attaching it; the list adds the row itself.
            convertView = layoutInflater.inflate(R.layout.lv_ask_question_student_comment_item_layout, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_circle_student_comment);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.student_name);
            viewHolder.gridView = (GridView) convertView.findViewById(R.id.item_gridview_star);
            viewHolder.content = (TextView) convertView.findViewById(R.id.student_comment_content);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
            viewHolder.listView = (DisplayAllListView) convertView.findViewById(R.id.item_list_comments);
            viewHolder.iv_message = (ImageView) convertView.findViewById(R.id.iv_message);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final StudentCommentMessage studentCommentMessage = student_Messages.get(position);
        final Comment comment = comments.get(position);

        // The head image is set from a bitmap the message already holds, with no loading step.
        viewHolder.iv_head.setImageBitmap(studentCommentMessage.getHead_img());
        viewHolder.tv_name.setText(studentCommentMessage.getName());
        viewHolder.content.setText(studentCommentMessage.getContent());
        viewHolder.date.setText(studentCommentMessage.getDate());
        // Copied into a final local so the anonymous click listener can reach this row's views.
        final ViewHolder holder = viewHolder;
        // Each row gets a new adapter over this row's comment only.
        final CommentsListAdapter adapter = new CommentsListAdapter(Collections.singletonList(comment),context);
        viewHolder.listView.setAdapter(adapter);
        viewHolder.iv_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the nested list view itself, so the listener acts on the views of the
                // row whose icon was tapped.
                onCommentImageClickListener.onCommentImageClick(holder.listView);
            }
        });
        return convertView;
    }

    /**
     * Callback for the message icon; it receives the tapped row's nested comment list view.
     */
    public interface OnCommentImageClickListener {
        void onCommentImageClick(DisplayAllListView listView);
    }

    private class ViewHolder {

        ImageView iv_head;
        TextView tv_name;
        GridView gridView;
        TextView content;
        TextView date;
        DisplayAllListView listView;
        ImageView iv_message;
    }
}
