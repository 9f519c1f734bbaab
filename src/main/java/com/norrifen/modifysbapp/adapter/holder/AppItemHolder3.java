/*
 * Binds one row of a ranked app list from an AppInfo. The constructor looks up every child view
 * once. bind then stores the item and activity, fills the texts, icon, gift marker, tag chips and
 * file size in bindInfo, and passes the download button, progress bar, two info texts and two
 * layouts to the inherited bindView. Last, it registers the button click with this holder. Because
 * a holder is reused across rows, each bind resets or overwrites what the previous item left in
 * the views.
 */
package com.norrifen.modifysbapp.adapter.holder;

import android.annotation.SuppressLint;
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
import com.norrifen.modifysbapp.adapter.AppRankListAdapter;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

public class AppItemHolder3 extends DownloadStateHolder {

    Context mContext;

    private ImageView icon;
    private TextView titleText;
    private TextView downCountText;
    private TextView briefText;
    private TextView fileSizeText;
    Activity activity;
    private AppInfo appInfo;

    LinearLayout tagContainer;
    private ProgressBar progressBar;

    private TextView rankNumberText;
    private DownButton downButton;
    LinearLayout leftLayout;
    LinearLayout rightLayout;
    private ImageView giftIcon;

    private TextView firstInfoText;

    private TextView secondInfoText;

    /**
     * Set from the showAppRank argument of the three-argument constructor; it stays false when the
     * two-argument constructor is used.
     */
    private boolean compact;

    AppRankListAdapter adapter;


    /**
     * With a null view nothing is looked up and every view field stays null, so bind needs a
     * holder built from a real row view.
     */
    public AppItemHolder3(Context context, View view) {
        mContext = context;
        if (view != null) {
            tagContainer = (LinearLayout)ViewUtil.findChildView(view, R.id.tag_all);
            titleText = (TextView) ViewUtil.findChildView(view, R.id.home_item_TitleTv);
            briefText = (TextView) ViewUtil.findChildView(view, R.id.home_item_ContentInfoTV);
            downCountText = (TextView) ViewUtil.findChildView(view, R.id.home_item_app_down_count_tv);
            fileSizeText = (TextView) ViewUtil.findChildView(view, R.id.home_item_app_file_size_tv);
            icon = (ImageView) ViewUtil.findChildView(view, R.id.home_item_IconIV);
            rankNumberText = (TextView) ViewUtil.findChildView(view, R.id.rank_item_number_tv);
            progressBar=(ProgressBar)ViewUtil.findChildView(view,R.id.progress_horizontal);
            firstInfoText = (TextView) ViewUtil.findChildView(view, R.id.home_item_appsss);
            secondInfoText = (TextView) ViewUtil.findChildView(view, R.id.home_item_appss);
            downButton = (DownButton) ViewUtil.findChildView(view, R.id.downbutton);
            leftLayout= (LinearLayout) ViewUtil.findChildView(view, R.id.home_item_linear_layoutb);
            rightLayout= (LinearLayout) ViewUtil.findChildView(view, R.id.home_item_linear_layoustq);
            giftIcon= (ImageView) ViewUtil.findChildView(view, R.id.rank_item_gift_iv);

        }
    }


    public AppItemHolder3(Context context, View view, boolean showAppRank) {
        this(context, view);
        compact = showAppRank;
    }
    /**
     * 创建tag textview
     */
    private TextView createTagView(String color, String typeName) {
        // Builds one chip with a 5 px left margin, 3/2 px padding and white 11 sp text on the
        // given background color. Color.parseColor throws IllegalArgumentException on a color
        // string it cannot parse.
        TextView tv = new TextView(mContext);
        tv.setText(typeName);
        tv.setBackgroundColor(Color.parseColor(color));
        tv.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setMargins(5,0,0,0);
        tv.setLayoutParams(ll);
        tv.setPadding(3, 2, 3, 2);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(11);
        return tv;
    }

    /**
     * Order matters here. bindInfo resets the progress bar to 0 before bindView receives it, so
     * whatever bindView sets on the bar is not undone. The click is wired last, using the item and
     * activity stored just above.
     */
    public void bind(AppInfo appInfo, int position, Activity activity) {
        this.appInfo = appInfo;
        this.activity = activity;
        bindInfo(appInfo, position);
        bindView(activity, appInfo, downButton, progressBar, firstInfoText,secondInfoText,leftLayout,rightLayout);
        downButton.setOnClick(this.appInfo, this,this.activity);
    }

    @SuppressLint("NewApi")
    private void bindInfo(AppInfo appInfo, int position) {
        progressBar.setProgress(0);
        // Numbering is offset by four, not one: position 0 shows "4" and position 5 shows "9".
        rankNumberText.setText((position+1+3) +"");
        ViewUtil.setTextIfChanged(titleText, appInfo.getTitle());
       // A pojie value of exactly "1" switches this line from a formatted download count to the
       // comment total. Any other value, including null, shows downloads.
       if(!"1".equals(appInfo.getPojie())){
           ViewUtil.setFormattedText(downCountText, R.string.vqs_general_item_download,
                   FileSizeUtils.formatCount(Long.valueOf(appInfo.getDownSize()).longValue()));
       }else{
           ViewUtil.setFormattedText(downCountText, R.string.vqs_general_item_comment,
                   appInfo.getCommentTotal());
       }
        ViewUtil.setHtmlText(briefText, appInfo.getBriefContent());
        // The same gray drawable is shown while loading and on load error; the icon gets rounded
        // corners and a cross-fade.
        Glide.with(mContext)
                .load(appInfo.getIcon())
                .placeholder(R.drawable.gray_bg)
                .error(R.drawable.gray_bg)
                .bitmapTransform(new RoundedCornersTransformation(mContext))
                .crossFade()
                .into(icon);
        // GONE also removes the icon's space from the layout, unlike INVISIBLE.
        if("1".equals(appInfo.getGift())){
            giftIcon.setVisibility(View.VISIBLE);
        }else{
            giftIcon.setVisibility(View.GONE);
        }

        // Chips from the previous item are cleared first because the holder is reused. Tags of
        // type "gift" are skipped, and a null or empty tag list leaves the container empty.
        tagContainer.removeAllViews();
        if(ValidationUtils.isNonEmptyList(appInfo.getTop_tag())){
            for(int i=0;i<appInfo.getTop_tag().size();i++){
                if(!"gift".equals(appInfo.getTop_tag().get(i).getType())){
                    tagContainer.addView(createTagView(appInfo.getTop_tag().get(i).getColor(), appInfo.getTop_tag().get(i).getName()));
                }

            }

        }

        // Exactly three chips hide the file size; with 0, 1, 2 or more than three chips it is
        // shown. Example: four tags, one of type "gift", give three chips and hide the size, while
        // removing one non-gift tag brings it back.
        if(tagContainer.getChildCount()==3){
            fileSizeText.setVisibility(View.GONE);
        }else{
            fileSizeText.setVisibility(View.VISIBLE);
            ViewUtil.setTextIfChanged(fileSizeText, appInfo.getShowFileSize());
        }


    }

}
