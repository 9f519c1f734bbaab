/*
 * Acts as a launch screen before a game. It reads the target game from intent extras, shows a
 * portrait gate layout chosen by the "adopen" preference, and counts down five seconds on the skip
 * text. When the count reaches zero or the skip text is tapped, safeStartHandler logs a
 * "safe_start" analytics event and opens the game if its package is installed; otherwise it
 * installs the downloaded apk if the file exists. Then the screen closes. It also closes on any
 * resume after the first, and the back key does nothing here.
 */
package com.norrifen.modifysbapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.download.DownloadInfo;
import com.norrifen.download.contentProgres.IconProgressHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**起始页
 */
public class LoadActivity extends Activity {

    private ImageView launchImage;
    private ImageView bagImage;
    private TextView footerText;
    private TextView skipText;
    private ImageView shortcutImage;
    private AnimationDrawable loadingAnimation;
    private String adPicUrl, runPicUrl, openPicUrl;
    private String appId;
    private String packageName;
    private DownloadInfo downloadInfo;
    private AppInfo gameInfo;
    private ImageView logoImage;
    private String apkDir = AppConstants.downloadDir;
    private File apkFile;
    private IconProgressHolder progressTracker;

    private int resumeCount=0;

    private String adAppId="YOUR_APP_ID";
    private String adPositionId="YOUR_POSITION_ID";


    /**
     * Seconds still shown on the skip text, counting down from 5 to 0.
     */
    private int skipCountdown=5;

    private boolean safeStartSent=false;

    /**
     * The first resume comes from the launch itself and moves the count from 0 to 1; any later
     * resume finds a count above 0 and finishes.
     */
    @Override
    protected void onResume() {
        // leave the splash screen once the user comes back to it
        if(resumeCount>0){
            finish();
        }
        resumeCount++;

        // Any Throwable from the analytics call is swallowed so that super.onResume still runs,
        // which Android requires of every onResume.
        try {
            MobclickAgent.onResume(this);
        } catch (Throwable e) {
        }
        super.onResume();
    }

    /**
     * Created on the main thread with the default constructor, so it runs on the main looper. Each
     * message 0 shows the current count. At 0 it hands off to safeStartHandler; otherwise it
     * decrements and reposts after 1000 ms, giving 5s, 4s, ... 0s over about five seconds.
     */
    Handler countdownHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0){
                // showLaunchScreen posts the first message before it sets skipText, but the
                // message is only handled after onCreate returns, and by then skipText is assigned
                // in both layouts.
                skipText.setText(skipCountdown+"s 跳过");
                if(skipCountdown==0){
                    safeStartHandler.sendEmptyMessage(0);
                }else {
                    skipCountdown--;
                    countdownHandler.sendEmptyMessageDelayed(0,1000);
                }
            }
          }
    };

    /**
     * Builds a bottom dialog from the no-install notice layout; a tap on its row cancels the
     * dialog.
     */
    private void showNoInstallDialog(){

        View dialogView= View.inflate(this,R.layout.without_install_notice_dialog,null);

        RelativeLayout noInstallRl=(RelativeLayout) ViewUtil.findChildView(dialogView,R.id.without_install_rl);

        final Dialog dialog= DialogUtils.createBottomDialog(this,dialogView,false);

        noInstallRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();

    }

    /**
     * Both the countdown end and a skip tap post message 0 here, so the flag limits "safe_start"
     * and the game's opening (its install while it isn't installed) to once; then the screen closes.
     */
    Handler safeStartHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0){
                try {
                    if(!safeStartSent){

                        safeStartSent=true;

                        MobclickAgent.onEvent(LoadActivity.this,"safe_start");
                        // An installed package is opened first. The apk is only tried when the
                        // package is absent, and when neither applies the screen just closes.
                        if (PackageUtil.isInstalled(getPackageManager(), packageName)) {
                            PackageUtil.openApp(packageName);
                        } else if (apkFile.exists()) {
                            PackageUtil.installApk(apkFile.getAbsolutePath());
                        }
                        finish();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    };




    /**
     * A non-empty opening picture URL becomes adPicUrl. With "adopen" false, the gate layout
     * supplies bagImage; with it true, the other layout leaves bagImage null, so onCreate loads no
     * picture.
     */
    public void showLaunchScreen(boolean hasads, File apkFile) {

        countdownHandler.sendEmptyMessage(0);

        if (!ValidationUtils.isEmptyValue(openPicUrl)) {
            adPicUrl = openPicUrl;
        }
        if (!PrefsUtils.getBoolean("adopen")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_game_gate);
            skipText = (TextView) findViewById(R.id.open_ad_canel);
            skipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A delayed send with 0 still queues the message, so the tap is handled on a
                    // later loop pass, not inside the click.
                    safeStartHandler.sendEmptyMessageDelayed(0,0);
                }
            });
            bagImage = (ImageView) findViewById(R.id.bag_iv);


        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_welcome_vertual);
            skipText = (TextView) findViewById(R.id.open_ad_canel);
            shortcutImage = (ImageView) findViewById(R.id.add_shortcut);


                if(!ValidationUtils.isEmptyValue(shortcutImage)){
                    shortcutImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }

                skipText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        safeStartHandler.sendEmptyMessageDelayed(0,0);
                    }
                });


                RelativeLayout adsRl=(RelativeLayout) findViewById(R.id.adsRl);

        }

    }





    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plain extras are read first. An AppInfo extra overrides them, and a DownloadInfo extra
        // is used only when no AppInfo was passed, with its label serving as the app id.
        packageName = getIntent().getStringExtra("pkg");
        openPicUrl = getIntent().getStringExtra("pic_open");
        appId = getIntent().getStringExtra("appid");
        gameInfo = (AppInfo) getIntent().getSerializableExtra("app");
        downloadInfo = (DownloadInfo) getIntent().getSerializableExtra("downapp");

        if (ValidationUtils.isNotEmptyValue(gameInfo)) {
            appId = gameInfo.getAppID();
            packageName = gameInfo.getPackName();
            runPicUrl = gameInfo.getPic_run();
            openPicUrl = gameInfo.getPic_open();

        } else if (ValidationUtils.isNotEmptyValue(downloadInfo)) {
            appId = downloadInfo.getLabel();
            packageName = downloadInfo.getPackagename();
            runPicUrl = downloadInfo.getPic_run();
            openPicUrl = downloadInfo.getPic_open();

        }

        // The directory string and app id are joined directly. For app id "123", the path is the
        // download directory string followed by "123.apk"; a null id gives "null.apk".
        apkFile = new File(apkDir + appId + ".apk");
        // This must come before the picture load because it sets bagImage.
        showLaunchScreen(false, apkFile);
        if (!ValidationUtils.isEmptyValue(bagImage) && !ValidationUtils.isEmptyValue(adPicUrl)) {
            Glide.with(this).load(adPicUrl).into(bagImage);
        }
    }

    @Override
    protected void onPause() {
        try {
            MobclickAgent.onPause(this);
        } catch (Throwable e) {
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (!ValidationUtils.isEmptyValue(loadingAnimation)) {
            loadingAnimation.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // the back key is ignored on this screen
            if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
                return true;
            }

        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }


}
