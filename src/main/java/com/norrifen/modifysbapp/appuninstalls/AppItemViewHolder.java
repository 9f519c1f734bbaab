/*
 * Binds one uninstall-list row to an AppInfo and handles its taps. Tapping the row toggles the app
 * in the selection list shared with the adapter and the activity, and tapping the button starts a
 * single-app uninstall. bind() must run before any tap, because every listener reads the appInfo
 * field it sets. The uninstall runs on a new thread and reports to a Handler built on the thread
 * that creates the holder. Code 1 relabels the button; code 2 closes the progress dialog, restores
 * the label and calls AppUninstallUtils.uninstall for the same package.
 */
package com.norrifen.modifysbapp.appuninstalls;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.util.AppUninstallUtils;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.HandlerUtils;
import com.norrifen.modifysbapp.util.IconLoader;

import java.util.List;

public class AppItemViewHolder {

    private TextView titleView;
    private TextView sizeView;
    private TextView actionButton;
    private ImageView iconView;

    private Dialog dialog;
    private AppInfo appInfo;
    private Context context;
    private String packageName;
    private int position;
    private ImageView choiceIcon;
    /**
     * This is the same list object the adapter and the activity hold, so adds and removes here
     * change the activity's batch selection.
     */
    private List<String> selectedPackages;
    AppUninstallAdapter adapter;

    public AppItemViewHolder(final Context context, View view, List<String> selectedPackages, Dialog dialog, final AppUninstallAdapter adapter) {
        this.selectedPackages = selectedPackages;
        this.adapter = adapter;
        titleView = (TextView) view.findViewById(R.id.app_uninstall_item_title_tv);
        sizeView = (TextView) view.findViewById(R.id.app_uninstall_item_size_tv);
        actionButton = (TextView) view.findViewById(R.id.down_app_item_button);
        iconView = (ImageView) view.findViewById(R.id.app_uninstall_item_icon_iv);
        choiceIcon = (ImageView) view.findViewById(R.id.app_uninstall_item_choice_icon_iv);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.
                        ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", appInfo.getPackageName(), null));
                context.startActivity(intent);
            }
        });
        // The row tap toggles selection by changing the icon, the shared list and the AppInfo flag
        // together. The contains() check keeps a package from being added twice.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (appInfo.isSelected()) {
                    choiceIcon.setImageResource(R.drawable.app_uninstall_item_choice_icon);
                selectedPackages.remove(appInfo.getPackageName());
                appInfo.setSelected(false);
                } else {
                    choiceIcon.setImageResource(R.drawable.app_uninstall_item_choice_icon_h);
                    if (!selectedPackages.contains(appInfo.getPackageName())) {
                        selectedPackages.add(appInfo.getPackageName());

                    }
                    appInfo.setSelected(true);

                }

            }
        });
        this.dialog = dialog;
        this.context = context;
    }

    /** 绑定按钮状态、包名、图标及事件 */
    private void bindState(int position) {
        // Refreshes every view from appInfo on each bind, because a recycled view may still show
        // another app's label, icon and check state.
        if (appInfo.isUninstalling()) {
            actionButton.setText("卸载中");
        } else {
            actionButton.setText("卸载");
        }

        if (appInfo.isSelected()) {
            // 设置选中图片
            choiceIcon.setImageResource(R.drawable.app_uninstall_item_choice_icon_h);
        } else {
            // 设置没有选中图片
            choiceIcon.setImageResource(R.drawable.app_uninstall_item_choice_icon);
        }

        // The tag records which row the button belongs to. packageName is cached here for the
        // uninstall thread and the handler.
        actionButton.setTag(Integer.valueOf(position));
        this.packageName = appInfo.getPackageName();
        titleView.setText(appInfo.getAppName());
        sizeView.setText(context.getString(R.string.vqs_app_uninstall_filesize, FileSizeUtils.formatSize(appInfo.getSize())));
        if (appInfo.getIcon() != null) {
            iconView.setImageDrawable(appInfo.getIcon());
        } else {
            // Falls back to an icon loaded from the apk path when none is stored.
            iconView.setImageDrawable(IconLoader.loadIcon(appInfo.getApkPath()));
        }
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The uninstalling flag blocks a second start from repeated taps. Starting a
                // single uninstall empties the whole batch selection and unchecks every row.
                if (!appInfo.isUninstalling()) {
                    dialog.show();
                    appInfo.setUninstalling(true);

                    if (selectedPackages != null) {
                        selectedPackages.clear();
                        adapter.setAllSelected(false);
                    }
                    new Thread() {
                        public void run() {
                            // 此handler（开始静默卸载）
                            HandlerUtils.sendMessage(handler, 1);
                            // Any result other than 1 clears the flag and sends 2, which falls
                            // back to AppUninstallUtils.uninstall. On 1 the dialog stays open; the
                            // activity's package-removed receiver dismisses it when the removal
                            // broadcast arrives, since the selection was emptied above.
                            int uninstalled = AppUninstallUtils.silentUninstall(context, packageName);
                            if (uninstalled != 1) {
                                appInfo.setUninstalling(false);
                                // 此handler（结束静默卸载）
                                HandlerUtils.sendMessage(handler, 2);
                            }
                        };
                    }.start();
                }
            }
        });

    }

    /** 绑定数据 */
    public void bind(AppInfo info, int position) {
        // Must run before any tap, since every listener reads appInfo. The position is used only
        // for the button tag.
        appInfo = info;
        this.position = position;
        bindState(position);
    }

    /**
     * Created when the holder is built inside the adapter's getView, so messages run on that
     * thread and may update the views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    actionButton.setText("卸载中");
                    break;
                }
                case 2: {
                    dialog.dismiss();
                    actionButton.setText("卸载");
                    AppUninstallUtils.uninstall(context, packageName);
                    break;
                }
            }
        };
    };

}
