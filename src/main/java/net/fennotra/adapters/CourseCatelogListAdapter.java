/*
 * Binds course catalog entries into list rows, each showing two title lines plus an earphone icon
 * and a download icon. Recycled rows keep their looked-up views in a holder stored as the row's
 * tag. The row count comes from a number passed to the constructor, not from the list, and getView
 * reads the list at every position below that number. Clicks on the two icons go to two listener
 * interfaces that are set after construction.
 */
package net.fennotra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.fennotra.R;
import net.fennotra.domains.CourseCatelog;

public class CourseCatelogListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Row count reported to the list view, fixed when the adapter is built; getView and getItem
     * index courseCatelogs by positions below it.
     */
    private int item_number;
    private List<CourseCatelog> courseCatelogs;
    private OnMusicClickListener onMusicClickListener;
    private OnDownLoadClickListener onDownLoadClickListener;
    private LayoutInflater layoutInflater;

    public CourseCatelogListAdapter(List<CourseCatelog> courseCatelogs, Context context, int item_number) {
        this.courseCatelogs = courseCatelogs;
        this.context = context;
        this.item_number = item_number;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setOnDownLoadClickListener(OnDownLoadClickListener onDownLoadClickListener) {
        this.onDownLoadClickListener = onDownLoadClickListener;
    }

    public void setOnMusicClickListener(OnMusicClickListener onMusicClickListener) {
        this.onMusicClickListener = onMusicClickListener;
    }

    @Override
    public int getCount() {
        // Returns the number given to the constructor regardless of how many entries
        // courseCatelogs holds.
        return item_number;
    }

    @Override
    public Object getItem(int position) {
        return courseCatelogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Passing the parent with attach false applies the parent's layout params without
            // adding the row to it; the list view adds it.
            convertView = layoutInflater.inflate(R.layout.lv_ask_question_course_catelog_item_layout, parent, false);
            viewHolder.first_tittle = (TextView) convertView.findViewById(R.id.first_tittle);
            viewHolder.second_tittle = (TextView) convertView.findViewById(R.id.second_tittle);
            viewHolder.iv_music= (ImageView) convertView.findViewById(R.id.earphone);
            viewHolder.iv_download= (ImageView) convertView.findViewById(R.id.download);
            // The holder rides in the row's tag, so a recycled row skips the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String first=courseCatelogs.get(position).getFirst_tittle();
        String second=courseCatelogs.get(position).getSecond_tittle();

        viewHolder.first_tittle.setText(first);
        viewHolder.second_tittle.setText(second);
        // The row position is stored on the earphone icon, because the icon is the only thing
        // handed to onMusicClick; the listener reads the tag to know which entry was tapped.
        viewHolder.iv_music.setTag(position);
        // A final copy is needed because viewHolder is assigned in two branches, so the anonymous
        // listener cannot capture it directly.
        final ViewHolder holder=viewHolder;
        // A new listener is set on every bind, replacing the one a recycled row had for its
        // earlier position.
        viewHolder.iv_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onMusicClickListener is expected to be set before rows can be tapped; it is
                // called here without a check.
                onMusicClickListener.onMusicClick(holder.iv_music);
            }
        });
        viewHolder.iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download callback takes no arguments, so the listener gets no row position
                // from this click.
                onDownLoadClickListener.onDownLoadClick();
            }
        });
        return convertView;
    }
    private class ViewHolder {
        public TextView first_tittle;
        public TextView second_tittle;
        public ImageView iv_music;
        public ImageView iv_download;
    }
    public interface OnMusicClickListener {
        void onMusicClick(ImageView imageView);
    }
    public interface OnDownLoadClickListener {
        void onDownLoadClick();
    }
}
