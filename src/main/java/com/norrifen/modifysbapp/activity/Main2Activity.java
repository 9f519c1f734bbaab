/*
 * Shows the text from the launching Intent's "data" extra in the single TextView; without the
 * extra, getStringExtra returns null and nothing is shown.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;

public class Main2Activity extends AppCompatActivity {
    private TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        tvContent = (TextView) findViewById(R.id.tv);
        String data = getIntent().getStringExtra("data");
        tvContent.setText(data);
    }
}
