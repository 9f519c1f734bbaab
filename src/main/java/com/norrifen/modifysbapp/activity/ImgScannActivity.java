/*
 * Full-screen image browser that pages through the image URLs passed in the launching intent, one
 * ImageFragment per URL, starting at the given index. An indicator shows the position as index
 * plus one over the count. It is set once from the start index and afterwards by the page-change
 * listener. The current page is saved in onSaveInstanceState, and when the activity is recreated
 * it replaces the intent's index.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.view.ImageFragment;
import com.norrifen.modifysbapp.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/*
 * 图片大图浏览页面
 */
public class ImgScannActivity extends FragmentActivity {
    private MyViewPager viewPager;
    private ImagePagerAdapter adapter;
    /**
     * Zero-based page to show; taken from the intent (default 0) and overwritten by the saved
     * state on recreation.
     */
    private int imageIndex;// 浏览图片的顺序
    private TextView indicatorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_img_scann);
        this.imageIndex = getIntent().getIntExtra("imageIndex", 0);
        ArrayList<String> imageUrls = getIntent().getStringArrayListExtra(
                "imageUrls");
        viewPager = (MyViewPager) findViewById(R.id.img_scann_viewpager);
        indicatorText = (TextView) findViewById(R.id.img_scann_indicator_tv);
        adapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(imageIndex);
        // Index 2 of 5 URLs formats the indicator string with 3 and 5.
        String indicatorTextString = getString(R.string.viewpager_indicator,
                imageIndex + 1, viewPager.getAdapter().getCount());
        indicatorText.setText(indicatorTextString);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int selectedIndex) {
                String text = getString(R.string.viewpager_indicator,
                        selectedIndex + 1, viewPager.getAdapter().getCount());
                indicatorText.setText(text);
            }
        });

        // The saved index is applied after the listener is attached, so the final setCurrentItem
        // reports the page change and the indicator follows the restored page rather than the
        // intent's index.
        if (savedInstanceState != null) {
            this.imageIndex = savedInstanceState.getInt("imageIndex");
        }

        this.viewPager.setCurrentItem(this.imageIndex);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("imageIndex", this.viewPager.getCurrentItem());
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public List<String> imageUrls;

        public ImagePagerAdapter(FragmentManager fm, List<String> imageUrls) {
            super(fm);
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            // A missing URL list gives zero pages, so getItem is never asked for a position.
            return this.imageUrls == null ? 0 : this.imageUrls.size();
        }

        @Override
        public Fragment getItem(int position) {
            String url = this.imageUrls.get(position);
            return ImageFragment.newInstance(url);
        }
    }

}
