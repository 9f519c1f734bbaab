/*
 * Inflates the gift detail layout and does nothing else; initViews and loadData have empty bodies.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;

public class GiftDeatilActivity extends BaseActivity {
    private RelativeLayout rootLayout;
    private ImageView imageView;
    private TextView titleText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_detail);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void loadData() {

    }
}
