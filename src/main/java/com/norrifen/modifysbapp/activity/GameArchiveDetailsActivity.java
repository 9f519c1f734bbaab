/*
 * Shows the details of one game archive passed in as the serializable "appapp" extra and wires its
 * download button. onCreate finds the views and binds the download holder first. It then fills the
 * icon, title, intro, brief text, file size and formatted download count from that AppInfo.
 * Nothing is fetched from the network, so loadData is empty.
 */
package com.norrifen.modifysbapp.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norrifen.download.archive.DownButton;
import com.norrifen.download.archive.DownloadHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.ViewUtil;

public class GameArchiveDetailsActivity extends BaseActivity {

    ImageView picView;
    TextView nameTv, introTv, explainTv, fileSizeTv, downCountTv;
    DownButton downButton;
    RelativeLayout titleLayout;
    /**
     * The AppInfo from the intent, read by both initViews and showAppInfo.
     */
    AppInfo app;
    private Dialog loadingDialog;
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_archive_detail);
        app = (AppInfo) getIntent().getSerializableExtra("appapp");
        // initViews must run first: it finds the views that showAppInfo fills. Both dereference
        // app, so the "appapp" extra must be present.
        this.initViews();
        this.showAppInfo();
    }

    private void showAppInfo() {

        // The icon loads through Glide with gray_bg as both the placeholder and the error image.
        // It caches the source data on disk and cross-fades in.
        Glide.with(getBaseContext())
                .load(app.getIcon()).placeholder(R.drawable.gray_bg).error(R.drawable.gray_bg).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .crossFade().into(picView);

        ViewUtil.setTextIfChanged(nameTv, app.getTitle());
        ViewUtil.setTextIfChanged(introTv, app.getIntro());
        ViewUtil.setTextIfChanged(explainTv, app.getBriefContent());
        ViewUtil.setTextIfChanged(fileSizeTv, app.getFileSize());
        // The download count is formatted by FileSizeUtils.formatCount and placed into the
        // game_general_item_download format string.
        ViewUtil.setFormattedText(downCountTv, R.string.game_general_item_download, FileSizeUtils.formatCount(Long.valueOf(app.getDownSize())));
    }

    @Override
    public void initViews() {
        picView = (ImageView) ViewUtil.findActivityView(this, R.id.imageView_pic);
        nameTv = (TextView) ViewUtil.findActivityView(this, R.id.libao_name);
        introTv = (TextView) ViewUtil.findActivityView(this, R.id.game_gift_detail_list_tv);
        explainTv = (TextView) ViewUtil.findActivityView(this, R.id.tv_explain);
        fileSizeTv = (TextView) ViewUtil.findActivityView(this, R.id.home_item_app_file_size_tv);
        downCountTv = (TextView) ViewUtil.findActivityView(this, R.id.home_item_app_down_count_tv);
        titleLayout =  (RelativeLayout) ViewUtil.findActivityView(this, R.id.title_layout_back);
        downButton = (DownButton) ViewUtil.findActivityView(this, R.id.downbutton);
        // Tapping the title bar area closes the page.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A new holder binds this app to downButton. The button then gets the same app and holder
        // for its click handling, with null as the last argument.
        DownloadHolder holder = new DownloadHolder();
        holder.bindQuick(this, app, downButton);

        downButton.setOnClick(app, holder, this,null);
    }

    /**
     * Empty, because all content comes from the intent.
     */
    @Override
    public void loadData() {

    }

}
