/*
 * Pages through a list of image urls in a ViewPager. Each page gets a new ImageView, which is
 * removed again when the pager drops the page, and a tap on a page opens ListViewUtil.showImages
 * at that page's index.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.util.ListViewUtil;

import java.util.List;

/**
 * 图片轮播适配器
 *
 */

public class ContentViewPagerAdapter extends PagerAdapter {

    private List<String> imageUrls;
    private Context context;

    public ContentViewPagerAdapter(Context context, List<String> imageUrls) {
        this.imageUrls = imageUrls;
        this.context = context;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so a page matches only its
        // own view.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // The default answer is POSITION_UNCHANGED, so notifyDataSetChanged leaves pages that
        // already exist as they are.
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(context);
        // FIT_XY stretches the image to the page's bounds without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListViewUtil.showImages(context, position, imageUrls);
            }
        });
        // gray_bg shows while the image loads and stays if the load fails.
        Glide.with(context).load(imageUrls.get(position)).asBitmap().dontAnimate().placeholder(R.drawable.gray_bg).error(R.drawable.gray_bg).into(imageView);
        container.addView(imageView);
        return imageView;
    }
}
