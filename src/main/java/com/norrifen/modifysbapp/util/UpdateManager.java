/*
 * Asks an update server whether a newer build exists and, depending on the reply, offers to
 * install an APK that is already cached, downloads one in the background, or shows a dialog that
 * starts a download. There are two entry points for two endpoints. checkUpdate POSTs the app
 * version and channel id, while requestUpdate GETs with the package name and version name, uses
 * its own cache file name and also shows the version text. Both parse a JSON reply whose "error"
 * must be "0" and whose "data" is itself a JSON string, and a cached file counts only while its
 * MD5 matches the reply's md5. The user-started downloads go through downloadUpdate or
 * downloadSbUpdate, which install only after the downloaded file's hash matches.
 */
package com.norrifen.modifysbapp.util;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.download.StatisticsReporter;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.config.AppConstants;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class UpdateManager {
    /**
     * Fires an asynchronous POST and returns at once, so all the work happens later in onSuccess.
     * showLatestToast is compared with "1" to decide whether a no-update reply shows a toast; any
     * other value, including null, keeps the check silent.
     */
    public static void checkUpdate( final Context context, final String showLatestToast) {
        Map<String, Object> map = new HashMap();
        map.put("version", AppConstants.appVersion);
        map.put("qudao", AppConstants.channelId);
        HttpUtils.post(AppConstants.appUpdatePath, map, new Callback.CommonCallback<String>() {
            // Passed to DialogUtils.showDialog as its last argument and decides whether the close
            // icon is offered. It is set again on every reply before any dialog is built.
            private boolean forced;

            // Network errors and cancellation are ignored, so a failed check shows the user
            // nothing.
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            public void onCancelled(Callback.CancelledException cex) {
            }

            public void onFinished() {
            }

            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Any error value other than "0" counts as no update. A missing key throws
                    // JSONException, which is only logged.
                    if ("0".equals(json.getString("error"))) {
                        // data arrives as a JSON string inside the outer object, so it is parsed a
                        // second time.
                        JSONObject data = new JSONObject(json.getString("data"));
                        result = data.getString("id");
                        final String updateInfo = data.getString("updateinfo");
                        String isForce = data.getString("isforce");
                        final String md5 = data.getString("md5");
                        final String downUrl = data.getString("downUrl");
                        // The cache path is fixed, so every check looks at, and downloads over,
                        // the same file.
                        final File file = new File(AppConstants.downloadDir + "80103.apk");
                        // An update marked forced is treated as forced only on Wi-Fi. On other
                        // networks, or when isforce is anything but "1", no automatic download
                        // starts and the dialog keeps its close icon.
                        if ("1".equals(isForce)) {
                            this.forced = NetworkUtil.isWifi(context);
                        } else {
                            this.forced = false;
                        }
                        View inflate;
                        TextView textView;
                        // A stale or partial cached APK whose hash differs from the reply is
                        // removed first, so the existence check below leads to the install dialog
                        // only for a file matching md5. For example, a cached file from an older
                        // release hashes differently, is deleted, and the flow falls through to
                        // the download branches.
                        if (file.exists() && !md5.equals(HashUtils.fileMd5(file))) {
                            file.delete();
                        }
                        if (file.exists()) {
                            String fileMd5 = HashUtils.fileMd5(file);
                            if (md5.equals(fileMd5)) {
                                // The file is cached and verified, so this dialog installs it
                                // directly instead of downloading.
                                inflate = LayoutInflater.from(context).inflate(R.layout.update_app_layout, null);
                                ImageView imageView = (ImageView) inflate.findViewById(R.id.update_close_iv);
                                imageView.setVisibility(View.GONE);
                                TextView textView2 = (TextView) inflate.findViewById(R.id.update_content_tv);
                                TextView textView3 = (TextView) inflate.findViewById(R.id.update_update_tv);
                                // The returned Dialog is kept so that the click handlers below can
                                // dismiss it.
                                final Dialog showDialog = DialogUtils.showDialog(context, inflate, 70, Gravity.CENTER, this.forced);
                                // updateinfo is rendered as HTML, so markup sent by the server
                                // shows as styled text.
                                textView2.setText(Html.fromHtml(updateInfo));
                                textView3.setOnClickListener(new OnClickListener() {
                                    public void onClick(View view) {
                                        PackageUtil.installApk(file.getAbsolutePath());
                                        showDialog.dismiss();
                                    }
                                });
                                // The close icon was hidden right after inflation; it is shown and
                                // given a dismiss handler only when the update is not forced.
                                if (this.forced) {
                                    imageView.setVisibility(View.GONE);
                                } else {
                                    imageView.setVisibility(View.VISIBLE);
                                    imageView.setOnClickListener(new OnClickListener() {
                                        public void onClick(View view) {
                                            showDialog.dismiss();
                                        }
                                    });
                                }
                            } else {
                                file.delete();
                            }
                        } else if (this.forced) {
                            // Forced update: download first, then show the dialog once the file is verified
                            if (ValidationUtils.isNotEmptyValue(downUrl)) {
                                // Downloads to the same path that is checked above, so a later
                                // check finds the file and goes straight to the install dialog.
                                HttpUtils.download(downUrl, AppConstants.downloadDir + "80103.apk", new Callback.CommonCallback<File>() {
                                    public void onError(Throwable ex, boolean isOnCallback) {
                                    }

                                    public void onCancelled(Callback.CancelledException cex) {
                                    }

                                    public void onFinished() {
                                    }

                                    // The downloaded file's hash must equal md5 from the reply,
                                    // otherwise nothing is shown. The file is then opened again by
                                    // its fixed path and hashed a second time before the dialog
                                    // appears; if that hash differs, the file is deleted.
                                    public void onSuccess(File file) {
                                        String fileMd5 = HashUtils.fileMd5(file);
                                        if (ValidationUtils.isNotEmptyValue(file.getAbsolutePath()) && md5.equals(fileMd5)) {
                                            View inflate = LayoutInflater.from(context).inflate(R.layout.update_app_layout, null);
                                            ((ImageView) inflate.findViewById(R.id.update_close_iv)).setVisibility(View.GONE);
                                            TextView textView = (TextView) inflate.findViewById(R.id.update_content_tv);
                                            TextView textView2 = (TextView) inflate.findViewById(R.id.update_update_tv);
                                            File file2 = new File(AppConstants.downloadDir + "80103.apk");
                                            if (file2.exists()) {
                                                fileMd5 = HashUtils.fileMd5(file2);
                                                if (md5.equals(fileMd5)) {
                                                    // No handle to this dialog is kept, and its install
                                                    // button does not dismiss it.
                                                    DialogUtils.showDialog(context, inflate, 70, Gravity.CENTER, forced);
                                                    textView.setText(Html.fromHtml(updateInfo));
                                                    textView2.setOnClickListener(new OnClickListener() {
                                                        public void onClick(View view) {
                                                            PackageUtil.installApk(file2.getAbsolutePath());
                                                        }
                                                    });
                                                    return;
                                                }
                                                file2.delete();
                                            }
                                        }
                                    }
                                });
                                return;
                            }
                            return;
                        } else {
                            // There is no cached file and the update is not forced, so the
                            // dialog's button starts a background download through downloadUpdate,
                            // which installs once the hash matches.
                            inflate = LayoutInflater.from(context).inflate(R.layout.update_app_layout, null);
                            ImageView imageView2 = (ImageView) inflate.findViewById(R.id.update_close_iv);
                            textView = (TextView) inflate.findViewById(R.id.update_content_tv);
                            TextView textView4 = (TextView) inflate.findViewById(R.id.update_update_tv);
                            // forced is always false on this branch, so the close icon keeps its
                            // layout visibility and closes the dialog.
                            final Dialog showDialog2 = DialogUtils.showDialog(context, inflate, 70, Gravity.CENTER, this.forced);
                            textView.setText(Html.fromHtml(updateInfo));
                            textView4.setOnClickListener(new OnClickListener() {
                                public void onClick(View view) {
                                    // The toast shows before the download starts, and the dialog
                                    // is dismissed at once, so no progress is displayed.
                                    ToastUtils.showToast(context, "开始下载请稍后");
                                    UpdateManager.downloadUpdate(downUrl, md5);
                                    showDialog2.dismiss();
                                }
                            });
                            imageView2.setOnClickListener(new OnClickListener() {
                                public void onClick(View view) {
                                    showDialog2.dismiss();
                                }
                            });
                        }
                    } else {
                        // Reached only when error is not "0".
                        if ("1".equals(showLatestToast)) {
                            ToastUtils.showToast(context, "已经是最新的版本");
                        }
                    }
                } catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                }
            }
        });
    }

    /**
     * Follows the same flow as checkUpdate against a second service, using a GET with the package
     * name, the version name from StatisticsReporter and "encrypt" set to "no". It has no toast
     * for the up-to-date case, so a reply whose error is not "0" is silent.
     */
    public static void requestUpdate(final Context context) {
        Map<String, Object> map = new HashMap();
        map.put("a", "com.norrifen.modifysbapp");
        map.put("v", StatisticsReporter.getVersionName());
        map.put("encrypt", "no");
        HttpUtils.get("https://updates.example/Index/update", map, new Callback.CommonCallback<String>() {
            boolean forced;

            public void onError(Throwable ex, boolean isOnCallback) {
            }

            public void onCancelled(Callback.CancelledException cex) {
            }

            public void onFinished() {
            }

            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if ("0".equals(json.getString("error"))) {
                        JSONObject data = new JSONObject(json.getString("data"));
                        final String updateInfo = data.getString("update_info");
                        final String force = data.getString("force");
                        final String version = data.getString("version");
                        // The expected hash is upper-cased, and the cached-file checks below
                        // upper-case the file's hash as well, so the hex case the server uses does
                        // not matter for those checks.
                        final String md5 = data.getString("md5").toUpperCase();
                        final String downUrl = data.getString("down_url");
                        // This file name differs from the one in checkUpdate, so the two flows
                        // keep separate caches.
                        final File file = new File(AppConstants.downloadDir + "sb80103.apk");
                        if ("1".equals(force)) {
                            this.forced = NetworkUtil.isWifi(context);
                        } else {
                            this.forced = false;
                        }
                        View inflate;
                        TextView textView;
                        final Dialog showDialog;
                        if (file.exists() && !md5.equals(HashUtils.fileMd5(file).toUpperCase())) {
                            file.delete();
                        }
                        if (file.exists()) {
                            String fileMd5 = HashUtils.fileMd5(file);
                            if (md5.equals(fileMd5.toUpperCase())) {
                                inflate = LayoutInflater.from(context).inflate(R.layout.update_app_layout, null);
                                ImageView imageView = (ImageView) inflate.findViewById(R.id.update_close_iv);
                                imageView.setVisibility(View.GONE);
                                TextView textView2 = (TextView) inflate.findViewById(R.id.update_content_tv);
                                // Only this dialog fills a version view, with the version string
                                // from the reply.
                                TextView textView3 = (TextView) inflate.findViewById(R.id.update_version_tv);
                                TextView textView4 = (TextView) inflate.findViewById(R.id.update_update_tv);
                                final Dialog showDialog2 = DialogUtils.showDialog(context, inflate, 70, Gravity.CENTER, this.forced);
                                textView2.setText(Html.fromHtml(updateInfo));
                                textView3.setText(version);
                                textView4.setOnClickListener(new OnClickListener() {
                                    public void onClick(View view) {
                                        PackageUtil.installApk(file.getAbsolutePath());
                                        showDialog2.dismiss();
                                    }
                                });
                                if (this.forced) {
                                    imageView.setVisibility(View.GONE);
                                } else {
                                    imageView.setVisibility(View.VISIBLE);
                                    imageView.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            showDialog2.dismiss();
                                        }
                                    });
                                }
                            } else {
                                file.delete();
                            }
                        } else if (this.forced) {
                            // Forced update on Wi-Fi with no cached file: the download runs in the
                            // background, and the dialog appears only after the file is verified
                            // by hash and re-read from its path.
                            if (ValidationUtils.isNotEmptyValue(downUrl)) {
                                HttpUtils.download(downUrl, AppConstants.downloadDir + "sb80103.apk", new Callback.CommonCallback<File>() {
                                    public void onError(Throwable ex, boolean isOnCallback) {
                                    }

                                    public void onCancelled(Callback.CancelledException cex) {
                                    }

                                    public void onFinished() {
                                    }

                                    public void onSuccess(File file) {
                                        String fileMd5 = HashUtils.fileMd5(file);
                                        if (ValidationUtils.isNotEmptyValue(file.getAbsolutePath()) && md5.equals(fileMd5)) {
                                            View inflate = LayoutInflater.from(context).inflate(R.layout.update_app_layout, null);
                                            ((ImageView) inflate.findViewById(R.id.update_close_iv)).setVisibility(View.GONE);
                                            TextView textView = (TextView) inflate.findViewById(R.id.update_content_tv);
                                            TextView textView2 = (TextView) inflate.findViewById(R.id.update_update_tv);
                                            TextView textView3 = (TextView) inflate.findViewById(R.id.update_version_tv);
                                            File file2 = new File(AppConstants.downloadDir + "sb80103.apk");
                                            if (file2.exists()) {
                                                fileMd5 = HashUtils.fileMd5(file2);
                                                if (md5.equals(fileMd5)) {
                                                    DialogUtils.showDialog(context, inflate, 70, Gravity.CENTER, forced);
                                                    textView.setText(Html.fromHtml(updateInfo));
                                                    textView3.setText(version);
                                                    textView2.setOnClickListener(new OnClickListener() {
                                                        public void onClick(View view) {
                                                            PackageUtil.installApk(file2.getAbsolutePath());
                                                        }
                                                    });
                                                    return;
                                                }
                                                file2.delete();
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            // Non-forced path: the button passes the upper-cased md5 to
                            // downloadSbUpdate.
                            inflate = LayoutInflater.from(context).inflate(R.layout.update_app_layout, null);
                            ImageView imageView2 = (ImageView) inflate.findViewById(R.id.update_close_iv);
                            textView = (TextView) inflate.findViewById(R.id.update_content_tv);
                            TextView textView5 = (TextView) inflate.findViewById(R.id.update_update_tv);
                            showDialog = DialogUtils.showDialog(context, inflate, 70, Gravity.CENTER, this.forced);
                            textView.setText(Html.fromHtml(updateInfo));
                            textView5.setOnClickListener(new OnClickListener() {
                                public void onClick(View view) {
                                    ToastUtils.showToast(context, "开始下载请稍后");
                                    UpdateManager.downloadSbUpdate(downUrl, md5);
                                    showDialog.dismiss();
                                }
                            });
                            imageView2.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showDialog.dismiss();
                                }
                            });
                        }
                    }
                } catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                }
            }
        });
    }

    /**
     * Downloads to the checkUpdate cache path and installs only when the file's MD5 equals md5
     * under a case-sensitive String.equals. An empty URL does nothing, and errors or cancellation
     * are silent.
     */
    private static void downloadUpdate(String downUrl, final String md5) {
        if (ValidationUtils.isNotEmptyValue(downUrl)) {
            HttpUtils.download(downUrl, AppConstants.downloadDir + "80103.apk", new Callback.CommonCallback<File>() {
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                public void onCancelled(Callback.CancelledException cex) {
                }

                public void onFinished() {
                }

                public void onSuccess(File file) {
                    String fileMd5 = HashUtils.fileMd5(file);
                    if (ValidationUtils.isNotEmptyValue(file.getAbsolutePath()) && md5.equals(fileMd5)) {
                        PackageUtil.installApk(file.getAbsolutePath());
                    }
                }
            });
        }
    }

    /**
     * Same as downloadUpdate but writes to requestUpdate's file name. It is package-private,
     * unlike downloadUpdate.
     */
    static void downloadSbUpdate(String downUrl, final String md5) {
        if (ValidationUtils.isNotEmptyValue(downUrl)) {
            HttpUtils.download(downUrl, AppConstants.downloadDir + "sb80103.apk", new Callback.CommonCallback<File>() {
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                public void onCancelled(Callback.CancelledException cex) {
                }

                public void onFinished() {
                }

                public void onSuccess(File file) {
                    String fileMd5 = HashUtils.fileMd5(file);
                    if (ValidationUtils.isNotEmptyValue(file.getAbsolutePath()) && md5.equals(fileMd5)) {
                        PackageUtil.installApk(file.getAbsolutePath());
                    }
                }
            });
        }
    }
}
