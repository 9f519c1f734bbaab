/*
 * Runs the red-packet screen, with a sound toggle, a jump checkbox and an indicator of whether the
 * accessibility service is on. Settings are kept through a content provider as rows keyed "sound"
 * and "jump" holding "yes" or "no". onCreate wires the views and then calls restoreSettings, which
 * either reads those rows or seeds them. onResume refreshes the service indicator. Tapping the
 * start image leads to a share dialog until the "hongbao" preference is set by the share callback,
 * and after that to a how-to dialog that opens accessibility settings. onActivityResult hands
 * results to the share SDK so that the callback can fire.
 */
package com.norrifen.modifysbapp.weixinhb;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.BannerBaseActivity;
import com.norrifen.modifysbapp.activity.WebViewActivity3;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 微信抢红包主页面
 */
public class WeiXinHongBaoActivity extends BannerBaseActivity implements View.OnClickListener {

    /**
     * Set in restoreSettings, before the first setChecked below can fire the jump listener that
     * writes through it.
     */
    private ContentResolver resolver;
    /**
     * Mirrors the "jump" row, and its listener writes each change back to that row.
     */
    private CheckBox jumpCheckBox;
    private ImageView soundImage;
    /**
     * In-memory copy of the "sound" row, which the sy_iv click flips. The default true matches the
     * "yes" that restoreSettings inserts when it seeds the table.
     */
    private Boolean soundOn = true;
    /**
     * All three URIs share one provider authority and differ only by path, so each operation goes
     * to its own path.
     */
    private Uri queryUri = Uri
            .parse("content://com.norrifen.modifysbapp.hongbao/query");
    private Uri insertUri = Uri
            .parse("content://com.norrifen.modifysbapp.hongbao/insert");
    private Uri updateUri = Uri
            .parse("content://com.norrifen.modifysbapp.hongbao/update");
    public Context context = this;
    private CheckBox serviceCheckBox;
    private ImageView serviceImage;
    /**
     * Created once in onCreate and reused. Its child views get fresh text and a new click listener
     * each time it is shown.
     */
    private Dialog howToUseDialog;
    private View howToUseView;
    /**
     * Assigned only on the share path of the start click, so shareListener.onResult dismisses the
     * dialog that was created most recently.
     */
    Dialog shareDialog;
    private UMImage shareIcon;
    /**
     * Rebuilt on every onResume and dismissed by a click on toSetAutoStart.
     */
    private Dialog autoStartDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_weixin_hongbao);
        } catch (Exception e) {
            finish();
        }
        setTitleText("微信抢红包");
        View finishView = ViewUtil.findActivityView(this, R.id.finish);
        if (finishView != null) {
            finishView.setOnClickListener(this);
        }
        TextView attentionTv = (TextView) ViewUtil.findActivityView(this, R.id.found_main_attentionTv);
        attentionTv.setOnClickListener(this);
        // ORing UNDERLINE_TEXT_FLAG into the current flags adds the underline and keeps the
        // paint's other flags.
        attentionTv.getPaint().setFlags(attentionTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        howToUseView = View.inflate(this, R.layout.show_how_to_use_dialog, null);
        howToUseDialog = DialogUtils.createBottomDialog(this, howToUseView, false);
        shareIcon = new UMImage(getBaseContext(), R.drawable.icon);
        String title = ("自动抢红包");
        if (title.length() > 60) {
            title.substring(0, 60);
        }
        serviceImage = (ImageView) ViewUtil.findActivityView(this, R.id.imageView_begin);
        serviceCheckBox = (CheckBox) ViewUtil.findActivityView(this, R.id.imageView2);
        // The image takes the clicks. The checkbox only shows the service state, because onResume
        // makes it unclickable.
        serviceImage.setOnClickListener(this);
        soundImage = (ImageView) ViewUtil.findActivityView(this, R.id.sy_iv);
        soundImage.setOnClickListener(this);
        jumpCheckBox = (CheckBox) ViewUtil.findActivityView(this, R.id.jump_cb);
        // Each toggle writes "yes" or "no" to the row whose key is "jump". The setChecked calls in
        // restoreSettings also fire this, writing back the value just read.
        jumpCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    ContentValues values = new ContentValues();
                    values.put("value", "yes");
                    String[] args = {"jump"};
                    resolver.update(updateUri, values, "key=?", args);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("value", "no");
                    String[] args = {"jump"};
                    resolver.update(updateUri, values, "key=?", args);
                }

            }
        });
        // Runs last because it sets soundImage and jumpCheckBox, which must already be looked up.
        restoreSettings();
    }

    /**
     * Expects the first row to be "sound" and the last to be "jump". Example: rows
     * [sound,no],[jump,yes] give the sy2 icon, soundOn false and a checked box.
     */
    private void restoreSettings() {
        resolver = getContentResolver();
        // All-null arguments ask for every row, in the provider's order.
        Cursor cursor = resolver.query(queryUri, null, null, null, null);
        cursor.moveToFirst();
        int keyIndex = cursor.getColumnIndex("key");
        String sound = null;
        try {
            // On an empty cursor the read throws. The catch leaves sound null, which selects the
            // seeding branch below.
            sound = cursor.getString(keyIndex);
        } catch (Exception e) {
        }
        if (ValidationUtils.isEmptyValue(sound)) {
            // 数据为空初始化数据
            ContentValues values = new ContentValues();
            values.put("key", "sound");
            values.put("value", "yes");
            resolver.insert(insertUri, values);
            cursor.moveToNext();
            values = new ContentValues();
            values.put("key", "jump");
            values.put("value", "yes");
            resolver.insert(insertUri, values);

        } else {
            // If the first row is not "sound", the sound icon and soundOn keep their defaults.
            if (sound.equals("sound")) {
                String soundValue = cursor.getString(cursor
                        .getColumnIndex("value"));
                if (soundValue.equals("yes")) {
                    soundImage.setImageResource(R.drawable.sy1);
                    soundOn = true;
                } else {
                    soundImage.setImageResource(R.drawable.sy2);
                    soundOn = false;
                }
            }
            // The jump value is read by position and not by key, so it depends on "jump" being the
            // last row inserted.
            cursor.moveToLast();
            String jump = cursor.getString(cursor.getColumnIndex("key"));
            if (jump.equals("jump")) {
                String jumpValue = cursor.getString(cursor
                        .getColumnIndex("value"));
                if (jumpValue.equals("yes")) {
                    // CompoundButton notifies its listener only when the state changes, so a
                    // write-back happens only if the stored value differs from the box's current
                    // state.
                    jumpCheckBox.setChecked(true);
                } else {
                    jumpCheckBox.setChecked(false);
                }
            }

        }
        cursor.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        autoStartDialog = DialogUtils.createBottomDialog(this, View.inflate(this, R.layout.show_xiaomi_autostart_dialog, null), false);

        try {
            // Checked again on each resume, because the user can turn the service on in system
            // settings and then come back here.
            if (AccessibilityUtils.isServiceEnabled(WeiXinHongBaoActivity.this)) {
                serviceImage.setImageResource(R.drawable.qianging);
                serviceCheckBox.setClickable(false);
                serviceCheckBox.setChecked(true);
            } else {
                serviceImage.setImageResource(R.drawable.start);
                serviceCheckBox.setClickable(false);
                serviceCheckBox.setChecked(false);
            }

        } catch (Throwable e) {
            Log.e("33333", e.toString());
            e.printStackTrace();
        }

    }


    /**
     * Only shows a toast. The activity stays open.
     */
    private void closeActivity() {
        ToastUtils.showToast(WeiXinHongBaoActivity.this, "服务已开启");
    }

    /**
     * Case-sensitive substring test. "MI 8" gives true, and "Redmi" gives false because it holds
     * neither "MI" nor "HM".
     */
    public Boolean isMiOrHmDevice(String brand) {
        if (brand.contains("MI"))
            return true;
        if (brand.contains("HM"))
            return true;
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.finish:
                finish();
                break;
            case R.id.found_main_attentionTv:
                Intent helpIntent = new Intent(this, WebViewActivity3.class);
                Bundle helpExtras = new Bundle();
                // The help page URL is apiHost plus /hb/help.html. The extra "hb" is passed along
                // to WebViewActivity3.
                helpExtras.putString("url", AppConstants.apiHost + "/hb/help.html");
                helpExtras.putString("hb", "hb");
                helpIntent.putExtras(helpExtras);
                startActivity(helpIntent);

                break;
            case R.id.imageView_begin:
                try {
                    // A false preference means no share has finished yet. It is set to true only
                    // by shareListener.onResult, through PrefsUtils.putBoolean2.
                    if (!PrefsUtils.getBoolean("hongbao")) {
                        if (AccessibilityUtils.isServiceEnabled(WeiXinHongBaoActivity.this)) {
                            closeActivity();
                        } else {
                            View shareContentView = View.inflate(this, R.layout.share_weixin_dialog, null);
                            View shareWX = ViewUtil.findChildView(shareContentView, R.id.weixin_1);
                            // Each click inflates and shows a new share dialog, and the field is
                            // pointed at the newest one.
                            shareDialog = DialogUtils.createBottomDialog(this, shareContentView, false);
                            shareDialog.show();
                            shareWX.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        ShareAction shareAction1 = new ShareAction(WeiXinHongBaoActivity.this);
                                        // Shares a web link with title, thumbnail and description
                                        // to WeChat Moments. Success is reported to shareListener.
                                        shareAction1.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                                        UMWeb webMedia = new UMWeb("http://www.hongbao-share.example/hb/");
                                        webMedia.setTitle("星河游戏盒，让游戏更好玩");
                                        webMedia.setThumb(shareIcon);
                                        webMedia.setDescription("星河游戏盒，破解游戏多多，微信红包自动枪，还能赚取Q币，一起来玩！http://www.hongbao-share.example/hb/");
                                        shareAction1.withMedia(webMedia);
                                        shareAction1.setCallback(shareListener);
                                        shareAction1.share();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        if (AccessibilityUtils.isServiceEnabled(WeiXinHongBaoActivity.this)) {
                            closeActivity();
                        } else {
                            // The guard keeps a second tap from calling show on a dialog that is
                            // already showing.
                            if (!howToUseDialog.isShowing()) {
                                howToUseDialog.show();
                            }
                            TextView nicknameTV = (TextView) ViewUtil.findChildView(howToUseView, R.id.found_main_nicknameTv);
                            TextView honorTV = (TextView) ViewUtil.findChildView(howToUseView, R.id.found_main_honorTv);
                            nicknameTV.setText("在\"设置-辅助功能-服务\"中,\n点击\"微信抢红包\",并打开开关。");
                            // Setting a listener replaces the earlier one, so repeated taps do not
                            // stack handlers.
                            honorTV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The service is checked again at tap time, so settings open
                                    // only if it is still off. The dialog closes either way.
                                    if (!AccessibilityUtils.isServiceEnabled(WeiXinHongBaoActivity.this)) {
                                        Intent intent = new Intent(
                                                Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                        startActivity(intent);
                                    }
                                    howToUseDialog.dismiss();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.toSetAutoStart:
                // Closes the dialog, then opens the auto-start management activity by explicit
                // package and class. If launching fails, the exception is swallowed.
                autoStartDialog.dismiss();
                try {
                    Intent intent = new Intent();
                    ComponentName comp = new ComponentName("com.miui.securitycenter",
                            "com.miui.permcenter.autostart.AutoStartManagementActivity");
                    intent.setComponent(comp);
                    startActivity(intent);
                } catch (Exception e) {
                }
                break;
            case R.id.sy_iv: {
                // Flips soundOn, writes the matching row and swaps the icon: sy1 for on, sy2 for
                // off, the same mapping restoreSettings uses.
                if (soundOn) {
                    soundOn = false;
                    ContentValues values = new ContentValues();
                    values.put("value", "no");
                    String[] args = {"sound"};
                    resolver.update(updateUri, values, "key=?", args);
                    soundImage.setImageResource(R.drawable.sy2);

                } else {
                    soundOn = true;
                    ContentValues values = new ContentValues();
                    values.put("value", "yes");
                    String[] args = {"sound"};
                    resolver.update(updateUri, values, "key=?", args);
                    soundImage.setImageResource(R.drawable.sy1);

                }
            }
            break;

        }
    }




    /**
     * Only onResult acts. For example, the first tap on the start image shows the share dialog,
     * and after a successful share the how-to dialog appears. Every later tap goes straight to the
     * how-to dialog.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Set before anything else here, so the share gate stays open even if a later step
            // throws.
            PrefsUtils.putBoolean2("hongbao", true);
            shareDialog.dismiss();
            if (howToUseDialog != null) {
                if (!howToUseDialog.isShowing()) {
                    howToUseDialog.show();
                }
            }
            // Same text and settings-opening listener as in the onClick how-to branch, with the
            // service check wrapped in a catch.
            TextView nicknameTV = (TextView) ViewUtil.findChildView(howToUseView, R.id.found_main_nicknameTv);
            TextView honorTV = (TextView) ViewUtil.findChildView(howToUseView, R.id.found_main_honorTv);
            nicknameTV.setText("在\"设置-辅助功能-服务\"中,\n点击\"微信抢红包\",并打开开关。");
            honorTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!AccessibilityUtils.isServiceEnabled(WeiXinHongBaoActivity.this)) {
                            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            startActivity(intent);
                        }
                        howToUseDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK receives activity results through this call. Without it, callbacks such as
        // onResult may never be delivered.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
