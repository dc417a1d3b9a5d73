/*
 * Grid adapter over the home page's free-course RecommendData list. Each cell shows the recommend
 * picture loaded by Picasso, the lesson name, and the study count followed by 人在学.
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

import java.util.List;

import net.fennotra.R;
import net.fennotra.domains.RecommendData;

/**
 * Index---免费课程
 */
public class FreeClassGridAdapter extends BaseAdapter {

    private List<RecommendData> freeClasses;
    private Context context;

    public FreeClassGridAdapter(List<RecommendData> freeClasses, Context context) {
        this.freeClasses = freeClasses;
        this.context = context;
    }

    @Override
    public int getCount() {
        return freeClasses.size();
    }

    @Override
    public Object getItem(int position) {
        return freeClasses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Cells are inflated once and their views are cached in a ViewHolder tag; recycled cells
        // reuse the holder and are fully rebound below, so no earlier values remain.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null parent, the layout attributes of the item's root are not applied, and
            // the grid supplies its own.
            convertView = LayoutInflater.from(context).inflate(R.layout.gv_home_free_class_item_layout, null);
            viewHolder.lessonImage = (ImageView) convertView.findViewById(R.id.iv_free_class_image);
            viewHolder.lessonName = (TextView) convertView.findViewById(R.id.tv_free_class_name);
            viewHolder.studyNumber = (TextView) convertView.findViewById(R.id.tv_free_class_study_number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RecommendData data = freeClasses.get(position);
        // The picture path from the data is appended to a fixed media host; getLesson must be
        // non-null for the next two lines.
        Picasso.with(context).load("http://www.media-host.example:88/" + data.getRecommendPic()).into(viewHolder.lessonImage);
        viewHolder.lessonName.setText(data.getLesson().getName());
        // Example: a study number of 120 shows as 120人在学.
        viewHolder.studyNumber.setText(data.getLesson().getStudyNum() + "人在学");
        return convertView;
    }

    class ViewHolder {
        public ImageView lessonImage;
        public TextView lessonName;
        public TextView studyNumber;
    }
}
