/*
 * Binds one download row of the download-manager list and handles its clicks. bind stores the
 * DownloadInfo, fills the optional section header, title and icon, then hands the row widgets to
 * the inherited bind and wires the download button back to this holder. Tapping the progress area
 * toggles a hidden panel with restart and delete actions, the run link opens LoadActivity with the
 * download, and the header button clears history. Delete and clear go through a confirmation
 * dialog whose handler removes downloads and their files, then asks the activity to refresh its
 * list.
 */
package com.norrifen.modifysbapp.adapter.holder;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadService;
import com.norrifen.download.DownloadStatus;
import com.norrifen.download.StatisticsReporter;
import com.norrifen.download.horizontalviewdown.DownButtonH;
import com.norrifen.download.horizontalviewdown.DownloadRowHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.AppDownManagerActivity;
import com.norrifen.modifysbapp.activity.LoadActivity;
import com.norrifen.modifysbapp.adapter.DownloadManagerAdapter;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.FileUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

import java.util.List;

public class AppDownloadHolder extends DownloadRowHolder implements View.OnClickListener {


    private DownloadManagerAdapter adapter;
    private DownloadInfo download;
    private DownButtonH downButton;
    private ProgressBar progressBar;
    private ImageView iconView;
    private TextView titleText;
    private View headerLayout;
    private TextView headerText;
    private TextView headerButton;
    private TextView runButton;
    private View selectLayout;
    private View restartButton;
    private View deleteButton;
    private TextView appsssView;
    private TextView appssView;
    private LinearLayout linearLayout;
    private AppDownManagerActivity activity;
    private String source;
    private View progressLayout;
    /**
     * Whether the restart/delete panel and its divider line are showing; bindHeader resets it to
     * false and each tap on the progress area flips it.
     */
    private boolean expanded;
    private View lineView;
    /**
     * Starts true and is cleared while a confirmed delete runs, so a second confirm arriving
     * before that work ends is ignored; it is set back to true after the refresh, also when the
     * deletion itself threw.
     */
    private boolean busy = true;

    /**
     * Both constructors look up the row's child views at once, so the given view must contain
     * every id initViews searches for; the second form also keeps a source string.
     */
    public AppDownloadHolder(AppDownManagerActivity activity, View view, DownloadManagerAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
        initViews(view);
    }

    public AppDownloadHolder(AppDownManagerActivity activity, View view, DownloadManagerAdapter adapter, String source) {
        this.activity = activity;
        this.source = source;
        this.adapter = adapter;
        initViews(view);
    }


    /**
     * Looks up the header text and button inside the header layout and the restart and delete
     * buttons inside the panel, then registers this holder as click listener for restart, delete,
     * run and the progress area; the header button's listener is set per row in bindHeader
     * instead.
     */
    private void initViews(View view) {

        downButton = ViewUtil.findChildView(view, R.id.downbutton);

        headerLayout = ViewUtil.findChildView(view, R.id.down_app_item_head_layout);

        headerText = ViewUtil.findChildView(headerLayout, R.id.down_app_item_header_text);
        headerButton = ViewUtil.findChildView(headerLayout, R.id.down_app_item_header_button);

        titleText = ViewUtil.findChildView(view, R.id.home_item_TitleTv);

        iconView = ViewUtil.findChildView(view, R.id.home_item_IconIV);

        progressLayout = ViewUtil.findChildView(view, R.id.down_app_item_progressbar_layout);


        selectLayout = ViewUtil.findChildView(view, R.id.down_app_item_select_layout);
        restartButton = ViewUtil.findChildView(selectLayout, R.id.down_item_restart_download_id);
        deleteButton = ViewUtil.findChildView(selectLayout, R.id.down_item_delete_download_id);


        lineView = ViewUtil.findChildView(view, R.id.down_app_item_line);



        progressBar = ViewUtil.findChildView(view, R.id.progress_horizontal);
        appsssView = ViewUtil.findChildView(view, R.id.home_item_appsss);
        runButton = ViewUtil.findChildView(view, R.id.home_item_vertual_run);
        appssView = ViewUtil.findChildView(view, R.id.home_item_appss);
        linearLayout = ViewUtil.findChildView(view, R.id.home_item_linear_layoustq);

        restartButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        runButton.setOnClickListener(this);
        progressLayout.setOnClickListener(this);
        // The underline flag is added to the paint's existing flag set rather than replacing it.
        runButton.getPaint().setFlags(runButton.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); // 设置下划线

    }

    /**
     * @param download          下载信息
     * @param position          当前项位置
     * @param headers           小标题列表
     * @param headerShowIndexes 显示小标题的数组索引
     */
    public void bind(DownloadInfo download, int position, String[] headers, List<Integer> headerShowIndexes, List<AppInfo> dataList, TextView[] tvLingQu, DownloadManagerAdapter adapter) {
        // The download is stored first because onClick and the dialog act on this field; the
        // header is bound before the inherited bind, and the download button gets this holder as
        // its callback target last.
        this.download = download;

        bindHeader(this.download, position, headers, headerShowIndexes);
        bind(activity, this.download, downButton, progressBar, appsssView, appssView, linearLayout, dataList, tvLingQu, adapter, runButton);
        downButton.setOnClick(this.download, this);
    }

    /**
     * 绑定头部数据
     *
     * @param download          下载信息
     * @param position          当前项位置
     * @param headers           小标题列表
     * @param headerShowIndexes 显示小标题的数组索引
     */
    private void bindHeader(DownloadInfo download, int position, String[] headers, List<Integer> headerShowIndexes) {

        // headerShowIndexes lists the positions that open a section and headers holds the matching
        // titles at the same index, e.g. indexes [0, 4] with two titles: position 4 gives indexOf
        // 1 and shows headers[1], while position 2 hides the header.
        if (headerShowIndexes.contains(position)) {
            ViewUtil.setVisibility(View.VISIBLE, headerLayout);
            String headerTextStr = headers[headerShowIndexes.indexOf(position)];

            // Only the "下载历史" section gets the clear-history button; for other headers its
            // listener is removed as well as hidden, since a reused row may have had it set.
            if ("下载历史".equals(headerTextStr)) {
                headerButton.setOnClickListener(this);
                ViewUtil.setVisibility(View.VISIBLE, headerButton);
            } else {
                headerButton.setOnClickListener(null);
                ViewUtil.setVisibility(View.GONE, headerButton);
            }

            ViewUtil.setTextIfChanged(headerText, headerTextStr);
        } else {
            ViewUtil.setVisibility(View.GONE, headerLayout);
        }

        ViewUtil.setTextIfChanged(titleText, download.getName());

        Glide.with(activity)
                .load(download.getIcon()).placeholder(R.drawable.gray_bg).error(R.drawable.gray_bg)
                .bitmapTransform(new RoundedCornersTransformation(activity))
                .crossFade()
                .into(iconView);

        // The panel is collapsed on every bind so an expanded state does not carry over from the
        // item this reused row showed before.
        ViewUtil.setVisibilityAll(View.GONE, new View[]{selectLayout, lineView});
        expanded = false;
    }


    public void onPositionChanged(int index) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.down_app_item_header_button:
                //清空下载历史
                showDeleteDialog(true);
                break;
            case R.id.down_app_item_progressbar_layout:
                if (expanded) {
                    ViewUtil.setVisibilityAll(View.GONE, new View[]{selectLayout, lineView});
                    expanded = false;
                } else {
                    ViewUtil.setVisibilityAll(View.VISIBLE, new View[]{selectLayout, lineView});
                    expanded = true;
                }
                break;
            case R.id.home_item_vertual_run:
                //开始游戏
                Bundle bundle = new Bundle();
                // The whole DownloadInfo travels to LoadActivity as a Serializable under the key
                // "downapp".
                bundle.putSerializable("downapp", download);
                AppNavigator.startActivityWithBundle(activity, LoadActivity.class, bundle);

                break;
            case R.id.down_item_restart_download_id:
                // Restart order: zero the progress, cancel the running task, delete the saved file
                // and its ".tmp" partial, then start the task again with this holder as listener;
                // any exception is printed and the list is still refreshed below.
                try {
                    download.setProgress(0);
                    DownloadService.getInstance().cancelTask(download);
                    FileUtils.deleteFile(download.getFileSavePath());
                    FileUtils.deleteFile(download.getFileSavePath() + ".tmp");
                    DownloadManager.getInstance().startTask(download, true, true, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                adapter.notifyDataSetChanged();
                break;
            case R.id.down_item_delete_download_id:
                showDeleteDialog(false);
                break;
        }

    }


    /**
     * isClean true removes every finished or installed download in the list; false removes only
     * this row's download.
     */
    public void showDeleteDialog(final boolean isClean) {
        String msg = activity.getString(R.string.vqs_show_delete_download_dialog);
        DialogUtils.createGeneralDialog(
                activity,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (busy) {
                            busy = false;
                            try {
                                if (isClean) {
                                    //清除下载历史
                                    int count = adapter.getCount();
                                    // count is read once before the loop and each item is cast to
                                    // DownloadInfo; a failing item is caught inside the loop so
                                    // the rest are still processed, and only FINISHED or INSTALLED
                                    // ones are removed with their file and ".tmp" file.
                                    for (int index = 0; index < count; index++) {
                                        try {
                                            DownloadInfo download = (DownloadInfo) adapter.getItem(index);
                                            if (download.getStatevalue() == DownloadStatus.FINISHED.value()
                                                    || download.getStatevalue() == DownloadStatus.INSTALLED.value()) {
                                                DownloadManager.getInstance().removeDownload(download);
                                                FileUtils.deleteFile(download.getFileSavePath());
                                                FileUtils.deleteFile(download.getFileSavePath() + ".tmp");

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {

                                    // Reports "loading" when some progress was made and "unload"
                                    // when progress is zero or less, before the download and its
                                    // files are removed.
                                    if (download.getProgress() > 0) {
                                        StatisticsReporter.report(download.getLabel(), download.getUrl(), "loading", false);
                                    } else {
                                        StatisticsReporter.report(download.getLabel(), download.getUrl(), "unload", false);
                                    }
                                    DownloadManager.getInstance().removeDownload(download);
                                    FileUtils.deleteFile(download.getFileSavePath());
                                    FileUtils.deleteFile(download.getFileSavePath()+".tmp");
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs after either branch, also after a caught exception, so the
                            // activity reloads its list in both cases.
                            activity.refreshDownloads();
                            busy = true;
                        }
                    }
                },
                null, "删除", "取消", msg,
                false,
                false);
    }


}
