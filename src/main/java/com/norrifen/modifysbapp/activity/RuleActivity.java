/*
 * Shows a static guide page, setting the header text to "任务指引" and closing when the back area is
 * tapped.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;

public class RuleActivity extends BaseActivity {

    private RelativeLayout backLayout;
    private TextView backTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule);
        // initViews must run before loadData, because loadData writes into the backTextView that
        // initViews finds.
        initViews();
        loadData();

    }

    @Override
    public void initViews() {
        backLayout = (RelativeLayout) this.findViewById(R.id.title_layout_back);
        backTextView = (TextView) this.findViewById(R.id.title_layout_backtv);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void loadData() {
        backTextView.setText("任务指引");
    }
}
