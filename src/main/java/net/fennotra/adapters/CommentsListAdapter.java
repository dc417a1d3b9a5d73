/*
 * Backs a list of Comment objects: the count and getItem come straight from the list, and item ids
 * are positions.
 */
package net.fennotra.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import net.fennotra.domains.Comment;

/**
 * 评论的回复列表。Comment 没有内容可显示，每条回复是一个空视图。
 */
public class CommentsListAdapter extends BaseAdapter {

    private List<Comment> comments;
    private Context context;

    public CommentsListAdapter(List<Comment> comments, Context context) {
        this.comments = comments;
        this.context = context;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is returned unchanged, otherwise a new blank View is made; nothing from
        // the Comment is bound to it.
        return convertView != null ? convertView : new View(context);
    }
}
