/*
 * Shows a screen titled "安全运行" with a list view and a LoadDataErrorLayout. The error layout is put
 * into state 3 when the views are bound and released in onDestroy. The inner holder looks up the
 * child views of one list row and hides its shortcut text.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;

public class VertualActivity extends BannerBaseActivity {
    private ListView listView;
    private LoadDataErrorLayout errorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_vertual_list);
        resetHead();
        setTitleText("安全运行");
        bindViews();
    }

    private void bindViews(){
        listView = (ListView)ViewUtil.findActivityView(this,R.id.vertual_listview);
        errorLayout = (LoadDataErrorLayout)ViewUtil.findActivityView(this,R.id.load_data_error_layout);
        errorLayout.setState(3);
    }

    @Override
    protected void onDestroy(){
        // The error layout is released before the base class teardown runs, pairing with its setup
        // in bindViews.
        errorLayout.release();
        super.onDestroy();
    }

    /**
     * Looks up the six child views of a row once, so a row view can be reused without further
     * lookups. Every row built through this holder has its shortcut text hidden.
     */
    class VertualItemHolder {
        public VertualItemHolder(View v){
            itemView = v;
            iconImage = (ImageView) ViewUtil.findChildView(itemView,R.id.vertual_icon);
            titleText = (TextView) ViewUtil.findChildView(itemView,R.id.vertual_title);
            startText = (TextView) ViewUtil.findChildView(itemView,R.id.vertual_start);
            countText = (TextView) ViewUtil.findChildView(itemView,R.id.player_count);
            shortcutText = (TextView) ViewUtil.findChildView(itemView,R.id.vertual_shortcut);
            uninstallText = (TextView) ViewUtil.findChildView(itemView,R.id.vertual_uninstall);

            shortcutText.setVisibility(View.GONE);
        }

        private View itemView;
        private ImageView iconImage;
        private TextView titleText;
        private TextView startText;
        private TextView countText;
        private TextView shortcutText;
        private TextView uninstallText;
    }
}
