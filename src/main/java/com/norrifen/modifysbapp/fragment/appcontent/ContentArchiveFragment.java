/*
 * Shows the save archives the server offers for one game, and lets the user back up or restore
 * that game's local save. The host screen passes in the game, a downloader and a pager through the
 * constructor. onActivityCreated builds the list header, then loadArchives fetches the list, fills
 * the adapter and makes each row open the details screen. The fetch also writes the decompress
 * path and install type into preferences, and the restore button later reads those two values
 * back, so a restore uses whatever the last item of the last response recorded. The error layout's
 * reload button repeats the fetch.
 */
package com.norrifen.modifysbapp.fragment.appcontent;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.download.contentProgres.DownContentD;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.GameArchiveDetailsActivity;
import com.norrifen.modifysbapp.adapter.GameArchiveAdapter;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppGroup;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.ArchiveRestoreTask;
import com.norrifen.modifysbapp.util.BackupTask;
import com.norrifen.modifysbapp.util.DecompressTask;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;

public class ContentArchiveFragment extends Fragment implements View.OnClickListener, LoadDataErrorLayout.ReloadListener {

    boolean firstLoad = true;

    private View rootView;

    View headerView;

    /**
     * List that carries the header with the backup and restore buttons, followed by the archive
     * rows; pull refresh, auto-load and pull-load are all switched off in initViews.
     */
    private RefreshListview refreshListView;

    private LoadDataErrorLayout errorLayout;

    private ListView archiveList;

    private GameArchiveAdapter archiveAdapter;

    TextView updateText;
    TextView archiveSizeText;
    TextView usageText;
    TextView reserveButton;
    TextView restoreButton;

    private ViewPager viewPager;

    private ActivityManager activityManager;// 进程管理类

    private TextView titleText;

    // 档案数据
    private List<AppInfo> archiveItems = new ArrayList<>();
    private List<AppGroup> archiveEntries = new ArrayList<>();


    View reportDialogView;
    Dialog dialog = null;

    private Dialog progressDialog;

    private boolean loaded = true;

    /**
     * Refilled on each successful response. It replaces archiveItems only when it is non-empty, so
     * an empty reply leaves the previous rows on screen.
     */
    List<AppInfo> newArchives = new ArrayList<>();
    String downloadPath;

    /**
     * The game whose archives are shown. Its ID keys the preference entries and the server query,
     * and it must be set before onActivityCreated because initViews dereferences it.
     */
    AppInfo app;
    DownContentD downloader;
    ProgressBar progressBar;
    List<AppInfo> appList;

    public ContentArchiveFragment() {
    }

    /**
     * Takes its state as arguments instead of a Bundle, hence the lint suppression. After the
     * system recreates the fragment through the empty constructor, only app comes back (via
     * onSaveInstanceState), while downloader, progressBar and viewPager stay null.
     */
    @SuppressLint("ValidFragment")
    public ContentArchiveFragment(AppInfo app, DownContentD downloader, ProgressBar progressBar, ViewPager viewPager) {
        this.app = app;
        this.downloader = downloader;
        this.progressBar = progressBar;
        this.viewPager = viewPager;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so on later calls it is first
        // detached from its old parent; a view that still has a parent cannot be added to another
        // container.
        if(rootView == null)
            rootView = inflater.inflate(R.layout.content_recommend_layout, null, false);

        ViewGroup parent = (ViewGroup) rootView.getParent();

        if(parent != null)
            parent.removeView(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the game saved in onSaveInstanceState, which is the only source of app when the
        // fragment was rebuilt through the empty constructor.
        if(savedInstanceState != null) {
            app = (AppInfo) savedInstanceState.getSerializable("app");
        }

        initViews();

        loadArchives();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("app", app);
    }

    @Override
    public void onResume() {
        // Guarded on viewPager. The adapter is notified so rows redraw when the user returns, and
        // both header labels are re-read from preferences keyed by the game ID.
        if(!ValidationUtils.isEmptyValue(viewPager)) {
            if(archiveAdapter != null) {
                archiveAdapter.notifyDataSetChanged();
            }

            // 设置版本与正在使用的版本
            if(!ValidationUtils.isEmptyValue(PrefsUtils.getString("archivearchive" + app.getAppID()))) {
                usageText.setText("当前正在使用" + PrefsUtils.getString("archivearchive" + app.getAppID()));
            }

            if(!ValidationUtils.isEmptyValue(PrefsUtils.getString("archive" + app.getAppID()))) {
                updateText.setText(PrefsUtils.getString("archive" + app.getAppID()));
            }
        }
        super.onResume();
    }

    private void initViews() {
        refreshListView = (RefreshListview) ViewUtil.findChildView(rootView, R.id.id_stickynavlayout_innerscrollview);
        // Because rootView survives view re-creation, a header added in an earlier pass is removed
        // before a fresh one is inflated, so the list never ends up with two headers.
        if (headerView != null) {
            refreshListView.removeHeaderView(headerView);
        }
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.content_gamearchive_header, null, false);

        // 设置和更新
        updateText = (TextView) ViewUtil.findChildView(headerView, R.id.content_archive_updata);
        usageText = (TextView) ViewUtil.findChildView(headerView, R.id.content_archive_updata1);
        reserveButton = (TextView) ViewUtil.findChildView(headerView, R.id.tv_reserve);
        restoreButton = (TextView) ViewUtil.findChildView(headerView, R.id.tv_restore);

        // （不显示上拉下拉更多效果）
        refreshListView.setPullRefreshEnable(false);
        refreshListView.setAutoLoadEnable(false);
        refreshListView.setPullLoadEnable(false);

        errorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView, R.id.load_data_error_layout);
        errorLayout.setReLoadBtnListener(this);

        // Added as not selectable, so the header sits above the archive rows as fixed content
        // rather than acting as a clickable row.
        refreshListView.addHeaderView(headerView, null, false);

        refreshListView.getFrooterLayout().hide();

        // 事件
        reserveButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);

        reportDialogView = (View) ViewUtil.inflateLayout(getActivity(), R.layout.report_dialog_layout);

        // Fills the update label during setup as well, not only in onResume.
        if(!ValidationUtils.isEmptyValue(PrefsUtils.getString("archive" + app.getAppID()))) {
            updateText.setText(PrefsUtils.getString("archive" + app.getAppID()));
        }
    }

    /**
     * Registered every time the fragment becomes visible. When the content_open preference is on,
     * the start of a download records a content-open for the started app, unless the app carries
     * any of the four source markers tested below. Any exception, such as a null downloader after
     * recreation, is printed and ignored.
     */
    public void setupDownloadListener() {
        try {
            downloader.setIcontentDownListener(new DownContentD.OnDownloadStartListener() {
                @Override
                public void onDownloadStart(AppInfo app) {
                    if (PrefsUtils.getBoolean("content_open")) {
                        if (!"y".equals(app.getIsBaiduApp()) && !"1".equals(app.getIsTencentApp())
                                && !"wandou".equals(app.getApkid()) && !"H5".equals(app.getApkid())) {
                            ListViewUtil.recordContentOpen(getActivity(), app.getPackName(), app.getAppID());
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            setupDownloadListener();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 还原备份
            case R.id.tv_restore:
                // Restore requires the game to be installed. The target folder is the external
                // storage root plus the Archivepath preference written by loadArchives; a stored
                // "/Android/data" gives root + "/Android/data". The backup zip is looked up under
                // gamecache/ID/Mine.zip.
                if(PackageUtil.isPackageInstalled(getContext().getPackageManager(), app.getPackName())) {
                    String decompress = PrefsUtils.getString("Archivepath");

                    String install = PrefsUtils.getString("install_type");


                    String targetDir = Environment.getExternalStorageDirectory().getAbsolutePath() + decompress;
                    String zipPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VQS/gamecache/" + app.getAppID() + "/Mine.zip";

                    String saveName =  "";

                    // 先判断有没有对应的压缩包
                    if(new File(zipPath).exists()
                            && isWithinFolder(Environment.getExternalStorageDirectory(), targetDir)) {
                        try {

                            // 为1时直接还原存档
                            if ("1".equals(install)) {
                                progressDialog = DialogUtils.createUploadArchiveDialog(getActivity());
                                new ArchiveRestoreTask(zipPath, targetDir, getContext(), false, progressDialog,
                                        saveName, app.getAppID(), usageText).execute();
                            }

                            // 其他情况先解压游戏，再解压存档
                            else {
                                // 先解压游戏
                                progressDialog = DialogUtils.createUploadArchiveDialog(getActivity());

                                new DecompressTask(getContext(), progressDialog,
                                        targetDir + "/" + app.getPackName()).execute();

                                // 再解压存档
                                progressDialog = DialogUtils.createUploadArchiveDialog(getActivity());

                                new ArchiveRestoreTask(zipPath, targetDir, getContext(), false, progressDialog,
                                        saveName, app.getAppID(), usageText).execute();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils.showToast(getContext(), "没有本地备份");
                    }
                } else {
                    ToastUtils.showToast(getContext(), "请先下载游戏");
                }

                break;

            // 备份
            case R.id.tv_reserve:
                if(PackageUtil.isPackageInstalled(getContext().getPackageManager(), app.getPackName())) {
                    // Backup also needs the installed game. BackupTask is given updateText, the
                    // game ID and the package name, and this method does not wait for or check its
                    // result.
                    progressDialog = DialogUtils.createUploadZipDialog(getActivity());
                    // 备份
                    BackupTask backupTask = new BackupTask(getContext(), progressDialog, updateText,
                            app.getAppID(), app.getPackName());
                    backupTask.execute();

                } else {
                    ToastUtils.showToast(getContext(), "请先下载游戏");
                }
                break;
        }
    }

    @Override
    public void onReload() {
        loadArchives();
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. The path
     * passes if it equals the base or starts with the base plus a separator: with base /sdcard,
     * /sdcard/game passes, while /sdcard2 fails even though it shares the prefix text. An I/O
     * error while resolving counts as outside.
     */
    private static boolean isWithinFolder(File base, String path) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void loadArchives() {

        // On success the error view is hidden before parsing, and any parse exception is only
        // printed, so a malformed reply leaves whatever list was shown before.
        HttpUtils.get(AppConstants.archivePath + "&id=" + app.getAppID(), null, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    errorLayout.hideError();
                    newArchives.clear();
                    final JSONObject jsonObject = JSONObject.parseObject(result);

                    // error is compared as a string, so only "0" counts as success (fastjson also
                    // reads a numeric 0 as "0"); any other value produces no rows.
                    if ("0".equals(jsonObject.getString("error"))) {
                        final JSONArray jsonArray = jsonObject.getJSONArray("data");

                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject jsonGifItem = jsonArray.getJSONObject(i);
                            AppInfo app = new AppInfo();
                            app.setAppID(jsonGifItem.getString("archive_id"));
                            app.setApkid(jsonGifItem.getString("game_id"));
                            app.setDownSize(jsonGifItem.getString("use_count"));
                            app.setIcon(jsonGifItem.getString("game_icon"));
                            // The server icon is overwritten at once with the host game's icon,
                            // and the package name also comes from the host game; compress_folder
                            // goes into the separate packageName field instead.
                            app.setIcon(ContentArchiveFragment.this.app.getIcon());
                            app.setPackageName(jsonGifItem.getString("compress_folder"));
                            app.setPackName(ContentArchiveFragment.this.app.getPackName());
                            app.setDownUrl(jsonGifItem.getString("file_url"));
                            // The download URL is also stored as a one-element JSON array string:
                            // a file_url x becomes ["x"].
                            app.setDownUrl_arr("[\"" + jsonGifItem.getString("file_url") + "\"]");
                            app.setTitle(jsonGifItem.getString("title"));
                            app.setIntro(jsonGifItem.getString("intro"));
                            app.setFileSize(jsonGifItem.getString("file_size") + "M");
                            app.setArchive_type("1");
                            app.setBriefContent(jsonGifItem.getString("content"));

                            // 是否直接解压游戏和解压路径
                            app.setArchiveother(jsonGifItem.getString("install_type"));
                            app.setArchivepath(jsonGifItem.getString("decompress"));
                            // These two preferences are rewritten for every item, so after the
                            // loop they hold the last item's values; these are the keys the
                            // restore button reads.
                            PrefsUtils.putString2("Archivepath", jsonGifItem.getString("decompress"));
                            PrefsUtils.putString2("install_type", jsonGifItem.getString("install_type"));
                            newArchives.add(app);
                        }
                    }

                    if (!newArchives.isEmpty()) {
                        // 添加加载项
                        archiveItems.clear();
                        archiveItems.addAll(newArchives);

                        // 剔除存档中本应用的存档
                        for ( int i = 0 ; i < archiveItems.size(); i++ ) {

                            if(app.getAppID().equals(archiveItems.get(i).getAppID())) {
                                archiveItems.remove(i);
                                i--;
                            }
                        }

                        // 刷新面板
                        archiveAdapter = new GameArchiveAdapter(getActivity(), archiveItems, refreshListView, getActivity(), usageText);
                        refreshListView.setAdapter(archiveAdapter);
                        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {

                                // 得到当前点击的项
                                AppInfo app = (AppInfo) parent.getItemAtPosition(position); // 要进行强制转换

                                Intent intent = new Intent(getActivity(), GameArchiveDetailsActivity.class);

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("appapp", app);
                                intent.putExtras(bundle);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivity().startActivity(intent);
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only request failures show the server-error view; a reply that arrives but
                // cannot be parsed does not.
                errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
