/*
 * Reads the "pkg" and "path" extras, logs them, logs the path again if a file exists there, and
 * closes itself at once in either case.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.norrifen.modifysbapp.R;

import java.io.File;

public class GamegateActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_gate);
        String mPkg = getIntent().getStringExtra("pkg");
        String localPath = getIntent().getStringExtra("path");
        Log.e("path:",localPath+"====="+mPkg);
        // A missing "path" extra makes the File constructor throw NullPointerException.
        File appFile=new File(localPath);
        if(appFile.exists()){
            Log.e("path",localPath);
            finish();
        }else{
            finish();
        }

    }

    @Override
    public void initViews() {

    }

    @Override
    public void loadData() {

    }
}
