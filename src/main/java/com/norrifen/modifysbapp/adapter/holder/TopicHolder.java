/*
 * Fills one server-opening row from an AppInfo and connects it to the download state handling of
 * DownloadStateHolder. The constructors resolve the row's views and record a compact flag. bind
 * stores the activity and app, runs fillData, then passes the download views to the inherited
 * bindView and points the DownButton at this holder. When compact is true, fillData only resets
 * the progress bar and leaves every text, tag and icon view as it was, while the download views
 * are still bound.
 */
package com.norrifen.modifysbapp.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.download.view.DownButton;
import com.norrifen.download.view.DownloadStateHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

public class TopicHolder extends DownloadStateHolder {



    private TextView topTv;

    LinearLayout tagLayout;
    private TextView titleTv;
    private TextView contentTv;
    private TextView downCountTv;
    private TextView fileSizeTv;

    private ImageView iconIv;
    private DownButton downButton;

    LinearLayout bottomLayout,statusLayout;
    private ProgressBar progressBar;
    private TextView extraTvOne;
    private TextView extraTvTwo;

    private LinearLayout linearLayout;

    Context context;

    Activity activity;

    private boolean compact;


    private AppInfo app;

    /**
     * The two-argument constructor runs first, then compact is set; a holder built with that
     * constructor alone keeps compact false.
     */
    public TopicHolder(Context context, View convertView,boolean compact) {
        this(context, convertView);
        this.compact = compact;
    }

    public TopicHolder(Context context, View convertView) {
        // context is assigned only inside this check, like the views, so a holder built from a
        // null convertView has neither.
        if (convertView != null) {
            this.context = context;

            topTv = ViewUtil.findChildView(convertView, R.id.top_tv);
            tagLayout=ViewUtil.findChildView(convertView, R.id.tag_all);
            titleTv = ViewUtil.findChildView(convertView, R.id.home_item_TitleTv);
            contentTv = ViewUtil.findChildView(convertView, R.id.home_item_ContentInfoTV);
            downCountTv = ViewUtil.findChildView(convertView, R.id.home_item_app_down_count_tv);
            fileSizeTv = ViewUtil.findChildView(convertView, R.id.home_item_app_file_size_tv);
            iconIv = ViewUtil.findChildView(convertView, R.id.home_item_IconIV);
            linearLayout = ViewUtil.findChildView(convertView, R.id.linear);
            progressBar = ViewUtil.findChildView(convertView, R.id.progress_horizontal);

            extraTvOne = ViewUtil.findChildView(convertView,R.id.home_item_appsss);
            extraTvTwo = ViewUtil.findChildView(convertView,R.id.home_item_appss);

            downButton = ViewUtil.findChildView(convertView, R.id.downbutton);
            bottomLayout = ViewUtil.findChildView(convertView, R.id.home_item_linear_layoutb);
            statusLayout = ViewUtil.findChildView(convertView, R.id.home_item_linear_layoustq);

        }

    }


    public void bind(AppInfo app, Activity activity) {
        this.activity = activity;
        this.app = app;
        fillData(app);
        bindView(activity, app, downButton, progressBar, extraTvOne, extraTvTwo, bottomLayout, statusLayout);

        downButton.setOnClick(app, this, activity);
    }

    /**
     * Same label recipe as the home row. color must parse with Color.parseColor or an
     * IllegalArgumentException is thrown, and the sizes are raw pixels and sp.
     */
    private TextView createTagView(String color, String name) {

        TextView label = new TextView(context);
        label.setText(name);
        label.setBackgroundColor(Color.parseColor(color));
        label.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams mLayoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.setMargins(5,0,0,0);
        label.setLayoutParams(mLayoutParams);
        label.setPadding(3, 2, 3, 2);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(11);
        return label;

    }

    private void fillData(AppInfo app) {
        progressBar.setProgress(0);
        if(!compact){
            // An empty is_today hides the banner row. "1" shows the opening-today text, and any
            // other non-empty value shows the opening-soon text.
            if (ValidationUtils.isEmptyValue(app.getIs_today())){
                linearLayout.setVisibility(View.GONE);
            }else {
                if ("1".equals(app.getIs_today())){
                    topTv.setText("今日开服");
                    linearLayout.setVisibility(View.VISIBLE);
                }else {
                    topTv.setText("即将开服");
                    linearLayout.setVisibility(View.VISIBLE);
                }
            }
            ViewUtil.setTextIfChanged(titleTv,app.getTitle());

            // The tag layout is reused across rows, so its old tags are removed before this app's
            // tags are added.
            tagLayout.removeAllViews();
            if (ValidationUtils.isNonEmptyList(app.getTop_tag())) {


                for (int i = 0; i < app.getTop_tag().size(); i++) {
                    tagLayout.addView(createTagView(app.getTop_tag().get(i).getColor(),app.getTop_tag().get(i).getName()));
                }

            }

            // Only the string "1" shows the comment count; anything else shows the formatted
            // download count.
            if (!"1".equals(app.getPojie())){
                // getDownSize must parse as a long: for example "3500" goes through Long.valueOf
                // and then formatCount.
                ViewUtil.setFormattedText(downCountTv,R.string.vqs_general_item_download,FileSizeUtils.formatCount(Long.valueOf(app.getDownSize())));

            }else{
                ViewUtil.setFormattedText(downCountTv,R.string.vqs_general_item_comment,app.getCommentTotal());

            }

            // Unlike the home row, the file size is shown whatever the number of tags.
            ViewUtil.setTextIfChanged(fileSizeTv,app.getShowFileSize());

            // Joins the start time and the kfname value with two spaces and renders the result as
            // HTML; a null field appears as the text "null".
            ViewUtil.setHtmlText(contentTv,app.getStarttime()+"  "+app.getKfname());

            Glide.with(context).load(app.getIcon())
                    .placeholder(R.drawable.gray_bg)
                    .error(R.drawable.gray_bg)
                    .bitmapTransform(new RoundedCornersTransformation(context))
                    .crossFade()
                    .into(iconIv);
        }



    }




}
