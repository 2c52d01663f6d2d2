/*
 * Shows a list of prebuilt ImageViews as ViewPager pages, using each ImageView itself as its page
 * key.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import datastore.ProductImageView;

import java.util.ArrayList;
import java.util.List;

public class ProductImagesPagerAdapter extends PagerAdapter {
    public List<ProductImageView> imageViewList;

    public ProductImagesPagerAdapter(Context c, ArrayList<ProductImageView> imageViews) {
        // Copies the list, so later changes to the caller's list do not affect the pager; a null
        // list becomes empty.
        this.imageViewList = (imageViews != null) ? new ArrayList<>(imageViews) : new ArrayList<ProductImageView>();

    }

    /**
     * Finds the page by identity with a linear scan; an ImageView no longer in the list returns
     * POSITION_NONE, so ViewPager removes that page.
     */
    @Override
    public int getItemPosition(Object object) {
        ImageView view = (ImageView) object;
        for (int i = 0; i < imageViewList.size(); i++)
            if (imageViewList.get(i).getImageView() == view)
                return i;
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return imageViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == ((ImageView) object));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = imageViewList.get(position).getImageView();
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // addView throws if the ImageView still has a parent, so a view must be removed by
        // destroyItem before it is added again.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }
}
