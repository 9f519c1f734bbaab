/*
 * Binds one grid cell of an app list: it caches icon, title, subtitle and download button, and
 * bind fills them from an AppInfo before delegating the button to the inherited bind and wiring
 * its click with the activity. The subtitle shows either a comment count or a download count
 * depending on the item.
 */
package com.norrifen.modifysbapp.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.download.horizontalgrid.DownButtonH;
import com.norrifen.download.horizontalgrid.DownloadHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

public class GridAppHolder extends DownloadHolder {
    private AppInfo data;
    private Context context;
    private DownButtonH downButton;
    private ImageView iconView;
    private TextView titleText;
    private TextView contentText;
    private Activity activity;

    public GridAppHolder(Context context, View view, Activity activity) {
        this.context = context;
        this.activity = activity;
        iconView = ViewUtil.findChildView(view, R.id.app_icon);

        titleText = ViewUtil.findChildView(view, R.id.app_title);

        contentText = ViewUtil.findChildView(view, R.id.app_cont);

        downButton = ViewUtil.findChildView(view, R.id.downbutton);

    }

    public void bind(AppInfo appDownload, Activity activity) {
        this.data = appDownload;
        // Overwrites the activity kept by the constructor, so the field always holds the one from
        // the latest bind.
        this.activity = activity;
        bindData(data);
        bind(activity, data, downButton);
        downButton.setOnClick(data, this, activity);
    }

    public void bindData(AppInfo result) {
        // When getPojie is "1" the subtitle is the comment total in the vqs_general_item_comment
        // format; otherwise downSize is parsed as a long, formatted by FileSizeUtils.formatCount
        // and followed by "次下载", throwing NumberFormatException if it is not numeric.
        if ("1".equals(result.getPojie())) {
            ViewUtil.setFormattedText(contentText, R.string.vqs_general_item_comment, result.getCommentTotal());
        } else {
            contentText.setText(FileSizeUtils.formatCount(Long.valueOf(result.getDownSize()))+"次下载");
        }
        Glide.with(context)
                .load(result.getIcon()).placeholder(R.drawable.gray_bg).error(R.drawable.gray_bg)
                .transform(new RoundedCornersTransformation(context))

                .crossFade()
                .into(iconView);


        titleText.setText(result.getTitle());
    }


}
