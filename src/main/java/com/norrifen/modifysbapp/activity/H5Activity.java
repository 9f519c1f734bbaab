package com.norrifen.modifysbapp.activity;

import android.os.Bundle;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.fragment.check.H5fragment;

/**
 * 游戏中心: the H5 game centre page (H5fragment) on a screen of its own.
 */
public class H5Activity extends BannerBaseActivity {

    private H5fragment h5fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("游戏中心");
        h5fragment = new H5fragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.banner_activity_framelayout, h5fragment)
                .commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // H5fragment loads its page when it is shown, which a pager would tell it; here it is
        // shown once its web view exists.
        h5fragment.setUserVisibleHint(true);
    }
}
