/*
 * Binds one AppInfo entry with a download button: bind stores the item, writes title, size,
 * formatted download count and intro into the cached views, then passes the progress bar, status
 * views and both layouts to the inherited bind and wires the button with the activity and the
 * given tvLingQu view.
 */
package com.norrifen.modifysbapp.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrifen.download.archive.DownButton;
import com.norrifen.download.archive.DownloadHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.ViewUtil;

public class ArchiveDownloadHolder extends DownloadHolder {


    private AppInfo data;
    private Context context;
    private TextView titleText;
    private TextView introText;
    private TextView downCountText;
    private TextView fileSizeText;
    private DownButton downButton;
    private ProgressBar progressBar;
    private TextView appsssView;
    private TextView appssView;
    LinearLayout layoutC;
    LinearLayout layoutB;
    TextView extraText;

    public ArchiveDownloadHolder(Context context, View view) {
        this.context = context;
        // View lookups happen only for a non-null view; with null every widget field stays null.
        if (view != null) {
            titleText = ViewUtil.findChildView(view, R.id.home_item_TitleTv);

            introText = ViewUtil.findChildView(view, R.id.home_item_ContentInfoTV);

            downCountText = ViewUtil.findChildView(view, R.id.home_item_app_down_count_tv);

            fileSizeText = ViewUtil.findChildView(view, R.id.home_item_app_file_size_tv);

            progressBar = ViewUtil.findChildView(view, R.id.progress_horizontal);

            appsssView=ViewUtil.findChildView(view, R.id.home_item_appsss);

            appssView=ViewUtil.findChildView(view, R.id.home_item_appss);

            downButton = ViewUtil.findChildView(view, R.id.downbutton);

            // layoutC is read from home_item_linear_layoutb and layoutB from
            // home_item_linear_layoustq; bind passes them in that order.
            layoutC=ViewUtil.findChildView(view, R.id.home_item_linear_layoutb);
            layoutB=ViewUtil.findChildView(view,R.id.home_item_linear_layoustq);

        }
    }
    public void bind(AppInfo appDownload, Activity activity, TextView tvLingQu) {
        this.data = appDownload;
        bindData(this.data);
        bind(activity, this.data, downButton, progressBar, appsssView, appssView, layoutC,layoutB);
        downButton.setOnClick(this.data, this, activity,tvLingQu);
    }

    private void bindData(AppInfo result) {
        // Progress is reset to zero before the inherited bind runs, so a reused row does not start
        // from the previous item's value.
        progressBar.setProgress(0);

        ViewUtil.setTextIfChanged(titleText, result.getTitle());

        ViewUtil.setTextIfChanged(fileSizeText, result.getFileSize());

        // getDownSize is parsed with Long.valueOf, so it must be a decimal integer string;
        // anything else throws NumberFormatException, which this method does not catch. The parsed
        // count is shaped by FileSizeUtils.formatCount and put into the game_general_item_download
        // format.
        ViewUtil.setFormattedText(downCountText,R.string.game_general_item_download, FileSizeUtils.formatCount(Long.valueOf(result.getDownSize())));

        ViewUtil.setTextIfChanged(introText, result.getIntro());



    }




}
