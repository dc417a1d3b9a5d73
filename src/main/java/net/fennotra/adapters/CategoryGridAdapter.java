/*
 * Feeds the home screen's category grid. A null list is replaced by eight built-in categories,
 * each pairing a title with a drawable whose resource id is stored as the category id. getView
 * shows the image for that id and the title text, and reuses rows through a tagged ViewHolder.
 */
package net.fennotra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fennotra.R;
import net.fennotra.domains.Category;

/**
 * Index---Category
 */
public class CategoryGridAdapter extends BaseAdapter {
    private Context context;
    private List<Category> categories;
    /**
     * Parallel to tempImags by index; the constructor loops over tempTitles.length, so tempImags
     * must be at least as long.
     */
    String[] tempTitles = {"刑法", "刑诉", "行政", "理论", "民法", "民诉", "三国", "商经"};
    Integer[] tempImags = {R.mipmap.penal, R.mipmap.penal_procedure, R.mipmap.politices, R.mipmap.theory,
            R.mipmap.civil, R.mipmap.civil_procedure, R.mipmap.three_kindom, R.mipmap.business_economy};

    public CategoryGridAdapter(List<Category> categories, Context context) {
        if (categories == null) {
            this.categories = new ArrayList<>();
            for (int i = 0; i < tempTitles.length; i++) {
                Category category = new Category();
                // The id field holds a drawable resource id, because getView passes getId straight
                // to setImageResource; callers that pass their own list must follow the same rule.
                category.setId(tempImags[i]);
                category.setTitle(tempTitles[i]);
                this.categories.add(category);
            }
        } else {
            this.categories = categories;
        }
        this.context = context;
    }


    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; handlers have to look up the category by position in their own list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.gv_home_category_item_layout, null);
            viewHolder.categoryImage = (ImageView) convertView.findViewById(R.id.category_grid_item_img);
            viewHolder.categoryName = (TextView) convertView.findViewById(R.id.category_grid_item_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.categoryImage.setImageResource(categories.get(position).getId());
        viewHolder.categoryName.setText(categories.get(position).getTitle());
        return convertView;
    }

    class ViewHolder {
        public ImageView categoryImage;
        public TextView categoryName;
    }
}
