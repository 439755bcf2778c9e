/*
 * Supplies a ViewPager with the three masking guide pages, each a new ImageView made for its
 * position and removed again when the pager drops it.
 */
package com.ixnotec.hairstyle.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnotec.hairstyle.R;

/**
 * Pages of the masking guide: one image each.
 */
public class ImageAdapter extends PagerAdapter {

    private final Context context;
    private final int[] guideImages = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};

    public ImageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return guideImages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough here.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        page.setImageResource(guideImages[position]);
        // The page must be added to the container here; returning it alone would leave the pager
        // showing nothing.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView from instantiateItem.
        container.removeView((View) object);
    }
}
