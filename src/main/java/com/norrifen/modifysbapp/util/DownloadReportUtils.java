/*
 * Reports a finished download to AppConstants.downLogPath and shows dialogs that let the user
 * resume a download or open the phone cache-clear screen. reportDownloadSuccess chooses its report
 * from two DownloadInfo flags, getIsWDJ and getIsTencentApp. It sends a plain report when both
 * flags are empty, a type "2" report when the TencentApp flag is set, and a type "1" report when
 * the WDJ flag equals "wandou". Every report carries the user id from PrefsUtils, and some add
 * values from DeviceUtils. Server replies with error 0 and a positive amount produce a coin toast.
 * The showDownloadErrorDialog overloads differ only in holder type, so each holder reaches its own
 * DownloadService.continueDownload overload.
 */
package com.norrifen.modifysbapp.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadService;
import com.norrifen.download.DownloadViewHolder;
import com.norrifen.download.contentProgres.DownProgressHolder;
import com.norrifen.download.firstdownprogress.DownloadProgressHolder;
import com.norrifen.download.pojie.PojieDownloadViewHolder;
import com.norrifen.download.view.DownloadStateHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.download.home.view.DownloadHolder;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.mobilephoneclears.MobilePhoneCacheClearActivity;
import com.norrifen.modifysbapp.model.AppInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class DownloadReportUtils {

    /**
     * Trace with only the TencentApp flag set: the type "2" report is sent, the WDJ test then
     * fails, and the plain "下载成功" toast is shown at once without waiting for the server.
     */
    public static void reportDownloadSuccess(DownloadInfo downloadInfo) {

        try {

            // Both flags must be empty for this path. A non-empty WDJ value other than "wandou"
            // goes to the else branch and only produces the immediate toast.
            if (ValidationUtils.isEmptyValue(downloadInfo.getIsWDJ())
                    && ValidationUtils.isEmptyValue(downloadInfo.getIsTencentApp())) {
                Map<String, Object> params = new HashMap<String, Object>();
                // pid and posid are sent only when pid is non-empty; posid is then sent whether or
                // not it has a value.
                if (!ValidationUtils.isEmptyValue(downloadInfo.getPid())) {
                    params.put("pid", downloadInfo.getPid());
                    params.put("posid", downloadInfo.getPosid());

                }
                params.put("gameid", downloadInfo.getLabel());
                params.put("userid", PrefsUtils.getString("uid"));
                // The md5 value joins the file hash and the value FileUtils.getDirSize returns for
                // the same path with an underscore, e.g. "<hash>_1024". Both are computed on the
                // calling thread before the request is made.
                params.put("md5", HashUtils.fileMd5(new File(downloadInfo.getFileSavePath())) + "_"
                        + FileUtils.getDirSize(downloadInfo.getFileSavePath()));
                // The cancel, error and finish callbacks are empty, so a failed report gives the
                // user no feedback.
                HttpUtils.request(AppConstants.downLogPath, params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonobject = new JSONObject(result);
                            // A toast appears only when error is 0. The amount string is parsed as
                            // an integer, so "5" shows "下载成功,金币+5", while "0" shows the plain
                            // success toast.
                            if (jsonobject.getInt("error") == 0) {
                                String amount = jsonobject.getString("amount");
                                if (Integer.valueOf(amount) > 0) {
                                    // x.app() supplies the application context, so the toast does
                                    // not depend on any Activity still being alive when the reply
                                    // arrives.
                                    Toast.makeText(x.app(), "下载成功,金币+" + amount,
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(x.app(), "下载成功",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else {
                if (ValidationUtils.isNotEmptyValue(downloadInfo.getIsTencentApp())) {
                    // 腾讯应用下载上报
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("userid", PrefsUtils.getString("uid"));
                    params.put("crc", PrefsUtils.getString("crc"));
                    params.put("package", downloadInfo.getPackagename());
                    // The mac_address field is filled with the Android ID from
                    // DeviceUtils.getAndroidId, not with getWlanMacAddress.
                    params.put("mac_address", DeviceUtils.getAndroidId(x.app()));
                    // Type "2" separates this report from the type "1" report below, since both go
                    // to the same downLogPath endpoint.
                    params.put("type", "2");
                    params.put("qudao", AppConstants.channelId);
                    HttpUtils.request(AppConstants.downLogPath, params, new Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            // For this report the reply is only logged; no toast is shown.
                            LogUtil.log("tencent", result);
                        }

                        @Override
                        public void onFinished() {
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                        }

                        @Override
                        public void onCancelled(CancelledException cancelledException) {
                        }
                    });
                }
                // This check runs after the TencentApp check whether or not that one matched, so a
                // download with both flags set sends both reports.
                if ("wandou".equals(downloadInfo.getIsWDJ())) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("gameid", downloadInfo.getLabel());
                    params.put("type", "1");
                    params.put("version", AppConstants.appVersion);
                    params.put("crc", PrefsUtils.getString("crc"));
                    params.put("userid", PrefsUtils.getString("uid"));
                    params.put("phone_model", DeviceUtils.getModel());
                    params.put("package", downloadInfo.getPackagename());
                    params.put("mac_address", DeviceUtils.getAndroidId(x.app()));
                    params.put("phone_imei", DeviceUtils.getImei(x.app()));
                    // Build.VERSION.SDK is the API level as a String.
                    params.put("api_level", android.os.Build.VERSION.SDK);
                    params.put("md5_wan", downloadInfo.getmD5W());
                    params.put("bid", downloadInfo.getBid());
                    HttpUtils.request(AppConstants.downLogPath, params, new Callback.CommonCallback<String>() {

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonobject = new JSONObject(result);
                                if (jsonobject.getInt("error") == 0) {
                                    String amount = jsonobject.getString("amount");
                                    // Unlike the plain path, an amount of 0 here shows no toast at
                                    // all.
                                    if (Integer.valueOf(amount) > 0) {
                                        Toast.makeText(x.app(), "下载成功,金币+" + amount,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else {
                    // Reached whenever the WDJ flag is not "wandou", which includes downloads with
                    // only the TencentApp flag set.
                    Toast.makeText(x.app(), "下载成功", Toast.LENGTH_LONG).show();
                }
            }

        } catch (Exception e) {
            // Only failures on the calling thread, such as hashing the file, are caught here; the
            // callbacks run later, outside this try.
            e.printStackTrace();

        }

    }

    public static void handleDownloadNotify(AppInfo appInfo, Activity appCompatActivity,
            Context context) {

    }

    /**
     * The first button, "继续下载", resumes the same appInfo through DownloadService with this holder.
     * The second, "马上清理", opens MobilePhoneCacheClearActivity. The message is a string resource
     * formatted with the app title.
     */
    public static void showDownloadErrorDialog(final Context context, final AppInfo appInfo,
            final DownloadStateHolder holder) {
        DialogUtils.createGeneralDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadService.getInstance().continueDownload(appInfo, holder);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.startActivity(context, MobilePhoneCacheClearActivity.class);
            }
        }, "继续下载",
                "马上清理",
                context.getString(R.string.vqs_show_downerror_dialog_content, appInfo.getTitle()),
                false,
                false);
    }

    /**
     * This is the same dialog as the one above, but for PojieDownloadViewHolder, whose
     * continueDownload overload does the resuming.
     */
    public static void showDownloadErrorDialog(final Context context, final AppInfo appInfo,
            final PojieDownloadViewHolder holder) {
        DialogUtils.createGeneralDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadService.getInstance().continueDownload(appInfo, holder);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.startActivity(context, MobilePhoneCacheClearActivity.class);
            }
        }, "继续下载",
                "马上清理",
                context.getString(R.string.vqs_show_downerror_dialog_content, appInfo.getTitle()),
                false,
                false);
    }

    /**
     * The same dialog for DownloadHolder from the home view package.
     */
    public static void showDownloadErrorDialog(final Context context, final AppInfo appInfo,
            final DownloadHolder holder) {
        DialogUtils.createGeneralDialog(context, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DownloadService.getInstance().continueDownload(appInfo, holder);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.startActivity(context, MobilePhoneCacheClearActivity.class);
            }
        }, "继续下载",
                "马上清理",
                context.getString(R.string.vqs_show_downerror_dialog_content, appInfo.getTitle()),
                false,
                false);
    }

    /**
     * The same dialog for DownProgressHolder.
     */
    public static void showDownloadErrorDialog(final Context context, final AppInfo appInfo,
            final DownProgressHolder holder) {
        DialogUtils.createGeneralDialog(context, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DownloadService.getInstance().continueDownload(appInfo, holder);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.startActivity(context, MobilePhoneCacheClearActivity.class);
            }
        }, "继续下载",
                "马上清理",
                context.getString(R.string.vqs_show_downerror_dialog_content, appInfo.getTitle()),
                false,
                false);
    }

    /**
     * The same dialog for DownloadProgressHolder.
     */
    public static void showDownloadErrorDialog(final Context context, final AppInfo appInfo,
            final DownloadProgressHolder holder) {
        DialogUtils.createGeneralDialog(context, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DownloadService.getInstance().continueDownload(appInfo, holder);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.startActivity(context, MobilePhoneCacheClearActivity.class);
            }
        }, "继续下载",
                "马上清理",
                context.getString(R.string.vqs_show_downerror_dialog_content, appInfo.getTitle()),
                false,
                false);
    }

    /**
     * The same dialog for DownloadViewHolder.
     */
    public static void showDownloadErrorDialog(final Context context, final AppInfo appInfo,
            final DownloadViewHolder holder) {
        DialogUtils.createGeneralDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadService.getInstance().continueDownload(appInfo, holder);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.startActivity(context, MobilePhoneCacheClearActivity.class);
            }
        }, "继续下载",
                "马上清理",
                context.getString(R.string.vqs_show_downerror_dialog_content, appInfo.getTitle()),
                false,
                false);
    }

    /**
     * Passes null as the first button's listener, so "取消下载" starts no resume; only "马上清理" has an
     * action here. It uses the second message resource, formatted with the app title.
     */
    public static void showCancelDownloadDialog(final Context context, final AppInfo appInfo) {
        DialogUtils.createGeneralDialog(context, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.startActivity(context, MobilePhoneCacheClearActivity.class);
            }
        }, "取消下载", "马上清理",
                context.getString(R.string.vqs_show_downerror_dialog_content2, appInfo.getTitle()),
                false, false);
    }
}
