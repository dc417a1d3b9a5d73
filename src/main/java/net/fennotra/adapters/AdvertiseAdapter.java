/*
 * Pages are built on demand as ImageViews over the shared images list and removed when the pager
 * discards them. Taps go to the single OnItemClickListener the caller sets.
 */
package net.fennotra.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import net.fennotra.domains.RecommendData;

/**
 * 首页轮播图的适配器。页数很大，页位置对图片数取余，所以只向后翻页也能循环显示；
 * 点击时回调的是图片在列表中的实际位置。
 */
public class AdvertiseAdapter extends PagerAdapter {

    private List<Bitmap> images;
    private List<RecommendData> recommendDatas;
    private Context context;
    private OnItemClickListener onItemClickListener;

    /**
     * images 与 recommendDatas 按位置一一对应，由调用者同时填充。
     */
    public AdvertiseAdapter(List<Bitmap> images, List<RecommendData> recommendDatas, Context context) {
        this.images = images;
        this.recommendDatas = recommendDatas;
        this.context = context;
    }

    @Override
    public int getCount() {
        // 没有图片时不显示任何页
        return images.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 images, page 7 shows image 7 % 3 = 1. getCount of 0 for an empty list
        // keeps the pager from asking for pages, so the divisor is not zero here.
        final int realPosition = position % images.size();
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(images.get(realPosition));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time without a null check, so setOnItemClickListener
                // must be called before any page can be tapped.
                onItemClickListener.onItemClick(realPosition);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view added in instantiateItem; ImageViews are not reused.
        container.removeView((View) object);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 轮播图点击回调
     */
    public interface OnItemClickListener {
        /**
         * @param position 图片在列表中的实际位置
         */
        void onItemClick(int position);
    }
}
