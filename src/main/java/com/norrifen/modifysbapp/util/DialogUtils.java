/*
 * Builds and shows the app's dialogs: generic bottom or centered dialogs, share, install, prize,
 * reward, invite, phone-binding, reservation, help-image and web-page dialogs, plus small input
 * checks used by the binding form. Most factories inflate a layout, wrap it in a Dialog with the
 * recommend_isntall_style theme, size the window from the screen width or from match/wrap values,
 * wire click listeners and show it before returning. Two flows keep static state. showShareDialog
 * stores the context, the current dialog and the game, which the share view's buttons and
 * shareListener later read to dismiss the dialog and claim the reward. createReserveDialog stores
 * the context and two choice flags that submitDownloadInfo sends, so a newer call replaces an
 * earlier one's state. Some dialogs chain into others: the red-packet dialog opens the reward
 * dialog, which opens the help-image dialog.
 */
package com.norrifen.modifysbapp.util;

import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.norrifen.download.DownloadManager;
import com.norrifen.modifysbapp.MyVpnService;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.CentreGiftActivity;
import com.norrifen.modifysbapp.activity.GiftGameActivity;
import com.norrifen.modifysbapp.activity.MyWebViewActivity;
import com.norrifen.modifysbapp.activity.PojieContentActivity;
import com.norrifen.modifysbapp.app.VqsApp;
import com.norrifen.modifysbapp.callback.TextConsumer;
import com.norrifen.modifysbapp.callback.TextReceiver;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialogUtils {
    /**
     * Holds the last context passed to showShareDialog or createReserveDialog until a later call
     * replaces it. shareListener's toasts, shareToPlatform's thumbnail, submitShareReward,
     * submitDownloadInfo and the share view's gift and rebate navigation all read it, so each
     * callback uses whichever of those two calls ran most recently.
     */
    private static Context context = null;

    /**
     * 底部弹出 对话框样式 样式为 style="@style/recommend_isntall_style"
     */
    public static Dialog createBottomDialog(Context context, View view, boolean iscancel) {
        // The window fills the screen and its content sits at the bottom. This factory only builds
        // the dialog; the caller must call show().
        Dialog mDialog = new Dialog(context, R.style.recommend_isntall_style);
        mDialog.setContentView(view);
        LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.MATCH_PARENT;
        Window window = mDialog.getWindow();
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        // A Dialog built on a non-Activity context has no window token, so it gets an overlay
        // window type instead of the normal application type. That is TYPE_APPLICATION_OVERLAY
        // from API 26 (apps may no longer add toast windows), TYPE_TOAST on API 19 to 25 and
        // TYPE_SYSTEM_ALERT below; the first and last need the overlay permission.
        if (!(context instanceof Activity)) { // 引用上下文不是activity的时候

            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                window.setType(WindowManager.LayoutParams.TYPE_TOAST);
            } else {
                window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }
        // A true iscancel makes the dialog non-cancelable, so the back key and outside touches no
        // longer close it and the layout needs a button that dismisses it. createGeneralDialog
        // forwards its own iscancel here, and showInstallDialog always passes true.
        if (iscancel) {
            mDialog.setCancelable(false);
            mDialog.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }
        return mDialog;
    }

    /**
     * 动态设置 margin 值的对话框
     */
    @SuppressWarnings("deprecation")
    public static Dialog showDialog(Context context, View view, int margin, int grace, boolean iscancel) {
        // The root view gets full-width, wrap-height layout params before it becomes the content
        // view; the window width is then derived from margin.
        view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        Dialog mDialog = new Dialog(context, R.style.recommend_isntall_style);
        mDialog.setContentView(view);
        LayoutParams lp = mDialog.getWindow().getAttributes();
        // margin is the total horizontal space, in dp, taken off the screen width. For example,
        // margin 40 with a horizontally centered grace leaves 20 dp on each side.
        lp.width = VqsApp.getScreenWidth() - PackageUtil.dpToPx(context, margin);
        lp.height = LayoutParams.WRAP_CONTENT;
        Window window = mDialog.getWindow();
        window.setAttributes(lp);
        // grace is a Gravity value that places the window, for example Gravity.CENTER or
        // Gravity.BOTTOM.
        window.setGravity(grace);
        // Uses the same overlay window-type choice as createBottomDialog when the context is not
        // an Activity.
        if (!(context instanceof Activity)) { // 引用上下文不是activity的时候
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                window.setType(WindowManager.LayoutParams.TYPE_TOAST);
            } else {
                window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }
        // The dialog is shown before setCancelable runs. The change still applies, because
        // cancelability only affects later back presses and outside touches.
        mDialog.show();
        if (iscancel) {
            mDialog.setCancelable(false);
            mDialog.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }
        return mDialog;
    }

    public static Dialog createUploadDialog(Context context) {
        // Each of the four upload factories inflates its own layout and shows it at once, using
        // the theme's default window size. The caller keeps the returned dialog so it can dismiss
        // it later.
        View view = LayoutInflater.from(context).inflate(R.layout.upload_dialog, null);
        Dialog mDialog = new Dialog(context, R.style.recommend_isntall_style);
        mDialog.setContentView(view);
        mDialog.show();
        return mDialog;
    }

    public static Dialog createUploadZipDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.upload_zip_dialog, null);
        Dialog mDialog = new Dialog(context, R.style.recommend_isntall_style);
        mDialog.setContentView(view);
        mDialog.show();
        return mDialog;
    }

    public static Dialog createUploadArchiveDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.upload_archive_dialog, null);
        Dialog mDialog = new Dialog(context, R.style.recommend_isntall_style);
        mDialog.setContentView(view);
        mDialog.show();
        return mDialog;
    }

    public static Dialog createUploadArchivesDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.upload_archives_dialog, null);
        Dialog mDialog = new Dialog(context, R.style.recommend_isntall_style);
        mDialog.setContentView(view);
        mDialog.show();
        return mDialog;
    }

    /**
     * 创建分享对话框
     */
    public static Dialog createUploadShareDialog(Context context) {
        // Unlike the upload dialogs, this one is returned unshown, so the caller wires the
        // layout's buttons and calls show() itself.
        View view = LayoutInflater.from(context).inflate(R.layout.upload_dialogshare, null);
        Dialog mDialog = new Dialog(context, R.style.recommend_isntall_style);
        mDialog.setContentView(view);
        return mDialog;
    }

    /**
     * 创建下载分享对话框
     */
    public static Dialog showShareDialog(Context context, String type, Activity activity, AppInfo info) {
        // The order matters. context must be stored before createShareView runs, because its gift
        // and rebate buttons start activities through DialogUtils.context. currentDialog must be
        // assigned before any button can be clicked, because every close path dismisses it.
        // gameInfo is the game that shareListener rewards after a successful share.
        DialogUtils.context = context;
        gameInfo = info;
        currentDialog = new Dialog(context, R.style.recommend_isntall_style);
        View view = createShareView(DialogUtils.context, type, info, activity);
        currentDialog.setContentView(view);
        LayoutParams lp = currentDialog.getWindow().getAttributes();
        // The width is the screen width less a 0 dp margin, and the height wraps the chosen share
        // view.
        lp.width = VqsApp.getScreenWidth() - PackageUtil.dpToPx(context, 0.0F);
        lp.height = LayoutParams.WRAP_CONTENT;
        Window window = currentDialog.getWindow();
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        // Uses the same overlay window-type choice as createBottomDialog for non-Activity
        // contexts.
        if (!(context instanceof Activity)) { // 引用上下文不是activity的时候

            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                window.setType(WindowManager.LayoutParams.TYPE_TOAST);
            } else {
                window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }
        currentDialog.show();
        return currentDialog;
    }

    /**
     * 创建快捷方式
     */
    public static Dialog createFastDialog(Context context) {
        View view = View.inflate(context, R.layout.fast_dialog_layout, null);
        // iscancel is false, so back and outside touches still close this dialog; the close icon
        // also dismisses it explicitly.
        final Dialog dialog = createBottomDialog(context, view, false);
        ImageView umclose = (ImageView) ViewUtil.findChildView(view, R.id.um_close);
        ImageView fastContent = (ImageView) ViewUtil.findChildView(view, R.id.im_content);
        umclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        fastContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The device manufacturer string from Build.MANUFACTURER is appended as the value
                // of the mobile query parameter, after "&mobile=".
                bundle.putString("url", "http://www.gamestore.example/index.php?m=vqsNew&c=task&a=shortcut" + "&mobile" + "=" + Build.MANUFACTURER);
                // FLAG_ACTIVITY_NEW_TASK lets the page open even when context is not an Activity,
                // because starting an activity from a non-Activity context requires a new task.
                AppNavigator.startActivityWithBundleAndFlags(context, MyWebViewActivity.class, bundle, FLAG_ACTIVITY_NEW_TASK);
                dialog.dismiss();
            }
        });
        return dialog;
    }


    /**
     * Set to "0" when the friend-share view is built; the gift and rebate branches leave it
     * unchanged.
     */
    static String shareType = "0";

    /**
     * 创建下载分享视图
     */
    public static View createShareView(Context context, String type, AppInfo appInfo, Activity activity) {
        // type selects the layout. "0" is friend sharing with three platform buttons, "1" is a
        // gift notice leading to GiftGameActivity, and any other value, null included, gives the
        // rebate notice. The rebate notice reuses the gift layout with replaced text. Every close
        // and action button dismisses the static currentDialog, so the view must be shown through
        // showShareDialog or after currentDialog has been set.
        View view = null;
        if ("0".equals(type)) {// 分享给好友
            shareType = "0";
            view = LayoutInflater.from(context).inflate(R.layout.down_share_dialog_layout, null);
            ImageView down_share_close_iv = (ImageView) ViewUtil.findChildView(view, R.id.down_share_close_iv);
            TextView down_share_content_tv = (TextView) ViewUtil.findChildView(view, R.id.down_share_content_tv);
            String showText = "邀请好友一起来玩" + appInfo.getTitle() + ",可获得(金币,话费,周边大礼包哦),赶紧动起来吧!";
            down_share_content_tv.setText(showText);
            TextView down_share_share_to_qq = (TextView) ViewUtil.findChildView(view, R.id.down_share_share_to_qq);
            TextView down_share_share_to_qqzone = (TextView) ViewUtil.findChildView(view, R.id.down_share_share_to_qqzone);
            TextView down_share_share_to_weixin = (TextView) ViewUtil.findChildView(view, R.id.down_share_share_to_weixin);
            // 分享监听
            down_share_share_to_qq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each platform button passes its SHARE_MEDIA constant to shareToPlatform. The
                    // dialog stays open until shareListener.onResult dismisses it.
                    shareToPlatform(qqMedia, appInfo, activity);
                }
            });
            down_share_share_to_qqzone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareToPlatform(qzoneMedia, appInfo, activity);
                }
            });
            down_share_share_to_weixin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareToPlatform(weixinMedia, appInfo, activity);
                }
            });

            down_share_close_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentDialog.dismiss();
                }
            });
        } else if ("1".equals(type)) {// 有礼包
            view = LayoutInflater.from(context).inflate(R.layout.share_dialog_gift_layout, null);
            ImageView share_dialog_get_gift_iv = (ImageView) ViewUtil.findChildView(view, R.id.share_dialog_get_gift_iv);
            TextView share_dialog_content_tv = (TextView) ViewUtil.findChildView(view, R.id.share_dialog_content_tv);
            share_dialog_content_tv.setText(appInfo.getTitle() + ",有礼包哦~");
            share_dialog_get_gift_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("gameId", appInfo.getAppID());
                    bundle.putString("gameName", appInfo.getTitle());
                    // Navigation uses the static context instead of the context parameter;
                    // showShareDialog sets both to the same object before building the view.
                    AppNavigator.startActivityWithBundleAndFlags(DialogUtils.context, GiftGameActivity.class, bundle, FLAG_ACTIVITY_NEW_TASK);
                    currentDialog.dismiss();
                }
            });
            ImageView share_dialog_close_iv = (ImageView) ViewUtil.findChildView(view, R.id.share_dialog_close_iv);
            share_dialog_close_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentDialog.dismiss();
                }
            });
        } else {// 返利分成
            view = LayoutInflater.from(context).inflate(R.layout.share_dialog_gift_layout, null);
            TextView share_dialog_content_tv = (TextView) ViewUtil.findChildView(view, R.id.share_dialog_content_tv);
            TextView share_dialog_content2_tv = (TextView) ViewUtil.findChildView(view, R.id.share_dialog_content2_tv);
            ImageView share_dialog_get_gift_iv = (ImageView) ViewUtil.findChildView(view, R.id.share_dialog_get_gift_iv);
            ImageView share_dialog_close_iv = (ImageView) ViewUtil.findChildView(view, R.id.share_dialog_close_iv);
            // The single-argument setTextSize takes scaled pixels, so the headline is 20 sp.
            share_dialog_content_tv.setTextSize(20);
            share_dialog_content_tv.setText("邀请好友来玩,返利分成~");
            share_dialog_content2_tv.setText("邀请任务,好友玩游戏充值,你就可以获得40%分成哦,赶紧行动吧");
            share_dialog_get_gift_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The stored uid is appended directly after REBATE_URL with no separator, so
                    // REBATE_URL must end where the uid value begins. The stored crc and the game
                    // id follow as further query parameters.
                    bundle.putString("url", AppConstants.REBATE_URL + PrefsUtils.getString("uid") + "&crc="
                            + PrefsUtils.getString("crc") + "&gameid=" + appInfo.getAppID());
                    AppNavigator.startActivityWithBundleAndFlags(DialogUtils.context, MyWebViewActivity.class, bundle,
                            FLAG_ACTIVITY_NEW_TASK);
                    currentDialog.dismiss();
                }
            });
            share_dialog_close_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentDialog.dismiss();

                }
            });
        }
        return view;
    }

    /**
     * 创建通用对话框
     */
    public static Dialog createGeneralDialog(Context context, final OnClickListener leftEvent,
                                             final OnClickListener rightEvent, String leftContent, String rightContent, String contentText, boolean
                                                     iscancel, boolean isCloseApp) {
        // The confirm-id view is the left button and the cancel-id view is the right button. The
        // dialog is built through createBottomDialog, so iscancel there decides whether back and
        // outside touches can close it, and it is shown before returning.
        View view = LayoutInflater.from(context).inflate(R.layout.genera_dialog_layout, null);
        TextView leftBtn = (TextView) ViewUtil.findChildView(view, R.id.genera_dialog_layout_confirm_button);
        TextView rightBtn = (TextView) ViewUtil.findChildView(view, R.id.genera_dialog_layout_cancel_button);
        TextView content = (TextView) ViewUtil.findChildView(view, R.id.genera_dialog_layout_content_text);
        final Dialog dialog = createBottomDialog(context, view, iscancel);
        // A true isCloseApp hides the right button and leaves only the left one, whose click then
        // ends the process. A false value shows the right button with rightContent; clicking it
        // runs rightEvent, if given, and then dismisses.
        if (isCloseApp) {
            ViewUtil.setVisibility(View.GONE, rightBtn);
        } else {
            ViewUtil.setVisibility(View.VISIBLE, rightBtn);
            ViewUtil.setTextIfChanged(rightBtn, rightContent);
            ViewUtil.setClickListener(rightBtn, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rightEvent != null) {
                        rightEvent.onClick(v);
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
        ViewUtil.setTextIfChanged(leftBtn, leftContent);
        // contentText is parsed as HTML, so tags such as <br> in it format the message while plain
        // text shows as written.
        ViewUtil.setTextIfChanged(content, Html.fromHtml(contentText));
        ViewUtil.setClickListener(leftBtn, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // leftEvent runs first, so any work it does synchronously finishes before
                // dismissal. When isCloseApp is true, the process is killed and the VM exited
                // right after.
                if (leftEvent != null) {
                    leftEvent.onClick(v);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (isCloseApp) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    // 分享监听
    private static UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        // A successful share closes the dialog stored by showShareDialog and requests the reward
        // for gameInfo, so both statics must already be set by that call; onStart does nothing.
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            currentDialog.dismiss();
            submitShareReward(gameInfo);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // Failures and cancels only show a toast containing the platform enum's name, and they
            // leave the share dialog open so the user can try another platform.
            ToastUtils.showToast(context, share_media + "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ToastUtils.showToast(context, share_media + "分享取消");
        }
    };

    /**
     * These platform constants are the ones the share view's QQ, Qzone and WeChat buttons hand to
     * shareToPlatform.
     */
    static SHARE_MEDIA qzoneMedia = SHARE_MEDIA.QZONE;
    static SHARE_MEDIA weixinMedia = SHARE_MEDIA.WEIXIN;
    static SHARE_MEDIA qqMedia = SHARE_MEDIA.QQ;
    /**
     * This is the dialog from the latest showShareDialog. Every close path in createShareView, and
     * shareListener.onResult, dismisses this instance.
     */
    static Dialog currentDialog = null;
    /**
     * This is the game whose id submitShareReward sends once a share succeeds.
     */
    static AppInfo gameInfo = null;
    /**
     * The reservation choices use 0 for off and 1 for on. createReserveDialog resets and toggles
     * them, and submitDownloadInfo sends them as style_vx and style_tel.
     */
    static int weixinStyle = 0;
    static int telStyle = 0;

    /**
     * 分享下载信息到平台
     */
    private static void shareToPlatform(SHARE_MEDIA platformMedia, AppInfo appInfo, Activity activity) {
        try {

            // The share runs against the Activity passed to showShareDialog, while the thumbnail
            // uses the static context. Any exception while building or starting the share is
            // printed and swallowed, so the user sees nothing and the dialog stays open.
            ShareAction shareAction = new ShareAction(activity);
            shareAction.setPlatform(platformMedia);
            // The shared card links to the app's murl, uses its icon as the thumbnail and its
            // brief content as the description.
            UMWeb web = new UMWeb(appInfo.getMurl());
            web.setThumb(new UMImage(context, appInfo.getIcon()));
            web.setDescription(appInfo.getBriefContent());
            shareAction.withMedia(web);
            shareAction.setCallback(shareListener);
            shareAction.share();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交分享奖励
     */
    public static void submitShareReward(AppInfo appInfo) {
        // The request carries the stored crc, the stored uid as userid and the game's id as
        // gameid, posted to SHARE_REWARD_URL.
        Map<String, Object> map = new HashMap<>();

        map.put("crc", PrefsUtils.getString("crc"));
        map.put("userid", PrefsUtils.getString("uid"));
        map.put("gameid", appInfo.getAppID());
        HttpUtils.post(AppConstants.SHARE_REWARD_URL, map, new CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // The reply must hold an integer error, and an integer amount when error is 0,
                // because both are unboxed into int. For example, {"error":0,"amount":5} toasts
                // "分享成功!金币+5", an amount of 0 toasts only "分享成功!", and a nonzero error or a
                // network failure shows nothing.
                JSONObject object = JSONObject.parseObject(result);
                int error = object.getInteger("error");
                if (error == 0) {
                    int amount = object.getInteger("amount");
                    if (amount > 0) {
                        ToastUtils.showToast(context, "分享成功!" + "金币" + "+" + amount);
                    } else {
                        ToastUtils.showToast(context, "分享成功!");

                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 显示安装对话框
     */
    public static void showInstallDialog(Context context, final String path, String contentText, boolean cancel) {
        LogUtil.log("dialogutil", "----------------------");
        // The left button "立即安装" installs the apk at path, and the right button "稍后提醒" only
        // dismisses. iscancel is fixed at true, so back and outside touches cannot close the
        // dialog. The cancel parameter becomes isCloseApp: when it is true, the later button is
        // hidden and the process ends right after PackageUtil.installApk(path) returns.
        DialogUtils.createGeneralDialog(context, new OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageUtil.installApk(path);
            }
        }, null, "立即安装", "稍后提醒", contentText, true, cancel);
    }

    /**
     * 创建抽奖页面
     */
    public static Dialog createPrizeDialog(Context context, final AppInfo appInfo) {
        View view = LayoutInflater.from(context).inflate(R.layout.float_prize_layout, null, false);
        ImageView close = (ImageView) view.findViewById(R.id.float_prize_close_iv);
        final ImageView content = (ImageView) view.findViewById(R.id.float_prize_content_iv);
        // Glide loads relation_pic into the content image. The close icon is made visible only
        // when that image is ready; until then the dialog can still be closed by back or an
        // outside touch, since it is cancelable.
        Glide.with(context).load(appInfo.getRelation_pic()).into(new GlideDrawableImageViewTarget(content) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
                close.setVisibility(View.VISIBLE);
            }
        });

        final Dialog dialog = new Dialog(context, R.style.recommend_isntall_style);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        LayoutParams lp = dialog.getWindow().getAttributes();
        // The width is the screen width less 80 dp and the height fills the screen; float_anim
        // supplies the window's enter and exit animations.
        lp.width = VqsApp.getScreenWidth() - PackageUtil.dpToPx(context, 80.0F);
        lp.height = LayoutParams.MATCH_PARENT;
        Window window = dialog.getWindow();
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.float_anim);

        dialog.show();
        content.setOnClickListener(new View.OnClickListener() {// 下载该应用
            @Override
            public void onClick(View v) {
                // Tapping the picture queues a download of this app through the DownloadManager
                // instance and closes the dialog.
                DownloadManager.getInstance().addDownload(appInfo, null);
                dialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 创建领取成功页面
     *
     * @param contentPic 获取实物的图片
     */
    public static Dialog createGetSuccessDialog(Context context, String contentPic, final String content, final String giftId) {
        View view = LayoutInflater.from(context).inflate(R.layout.get_success_dialog_layout, null, false);
        final ImageView close = (ImageView) view.findViewById(R.id.get_success_close_iv);
        final ImageView bg = (ImageView) view.findViewById(R.id.get_success_bg_iv);
        TextView name = (TextView) view.findViewById(R.id.get_success_name_tv);
        final ImageView light = (ImageView) view.findViewById(R.id.get_success_light_iv);
        Button sure = (Button) view.findViewById(R.id.get_success_sure_btn);

        // contentPic loads into the background image, and the close icon appears once that image
        // is ready.
        Glide.with(context).load(contentPic).into(new GlideDrawableImageViewTarget(bg) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
                close.setVisibility(View.VISIBLE);
            }
        });

        final Dialog dialog = new Dialog(context, R.style.recommend_isntall_style);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.MATCH_PARENT;
        Window window = dialog.getWindow();
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);

        // The light image turns one full circle, 0 to 360 degrees, over 3000 ms, and turns only
        // once because no repeat count is set.
        ObjectAnimator animator = ObjectAnimator.ofFloat(light, "rotation", 0, 360);
        animator.setDuration(3000);
        animator.start();
        // The name text comes from the stored "getWx" preference, parsed as HTML, rather than from
        // the parameters.
        name.setText(Html.fromHtml(PrefsUtils.getString("getWx")));

        dialog.show();
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                light.clearAnimation();
                dialog.dismiss();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {// 确定跳转
            @Override
            public void onClick(View v) {
                // Confirm closes the dialog and opens CentreGiftActivity with giftId under "id".
                // Unlike the share-view navigations, it adds no FLAG_ACTIVITY_NEW_TASK.
                dialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("id", giftId);
                AppNavigator.startActivityWithBundle(context, CentreGiftActivity.class, bundle);
            }
        });
        return dialog;
    }

    /**
     * 邀请对话框
     */
    public static Dialog createInviteDialog(Context context, final String type) {
        View view = LayoutInflater.from(context).inflate(R.layout.invite_dialog_layout, null, false);
        ImageView close = (ImageView) view.findViewById(R.id.invite_close_iv);
        ImageView bg = (ImageView) view.findViewById(R.id.invite_bg_iv);
        Button confirm = (Button) view.findViewById(R.id.invite_sure_btn);
        final EditText code = (EditText) view.findViewById(R.id.invite_code_et);

        // The window is full-screen and centered, and cancelable by back or an outside touch.
        final Dialog dialog = new Dialog(context, R.style.recommend_isntall_style);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.MATCH_PARENT;
        Window window = dialog.getWindow();
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        dialog.show();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A blank or whitespace-only code leaves the dialog open with no message. A
                    // non-empty trimmed code closes the dialog and goes to
                    // ListViewUtil.submitInviteCode with type; any exception from that path is
                    // printed.
                    if (ValidationUtils.isNotEmptyValue(code.getText().toString().trim())) {
                        dialog.dismiss();
                        ListViewUtil.submitInviteCode(context, code.getText().toString().trim(), type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return dialog;
    }

    /**
     * 红包拆开对话框
     */
    public static Dialog createProfitOpenDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.profit_open_dialog_layout, null, false);
        ImageView close = (ImageView) view.findViewById(R.id.profit_close_iv);
        ImageView open = (ImageView) view.findViewById(R.id.profit_open_iv);
        final Dialog dialog = new Dialog(context, R.style.recommend_isntall_style);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.MATCH_PARENT;
        Window window = dialog.getWindow();
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        dialog.show();

        // The open image's drawable must be an AnimationDrawable from the layout. Otherwise this
        // cast throws ClassCastException after the dialog is already showing.
        final AnimationDrawable animation = (AnimationDrawable) open.getDrawable();
        animation.start();
        // The Handler binds to the calling thread's Looper, so this method must run on a thread
        // with a Looper, such as the main thread. After 1000 ms the runnable closes this dialog,
        // stops the frames and opens createInviteGiftDialog.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                if (animation != null) {
                    animation.stop();
                }
                DialogUtils.createInviteGiftDialog(context);
            }
        }, 1000);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Clearing the handler's queue drops the pending runnable, so closing within the
                // first second does not open the reward dialog.
                handler.removeCallbacksAndMessages(null);
                if (animation != null) {
                    animation.stop();
                }
            }
        });
        return dialog;
    }

    /**
     * 创建邀请奖励页面
     */
    public static Dialog createInviteGiftDialog(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.invite_gift_dialog_layout, null, false);
        final ImageView close = (ImageView) view.findViewById(R.id.invite_gift_close_iv);
        final ImageView bg = (ImageView) view.findViewById(R.id.invite_gift_light_iv);
        Button confirm = (Button) view.findViewById(R.id.invite_gift_use_btn);

        // The window wraps its width, fills the height, is centered, and is cancelable by back or
        // an outside touch.
        final Dialog dialog = new Dialog(context, R.style.recommend_isntall_style);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.MATCH_PARENT;
        Window window = dialog.getWindow();
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);

        // The light background turns once, 0 to 360 degrees, over 3000 ms, like the light in
        // createGetSuccessDialog.
        ObjectAnimator animator = ObjectAnimator.ofFloat(bg, "rotation", 0, 360);
        animator.setDuration(3000);
        animator.start();

        dialog.show();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bg.clearAnimation();
                dialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The use button replaces this dialog with the help-image dialog, using type "1"
                // so the new picture is shown.
                dialog.dismiss();
                createDesDialog(context, "1");
            }
        });
        return dialog;
    }

    public static boolean isValidPhone(String phone) {
        // The pattern requires exactly eleven digits: 1, then one of 3 to 9, then nine more digits
        // from [0-9] and \d{8}. For example, 13812345678 matches, 12812345678 fails on the second
        // digit, and a ten-digit number fails on length. A null phone makes Pattern.matcher throw
        // NullPointerException.
        Pattern p = Pattern.compile("^1[3-9][0-9]\\d{8}$");
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    public static boolean isTextValid(String text) {
        boolean isValid = false;
        // The result equals ValidationUtils.isNotEmptyValue(text). The binding form uses it only
        // to require that the verification code field is filled.
        if (ValidationUtils.isNotEmptyValue(text)) {
            isValid = true;
        }
        return isValid;
    }

    public static boolean isPasswordMatch(String pw1, String pw2) {
        boolean isValid = false;
        // Both passwords must be non-empty and equal under String.equals, so the comparison is
        // exact and case-sensitive. For example, "abc" against "ABC" gives false, and two empty
        // strings give false because empty input is excluded first.
        if (!ValidationUtils.isEmptyValue(pw1) && !ValidationUtils.isEmptyValue(pw2)) {
            if (pw1.equals(pw2)) {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * 绑定手机号对话框
     */
    public static Dialog createBindPhoneDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.bind_phone_layout, null, false);
        ImageView close = (ImageView) view.findViewById(R.id.bind_close_iv);
        final EditText phone = (EditText) view.findViewById(R.id.bind_phone_et);
        final EditText code = (EditText) view.findViewById(R.id.bind_code_et);
        final EditText accout = (EditText) view.findViewById(R.id.bind_account_et);
        final Button getCode = (Button) view.findViewById(R.id.bind_get_code_btn);
        final EditText pw1 = (EditText) view.findViewById(R.id.bind_pw1_et);
        final EditText pw2 = (EditText) view.findViewById(R.id.bind_pw2_et);
        final LinearLayout warningLayout = (LinearLayout) view.findViewById(R.id.bind_warning_layout);
        final TextView warningText = (TextView) view.findViewById(R.id.bind_warning_tv);
        Button submit = (Button) view.findViewById(R.id.bind_submit_btn);

        // The dialog wraps its content, is centered, and is cancelable by back or an outside
        // touch.
        final Dialog dialog = new Dialog(context, R.style.recommend_isntall_style);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        Window window = dialog.getWindow();
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);

        // Message 1 hides the warning row. Each failed check posts it 2000 ms later, so a warning
        // disappears after two seconds. The Handler uses the caller's Looper.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    warningLayout.setVisibility(View.INVISIBLE);
                }
            }
        };

        dialog.show();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The checks run in order (phone, code, passwords), and only the first failure
                    // is shown. For example, a valid phone with an empty code and mismatched
                    // passwords shows only "验证码错误请重新获取".
                    if (!isValidPhone(phone.getText().toString().trim())) {
                        warningLayout.setVisibility(View.VISIBLE);
                        warningText.setText("手机号码不合法请重新填写");
                        handler.sendEmptyMessageDelayed(1, 2000);
                    } else if (!isTextValid(code.getText().toString().trim())) {
                        warningLayout.setVisibility(View.VISIBLE);
                        warningText.setText("验证码错误请重新获取");
                        handler.sendEmptyMessageDelayed(1, 2000);
                    } else if (!isPasswordMatch(pw1.getText().toString().trim(), pw2.getText().toString().trim())) {
                        warningLayout.setVisibility(View.VISIBLE);
                        warningText.setText("两次密码输入不一致");
                        handler.sendEmptyMessageDelayed(1, 2000);
                    } else {
                        // The call sends an empty first argument, pw1's text, the stored "msgid",
                        // the trimmed code and the trimmed phone; the server's reply string
                        // arrives in the TextConsumer.
                        ListViewUtil.bindAccount(context, "", pw1.getText().toString(), PrefsUtils.getString("msgid"), code.getText().toString().trim(),
                                phone.getText().toString().trim(), new TextConsumer() {
                                    @Override
                                    public void accept(String result) {
                                        LogUtil.log("====>", result);
                                        JSONObject object = JSON.parseObject(result);
                                        // When error is 0, the dialog shows a success toast, sets
                                        // the "isindinfo" preference to true, closes, and opens
                                        // PojieContentActivity with title "变态版" and type "2". Any
                                        // other error shows the server's msg in the warning row
                                        // for two seconds.
                                        if (object.getIntValue("error") == 0) {
                                            ToastUtils.showToast(context, "绑定成功");
                                            PrefsUtils.putBoolean2("isindinfo", true);
                                            dialog.dismiss();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("title", "变态版");
                                            bundle.putString("type", "2");
                                            AppNavigator.startActivityWithBundle(context, PojieContentActivity.class, bundle);
                                        } else {
                                            warningLayout.setVisibility(View.VISIBLE);
                                            warningText.setText(object.getString("msg"));
                                            handler.sendEmptyMessageDelayed(1, 2000);
                                        }
                                    }
                                });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A valid phone requests an SMS code and starts a 60-second countdown on the
                // button, ticking every second. An invalid phone shows the warning instead. The
                // hide message is posted in both branches.
                if (isValidPhone(phone.getText().toString().trim())) {
                    ListViewUtil.sendSmsCode(phone.getText().toString().trim());
                    new CountdownButtonTimer(getCode, 60000, 1000).start();
                } else {
                    warningLayout.setVisibility(View.VISIBLE);
                    warningText.setText("手机号码不合法请重新填写");
                }
                handler.sendEmptyMessageDelayed(1, 2000);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal clears the phone, code and both password fields, and it removes
                // pending hide messages so none runs against the closed dialog's views.
                phone.setText("");
                code.setText("");
                pw1.setText("");
                pw2.setText("");
                handler.removeCallbacksAndMessages(null);
            }
        });
        return dialog;
    }

    /**
     * 中心页面分享对话框
     */
    public static Dialog createCentreShareDialog(final Context context, final TextReceiver receiver) {
        View view = LayoutInflater.from(context).inflate(R.layout.centre_share_layout, null, false);
        ImageView close = (ImageView) view.findViewById(R.id.centre_share_close);
        TextView qq = (TextView) view.findViewById(R.id.centre_share_to_qq);
        TextView weixin = (TextView) view.findViewById(R.id.centre_sharee_to_weixin);
        TextView weixinZone = (TextView) view.findViewById(R.id.centre_share_to_weixin_zone);
        TextView qqZone = (TextView) view.findViewById(R.id.centre_share_to_qq_zone);
        TextView code = (TextView) view.findViewById(R.id.centre_share_invitate_code_tv);
        Button copy = (Button) view.findViewById(R.id.centre_share_copy_tv);

        // The window spans the width at the bottom with wrapped height, and is cancelable by back
        // or an outside touch.
        final Dialog dialog = new Dialog(context, R.style.recommend_isntall_style);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        Window window = dialog.getWindow();
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);

        // The invitation code shown and copied is the stored "icode" preference.
        code.setText(PrefsUtils.getString("icode"));
        dialog.show();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Copy closes the dialog, puts the code on the clipboard and confirms it with a
                // toast that includes the code.
                ListViewUtil.copyToClipboard(context, PrefsUtils.getString("icode"));
                ToastUtils.showToast(context, "复制成功：" + PrefsUtils.getString("icode"));
            }
        });

        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The platform buttons neither share nor dismiss. Each passes a key ("qq", "wx",
                // "wx_zone" or "qzone") to receiver, which decides what happens next.
                receiver.accept("qq");
            }
        });

        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receiver.accept("wx");
            }
        });

        weixinZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receiver.accept("wx_zone");
            }
        });

        qqZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receiver.accept("qzone");
            }
        });

        return dialog;
    }

    /**
     * 创建操作说明图片 type 0 是老图片 1是新图片
     */
    public static Dialog createDesDialog(Context context, String type) {
        View view = LayoutInflater.from(context).inflate(R.layout.centre_des_dialog_layout, null, false);
        ImageView close = (ImageView) view.findViewById(R.id.des_close_iv);
        ImageView bgex = (ImageView) view.findViewById(R.id.des_bg_iv);
        TextView wxText = (TextView) view.findViewById(R.id.des_wx_tv);

        final Dialog dialog = new Dialog(context, R.style.recommend_isntall_style);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        // Type "0" shows the old picture and "1" the new one; any other value keeps the image set
        // in the layout.
        if ("0".equals(type)) {
            bgex.setImageResource(R.drawable.old_des);
        } else if ("1".equals(type)) {
            bgex.setImageResource(R.drawable.new_des_icon);
        }
        LayoutParams lp = dialog.getWindow().getAttributes();
        // The width is the screen width less 80 dp. The text line comes from the stored "kfwx"
        // preference. Tapping either the close icon or the picture dismisses the dialog.
        lp.width = VqsApp.getScreenWidth() - PackageUtil.dpToPx(context, 80.0F);
        lp.height = LayoutParams.WRAP_CONTENT;
        Window window = dialog.getWindow();
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        wxText.setText(PrefsUtils.getString("kfwx"));
        dialog.show();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        bgex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    @SuppressWarnings("deprecation")
    public static Dialog createWebDialog(final Context context, String type) {
        View view = LayoutInflater.from(context).inflate(R.layout.webview_dialog_layout, null, false);
        ImageView close = (ImageView) view.findViewById(R.id.web_dialog_close_iv);
        final WebView webView = (WebView) view.findViewById(R.id.web_dialog_webview);
        final RelativeLayout bottomLayout = (RelativeLayout) view.findViewById(R.id.web_dialog_bottom_layout);
        ImageView cancel = (ImageView) view.findViewById(R.id.web_dialog__cancel);
        ImageView back = (ImageView) view.findViewById(R.id.web_dialog__back);

        final Dialog dialog = new Dialog(context, R.style.recommend_isntall_style);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        LayoutParams lp = dialog.getWindow().getAttributes();
        // The width is the screen width less 85 dp and the height wraps the page area.
        lp.width = VqsApp.getScreenWidth() - PackageUtil.dpToPx(context, 85.0F);
        lp.height = LayoutParams.WRAP_CONTENT;
        Window window = dialog.getWindow();
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);

        // 设置webView属性
        WebSettings webSettings = webView.getSettings();
        // The page runs with JavaScript and DOM storage on, may open windows from script, and may
        // read files; the page dictates its own layout width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);

        /**
         * 供网页调用的退出应用接口
         */
        class OutAppInterface {
            /**
             * Registered below as "out", so any page loaded in this WebView can call
             * window.out.outApp(). That call stops MyVpnService and then ends the whole process.
             */
            @JavascriptInterface
            public void outApp() {
                Intent intent = new Intent(context, MyVpnService.class);
                context.stopService(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }
        webView.addJavascriptInterface(new OutAppInterface(), "out");
        if ("1".equals(type)) {
            // Type "1" picks the first URL and any other value the default. Appending "&x=" plus
            // the current milliseconds makes each load's URL distinct, so a response cached under
            // an earlier URL is not matched. Because "&" is appended, both constants must already
            // contain a query part.
            webView.loadUrl(AppConstants.WEB_DIALOG_TYPE_ONE_URL + "&x=" + System.currentTimeMillis());
        } else {
            webView.loadUrl(AppConstants.WEB_DIALOG_DEFAULT_URL + "&x=" + System.currentTimeMillis());
        }

        // Only shouldOverrideUrlLoading and onReceivedError change behavior; the other overrides
        // simply call super.
        class DialogWebViewClient extends WebViewClient {
            @SuppressLint("NewApi")
            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                super.onReceivedLoginRequest(view, realm, account, args);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Any URL containing "weixin" anywhere goes to the system through ACTION_VIEW
                    // when the checked package is installed; otherwise a toast explains it is
                    // missing. The dialog closes in both cases, and returning true stops the
                    // WebView from loading that URL. Other URLs, or an exception here, return
                    // false so the WebView loads them itself.
                    if (url.contains("weixin")) {
                        boolean hasInstalled = PackageUtil.isAppInstalled("com.tencent.mm", context);
                        if (hasInstalled) {
                            view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                        } else {
                            ToastUtils.showToast(context, "您还未安装微信");
                        }
                        dialog.dismiss();
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                super.onFormResubmission(view, dontResend, resend);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Offline, the page body is replaced with a no-network message and the bottom bar
                // is shown. Online, the error page URL is loaded instead, unless it is the page
                // that failed.
                if (!NetworkUtil.isNetworkConnected(context)) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    view.loadUrl("javascript:document.body.innerHTML=\"" + "没有网络了，请稍后再试" + "\"");
                } else if (!AppConstants.WEB_DIALOG_ERROR_URL.equals(failingUrl)) {
                    view.loadUrl(AppConstants.WEB_DIALOG_ERROR_URL);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }
        }
        webView.setWebViewClient(new DialogWebViewClient());
        dialog.show();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Close dismisses the dialog and then steps the WebView back one page; any
                    // exception is printed.
                    dialog.dismiss();
                    webView.goBack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom bar becomes visible only after an offline load error. Its cancel
                // button closes the dialog.
                dialog.dismiss();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button works like outApp: it stops the VPN service before killing the
                // process.
                Intent intent = new Intent(context, MyVpnService.class);
                context.stopService(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        return dialog;
    }

    /**
     * 预约对话框
     *
     * @param gameId
     */
    public static Dialog createReserveDialog(Context c, final String gameId) {
        // c is stored as the static context because submitDownloadInfo's reply handler uses it
        // after this method returns. Both flags are reset so every dialog starts unselected.
        context = c;
        // Each dialog starts with nothing chosen, as its icons show.
        weixinStyle = 0;
        telStyle = 0;
        View view = LayoutInflater.from(context).inflate(R.layout.reserve_dialog, null, false);
        final ImageView imgApp = (ImageView) view.findViewById(R.id.imgApp);
        final ImageView imgPublic = (ImageView) view.findViewById(R.id.imgPublic);
        final ImageView imgSms = (ImageView) view.findViewById(R.id.imgSms);
        LinearLayout lineWeiXin = (LinearLayout) view.findViewById(R.id.lineWeiXin);
        LinearLayout lineSms = (LinearLayout) view.findViewById(R.id.lineSms);
        ImageView imgClose = (ImageView) view.findViewById(R.id.imgClose);
        Button btnOk = (Button) view.findViewById(R.id.btnOk);
        // The "level" preference must hold decimal integer text, so a missing or non-numeric value
        // throws NumberFormatException before the dialog is built.
        final int level = Integer.valueOf(PrefsUtils.getString("level"));
        Log.i("lever", "----" + level);
        final Dialog mDialog = new Dialog(context, R.style.recommend_isntall_style);
        mDialog.setContentView(view);
        mDialog.setCancelable(true);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        LayoutParams p = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        // 实例化DisplayMetrics对象
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // The width is the screen width less 80 dp; the height comes from the theme's window
        // attributes.
        p.width = VqsApp.getScreenWidth() - PackageUtil.dpToPx(context, 80.0F);
        window.setAttributes(p);
        mDialog.show();
        lineWeiXin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips weixinStyle between 0 and 1 and swaps the icon between normal and
                // selected.
                if (weixinStyle == 1) {
                    imgPublic.setBackgroundResource(R.drawable.icon_normal);
                    weixinStyle = 0;
                } else {
                    imgPublic.setBackgroundResource(R.drawable.icon_selected);
                    weixinStyle = 1;
                }
            }
        });
        lineSms.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The SMS option toggles only above level 5. For example, level 6 flips telStyle,
                // while level 5 shows "你当前等级为lv.5" and leaves it off.
                if (level > 5) {
                    if (telStyle == 1) {
                        imgSms.setBackgroundResource(R.drawable.icon_normal);
                        telStyle = 0;
                    } else {
                        imgSms.setBackgroundResource(R.drawable.icon_selected);
                        telStyle = 1;
                    }
                } else {
                    ToastUtils.showToast(c, "你当前等级为lv." + level);
                }

            }
        });
        btnOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // OK closes the dialog and submits this app's own version code with the current
                // choices; when nothing was selected, both flags go as 0.
                mDialog.dismiss();
                int version = PackageUtil.getVersionCode(c.getPackageManager(), c.getPackageName());
                submitDownloadInfo(version, gameId);

            }
        });
        imgClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        return mDialog;
    }

    /**
     * 提交预约信息
     *
     * @param version
     * @param gameId
     */
    public static void submitDownloadInfo(int version, String gameId) {
        // The GET request carries version, the stored uid as userid, gameid, and the static flags
        // as style_vx and style_tel, read at the moment of the call.
        Map<String, Object> map = new HashMap<>();
        map.put("version", version);
        map.put("userid", PrefsUtils.getString("uid"));
        map.put("gameid", gameId);
        map.put("style_vx", weixinStyle);
        map.put("style_tel", telStyle);
        HttpUtils.get(AppConstants.BASE_URL + AppConstants.RESERVE_PATH, map, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The reply must hold an integer error. When it is 0, an intent with action
                // "success" is broadcast through the static context. If the WeChat option is on,
                // weixinStyle is read again when the reply arrives, and a createReserveDialog
                // opened in the meantime resets it. When the checked package is installed, the
                // reply's weixin string is added as the "weixin" extra; otherwise a toast appears
                // and the broadcast still goes out without the extra. A nonzero error toasts the
                // server's msg, and network failures are silent.
                JSONObject jsonObject = JSONObject.parseObject(result);
                int error = jsonObject.getInteger("error");
                if (error == 0) {
                    Intent intent = new Intent("success");
                    if (weixinStyle == 1) {
                        boolean isAppInstalled = PackageUtil.isAppInstalled("com.tencent.mm", context);
                        if (isAppInstalled) {
                            String weixin = jsonObject.getString("weixin");
                            intent.putExtra("weixin", weixin);
                        } else {
                            ToastUtils.showToast(context, "请先安装微信");
                        }
                    }
                    context.sendBroadcast(intent);
                } else {
                    ToastUtils.showToast(context, jsonObject.getString("msg"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 荣誉Dialog
     */
    public static Dialog createHonorDialog(Context context, String url, String des) {
        View view = LayoutInflater.from(context).inflate(R.layout.get_honor_layout, null, false);
        final ImageView close = (ImageView) view.findViewById(R.id.get_honor_content_close_iv);
        final ImageView content = (ImageView) view.findViewById(R.id.get_honor_content_iv);
        TextView conDes = (TextView) view.findViewById(R.id.get_honor_contentdes_tv);

        // url loads into the picture, and the close icon appears once it is ready. des is shown as
        // the caption. Tapping the picture or the close icon dismisses the dialog, which back and
        // outside touches can also close.
        Glide.with(context).load(url).into(new GlideDrawableImageViewTarget(content) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
                close.setVisibility(View.VISIBLE);
            }
        });

        final Dialog dialog = new Dialog(context, R.style.recommend_isntall_style);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.MATCH_PARENT;
        Window window = dialog.getWindow();
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);

        conDes.setText(des);
        dialog.show();
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

}
