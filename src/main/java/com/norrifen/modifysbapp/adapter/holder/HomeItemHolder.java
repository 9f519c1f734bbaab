/*
 * Fills one home-list app row from an AppInfo and connects it to the download state handling
 * inherited from DownloadStateHolder. The constructor resolves the row's views. bind or
 * bindWithMode stores the app, then calls fillData to set text, icon, tags and the choice state.
 * Next it hands the download-related views to the inherited bindView and wires the DownButton's
 * click to this holder and the activity. Only bindWithMode records the mode that picks the
 * percentage line; plain bind leaves mode at whatever it held before.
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

public class HomeItemHolder extends DownloadStateHolder {

    private AppInfo app;

    private LinearLayout tagLayout;

    private TextView titleTv;
    private TextView contentTv;
    private TextView downCountTv;
    private TextView fileSizeTv;
    private TextView typeTitleTv;
    private TextView choiceTv;

    private ImageView iconIv;
    private DownButton downButton;

    LinearLayout bottomLayout,statusLayout;
    private ProgressBar progressBar;
    private TextView extraTvOne;
    private TextView extraTvTwo;

    private Context context;

    Activity activity;

    public HomeItemHolder(Context context, View convertView) {
        this.context = context;
        // With a null convertView no views are looked up, so bind may only be called on holders
        // built from a real row view.
        if (convertView != null) {
            tagLayout=ViewUtil.findChildView(convertView, R.id.tag_all);
            titleTv = ViewUtil.findChildView(convertView, R.id.home_item_TitleTv);
            contentTv = ViewUtil.findChildView(convertView, R.id.home_item_ContentInfoTV);
            downCountTv = ViewUtil.findChildView(convertView, R.id.home_item_app_down_count_tv);
            fileSizeTv = ViewUtil.findChildView(convertView, R.id.home_item_app_file_size_tv);
            iconIv = ViewUtil.findChildView(convertView, R.id.home_item_IconIV);

            progressBar = ViewUtil.findChildView(convertView, R.id.progress_horizontal);

            extraTvOne = ViewUtil.findChildView(convertView,R.id.home_item_appsss);
            extraTvTwo = ViewUtil.findChildView(convertView,R.id.home_item_appss);

            downButton = ViewUtil.findChildView(convertView, R.id.downbutton);
            bottomLayout = ViewUtil.findChildView(convertView, R.id.home_item_linear_layoutb);
            statusLayout = ViewUtil.findChildView(convertView, R.id.home_item_linear_layoustq);
            choiceTv = ViewUtil.findChildView(convertView, R.id.home_item_choice_tv);
            typeTitleTv = ViewUtil.findChildView(convertView, R.id.search_app_type2_title);
        }

    }

    public HomeItemHolder(Context context, View convertView, boolean compact) {
        this(context, convertView);
    }

    /**
     * fillData reads it: 0 and 3 each pick a percentage line, and other values leave typeTitleTv
     * unchanged. It is 0 until bindWithMode sets it.
     */
    private int mode;
    public void bindWithMode(AppInfo app, Activity activity,int mode) {
        this.app = app;
        this.activity = activity;
        this.mode = mode;
        fillData(app);
        bindView(activity, app, downButton, progressBar, extraTvOne, extraTvTwo, bottomLayout, statusLayout);

        downButton.setOnClick(app, this, activity);

    }

    /**
     * Unlike bindWithMode this does not touch mode, so a reused holder keeps the mode from its
     * last bindWithMode call, or 0 if there was none.
     */
    public void bind(AppInfo app, Activity activity) {
        this.app = app;
        this.activity = activity;
        fillData(app);
        bindView(activity, app, downButton, progressBar, extraTvOne, extraTvTwo, bottomLayout, statusLayout);

        downButton.setOnClick(app, this, activity);

    }

    private void fillData(AppInfo app) {


        // Progress is reset to 0 so a recycled row starts clean before bindView applies this app's
        // download state.
        progressBar.setProgress(0);

        ViewUtil.setTextIfChanged(titleTv,app.getTitle());

        // Only the string "1" switches to the comment count; null or any other value shows the
        // download count.
        if (!"1".equals(app.getPojie())){
            // getDownSize must be a numeric string: for example "12000" becomes 12000 before
            // formatCount formats it, while a non-numeric value makes Long.valueOf throw
            // NumberFormatException.
            ViewUtil.setFormattedText(downCountTv,R.string.vqs_general_item_download,FileSizeUtils.formatCount(Long.valueOf(app.getDownSize())));

        }else{
            ViewUtil.setFormattedText(downCountTv,R.string.vqs_general_item_comment,app.getCommentTotal());

        }

        ViewUtil.setHtmlText(contentTv,app.getBriefContent());

        Glide.with(context).load(app.getIcon())
                .placeholder(R.drawable.gray_bg)
                .error(R.drawable.gray_bg)
                .crossFade()
                .into(iconIv);

        // Example: mode 0 shows "80%" directly followed by the user_down string, and mode 3 shows
        // "40%" with the same string.
        if (mode==0){
            typeTitleTv.setText("80%"+context.getResources().getString(R.string.user_down));
        }else if (mode==3){
            typeTitleTv.setText("40%"+context.getResources().getString(R.string.user_down));
        }

        // The file size is hidden only when there are exactly three top tags; with none, one, two
        // or four or more it is shown.
        if (ValidationUtils.isNonEmptyList(app.getTop_tag()) && app.getTop_tag().size()==3){
            fileSizeTv.setVisibility(View.GONE);
        }else{
            fileSizeTv.setVisibility(View.VISIBLE);
            ViewUtil.setTextIfChanged(fileSizeTv,app.getShowFileSize());
        }

        // INVISIBLE keeps the download button's space in the layout while the choice label is
        // shown in its place.
        if("1".equals(app.getIsChoice())){
            downButton.setVisibility(View.INVISIBLE);
            choiceTv.setVisibility(View.VISIBLE);
        }else {
            downButton.setVisibility(View.VISIBLE);
            choiceTv.setVisibility(View.GONE);
        }

        // The tag layout is reused across items, so the old tag views are removed first; without
        // this, tags from earlier items would pile up.
        tagLayout.removeAllViews();
        if (ValidationUtils.isNonEmptyList(app.getTop_tag())) {


            for (int i = 0; i < app.getTop_tag().size(); i++) {
                tagLayout.addView(createTagView(app.getTop_tag().get(i).getColor(),app.getTop_tag().get(i).getName()));
            }

        }


    }

    /**
     * Builds a small white-on-colour tag label. color must be a string Color.parseColor accepts,
     * such as "#RRGGBB", or an IllegalArgumentException is thrown. Margins and padding are raw
     * pixels, and the text size is in sp.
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



}
