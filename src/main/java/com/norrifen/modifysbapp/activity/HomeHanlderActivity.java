package com.norrifen.modifysbapp.activity;

import android.os.Bundle;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.fragment.shaobing.HomeHanlderFragment;
import com.norrifen.modifysbapp.model.PositionInfo;
import com.norrifen.modifysbapp.util.ValidationUtils;

/**
 * 首页入口页: the home tab's game page (HomeHanlderFragment) on a screen of its own, titled by the
 * PositionInfo passed as extra "info".
 */
public class HomeHanlderActivity extends BannerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PositionInfo info = (PositionInfo) getIntent().getSerializableExtra("info");
        if (info != null && ValidationUtils.isNotEmptyValue(info.getTitle())) {
            setTitleText(info.getTitle());
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.banner_activity_framelayout, new HomeHanlderFragment())
                    .commit();
        }
    }
}
