package com.norrifen.modifysbapp.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.norrifen.modifysbapp.activity.CompanyContentPagerActivity;
import com.norrifen.modifysbapp.model.AppInfo;

/** GridHorizontalScrollView of companies, as GameCollectionActivity uses it: a tap opens the company's page. */
public class GridHorizontalScrollView_game extends GridHorizontalScrollView {

    public GridHorizontalScrollView_game(Context context) {
        super(context);
    }

    public GridHorizontalScrollView_game(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void open(AppInfo company, Activity activity) {
        activity.startActivity(new Intent(activity, CompanyContentPagerActivity.class).putExtra("companyId", "" + company.getId()));
    }
}
