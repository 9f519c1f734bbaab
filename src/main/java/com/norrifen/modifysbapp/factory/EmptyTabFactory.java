package com.norrifen.modifysbapp.factory;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Content of a TabHost tab whose page is shown by a ViewPager: an empty view of no size.
 */
public class EmptyTabFactory implements TabHost.TabContentFactory {

    private Context context;

    public EmptyTabFactory(Context context) {
        this.context = context;
    }

    @Override
    public View createTabContent(String tag) {
        View view = new View(context);
        view.setMinimumWidth(0);
        view.setMinimumHeight(0);
        return view;
    }
}
