/*
 * Shows installed apps in a list and uninstalls them one at a time or as a batch. onCreate builds
 * the views, registers a package receiver, then loads the app list on a five-thread pool. Results
 * come back through the Handler below as message codes, with -2 building the adapter. The AppInfo
 * list and the synchronized selectedPackages list are shared by reference with the adapter and
 * every row holder, so a change made in one place is seen by all. Worker threads only post codes,
 * the Handler does the view and dialog work, and a removal broadcast drops the row and rechecks
 * the empty state.
 */
package com.norrifen.modifysbapp.appuninstalls;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.BaseActivity;
import com.norrifen.modifysbapp.util.AppUninstallUtils;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.HandlerUtils;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppUnInstallManagerActivity extends BaseActivity implements View.OnClickListener, LoadDataErrorLayout.ReloadListener {
    private RefreshListview listView;
    private AppUninstallAdapter adapter;
    private PackageRemovedReceiver receiver;
    private Dialog dialog;
    private ImageView choiceIcon;

    private View uninstallButton;
    private View oneKeyLayout;

    /**
     * Created fresh by loadData and handed to the adapter, which edits it directly.
     */
    private LinkedList<AppInfo> appInfos;

    /** 选中的包名 */
    private List<String> selectedPackages = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Mirrors the select-all icon and is toggled only by the select-all click.
     */
    private boolean allSelected = false;
    private boolean needReload = true;
    private LoadDataErrorLayout errorLayout;

    /**
     * Runs on the main thread. -2 builds and attaches the adapter, then settles loading; -1
     * appends the AppInfo in msg.obj; 0 refreshes; 1 and 4 hide or show the progress dialog; 2
     * shows a "please choose apps to uninstall" toast and 3 shows "no apps to uninstall".
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -2: {
                    // The adapter receives the same appInfos and selectedPackages objects, not
                    // copies, so later edits through either side are shared.
                    adapter = new AppUninstallAdapter(AppUnInstallManagerActivity.this, dialog, selectedPackages, appInfos);
                    listView.setAdapter(adapter);
                    finishLoading();
                    adapter.notifyDataSetChanged();
                    break;
                }
                case -1: {
                    // Until -2 has created the adapter, the append is skipped, so a row sent
                    // earlier is dropped.
                    if (null != adapter && null != appInfos && null != msg.obj) {
                        appInfos.add((AppInfo) msg.obj);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                case 0: {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                break;
            }
                case 1: {
                    // Refreshes only when it actually closes the dialog, so repeated 1 messages
                    // after the first do nothing.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                case 2:
                    ToastUtils.showToast(getActivity(), "请选择要卸载的应用");
                    break;
                case 3:
                    ToastUtils.showToast(getActivity(), "没有可卸载的应用");
                    break;
                case 4: {
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    };

    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_uninstall_pager_layout);
        // Views must exist before loadData, because its -2 message uses listView, dialog and
        // errorLayout.
        initViews();
        registerPackageReceiver();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!needReload){
            needReload = false;
        }
           
    }

    @Override
    public void initViews() {
        RelativeLayout mTitleBack = (RelativeLayout) findViewById(R.id.title_layout_back);
        TextView mTitle = (TextView) findViewById(R.id.title_layout_backtv);
        mTitle.setText("应用卸载");
        mTitleBack.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		finish();
        	}});
        LayoutInflater inflater = LayoutInflater.from(this);
        View 	view = inflater.inflate(R.layout.uninstall_working_dialog, null);
        // This one dialog instance is passed to the adapter and every row holder, so any of them
        // may show or dismiss it.
        dialog = DialogUtils
                .createBottomDialog(this, view, false);
        listView = (RefreshListview) findViewById(R.id.pull_refresh_list);
        // Pull-to-load and pull-to-refresh are both off, so the list changes only through loadData
        // and removals.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        errorLayout = (LoadDataErrorLayout) findViewById(R.id.load_data_error_layout);
        errorLayout.setReLoadBtnListener(this);
        choiceIcon = (ImageView) findViewById(R.id.app_uninstall_oneKey_choice_icon_iv);
        uninstallButton = findViewById(R.id.app_uninstall_oneKey_uninstall_button);

        View choiceTextView = findViewById(R.id.app_uninstall_oneKey_choice_text_tv);
        oneKeyLayout = findViewById(R.id.oneKey_uninstall_layout);
        choiceTextView.setOnClickListener(this);
        choiceIcon.setOnClickListener(this);
        uninstallButton.setOnClickListener(this);

    }

    /**
     * Field initializers run before onCreate, so loadData can submit here. finishLoading and
     * onDestroy shut the pool down, and a shut-down pool rejects later execute calls.
     */
    private  ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);

    private void finishLoading() {
        // With rows present, it blocks the calling thread, polling every 100 ms, until all
        // submitted tasks have completed. It then shuts the pool down and waits up to 60 seconds.
        // The loading task posts -2 before it returns, so it may still count as running when this
        // check starts.
        if (adapter!=null && adapter.getCount()>0) {
            while(executor.getTaskCount()!=executor.getCompletedTaskCount()){
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            executor.shutdown();
            try {
                executor.awaitTermination(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            errorLayout.hideError();
            adapter.notifyDataSetChanged();
            oneKeyLayout.setVisibility(View.VISIBLE);
        } else {
            errorLayout.showError(3);
            oneKeyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadData() {
        // A new list is made on each load and filled on the pool thread. The adapter is built from
        // it only once -2 arrives.
        appInfos = new LinkedList<AppInfo>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    appInfos.addAll(PackageUtil.getInstalledApps(AppUnInstallManagerActivity.this));
                    // Message -2 is sent when getInstalledApps returns. If it throws, -2 is still
                    // sent with the list left empty, so finishLoading shows the error view.
                    HandlerUtils.sendMessage(handler, -2);

                } catch (Exception e) {
                    e.printStackTrace();
                    HandlerUtils.sendMessage(handler, -2);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver, then shutdownNow interrupts any pool task still running.
        if (null != receiver)
            unregisterReceiver(receiver);
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Keeps the list in step with the system. It is registered for package add and remove
     * broadcasts and removes rows for apps that are uninstalled.
     */
    class PackageRemovedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Acts only on PACKAGE_REMOVED with EXTRA_REPLACING false, so an app update that
            // removes and then re-adds the package keeps its row. PACKAGE_ADDED is registered but
            // not handled here.
            if (action.equals("android.intent.action.PACKAGE_REMOVED")
                    && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                // The data string is the URI form, for example "package:com.example.app", not the
                // bare name, which is why removeByPackage matches the package after the scheme.
                String packageName = intent.getDataString();
                // After the removal, an empty selection means no batch is pending, so the progress
                // dialog closes. finishLoading then rechecks the row count to toggle the empty
                // view. Since the adapter exists, the pool was already shut down and idle in the
                // -2 handler, so its wait loop exits at once.
                if (!ValidationUtils.isEmptyValue(packageName) && adapter != null ) {
                    adapter.removeByPackage(packageName);
                    if(selectedPackages.size() == 0){
                        dialog.dismiss();
                    }
                    finishLoading();
                }
            }
        }
    }

    private void registerPackageReceiver() {
        receiver = new PackageRemovedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        // The package data scheme is needed for the filter to match these broadcasts, whose data
        // is a package: URI.
        filter.addDataScheme("package");
        registerReceiver(receiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_uninstall_oneKey_choice_icon_iv:
            case R.id.app_uninstall_oneKey_choice_text_tv:
                if (allSelected) {
                    allSelected = false;
                    choiceIcon.setImageResource(R.drawable.app_uninstall_item_choice_icon);
                } else {
                    // 设置选中图片
                    allSelected = true;
                    choiceIcon.setImageResource(R.drawable.app_uninstall_item_choice_icon_h);
                }
                // Marks every AppInfo first. When selecting, a worker thread then adds package
                // names, skipping null rows, empty names and names already present. Deselecting
                // clears the list at once.
                adapter.setAllSelected(allSelected);
                if (allSelected) {
                    new Thread() {
                        public void run() {
                            int appInfosSize = adapter.getCount();
                            for (int i = 0; i < appInfosSize; i++) {
                                AppInfo packageInfo = adapter.getItem(i);
                                if (null != packageInfo && !ValidationUtils.isEmptyValue(packageInfo.getPackageName())
                                        && !selectedPackages.contains(packageInfo.getPackageName())) {
                                    selectedPackages.add(packageInfo.getPackageName());
                                }
                            }
                        };
                    }.start();
                } else {
                    selectedPackages.clear();
                }
                break;
            case R.id.app_uninstall_oneKey_uninstall_button:
                // The worker empties the selection from the front, one uninstall at a time. Any
                // silentUninstall result other than 1 falls back to AppUninstallUtils.uninstall
                // and posts 1, and the final 1 closes the dialog if it is still open. For example,
                // with selection [a, b], where a returns 1 and b returns 0: 4 shows the dialog, a
                // goes silently, b falls back and its 1 closes the dialog, and the last 1 does
                // nothing.
                if (adapter.getCount() > 0) {
                    new Thread() {
                        public void run() {
                            if (selectedPackages.size() > 0) {
                                HandlerUtils.sendMessage(handler, 4);
                                while (selectedPackages.size() > 0) {
                                    String packageName = selectedPackages.remove(0);
                                    int installed = AppUninstallUtils.silentUninstall(getActivity(), packageName);
                                    if (installed != 1) {
                                        AppUninstallUtils.uninstall(AppUnInstallManagerActivity.this, packageName);
                                        // 此handler（结束静默卸载）
                                        HandlerUtils.sendMessage(handler, 1);
                                    }
                                }
                                HandlerUtils.sendMessage(handler, 1);
                            } else {
                                HandlerUtils.sendMessage(handler, 2);
                            }
                        };
                    }.start();
                } else {
                    HandlerUtils.sendMessage(handler, 3);
                }
                break;
        }
    }

    @Override
    public void onReload() {

    }

    /** 通过反射查询应用占用的空间，并写入 appInfo */
    public static void queryPackageSize(final AppInfo appInfo, final String pckName, final Context context,
                                        final List<AppInfo> appInfos, final Handler handler) throws Exception {
        // Does nothing for a null name. Reflection calls PackageManager's
        // getPackageSizeInfo(String, IPackageStatsObserver). Any failure there is printed and
        // swallowed, leaving the size as it was.
        if (pckName != null) {
            PackageManager pm = context.getPackageManager();
            try {
                // 使用反射，调用getPackageSizeInfo获取应用大小
                Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class,
                        IPackageStatsObserver.class);
                // The observer writes the size when the stats callback arrives, not when invoke
                // returns. It stores cache + data + code, for example 1,000 + 20,000 + 3,000,000 =
                // 3,021,000. If reading a field throws, values read before the failure are kept
                // and the rest count as 0.
                IPackageStatsObserver.Stub mStatsObserver = new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(final PackageStats pStats, boolean succeeded)
                            throws RemoteException {
                        long cachesize = 0;
                        long datasize = 0;
                        long codesize = 0;
                        try {
                            cachesize = pStats.cacheSize;
                            datasize = pStats.dataSize;
                            codesize = pStats.codeSize;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            long tSize = cachesize + datasize +codesize ;
                            appInfo.setSize(tSize);
                            return;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                };
                // 调用 getPackageSizeInfo方法，需要两个参数 1.包名，2.回调
                getPackageSizeInfo.invoke(pm, pckName, mStatsObserver);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
