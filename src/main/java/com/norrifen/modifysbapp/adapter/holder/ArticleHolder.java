/*
 * Fills one article row from a NewsItemBean: the constructor caches the four child views, and bind
 * stores the item, then writes the cover image, title, view count and update time. The cover loads
 * through Glide with the xUtils application context and shows gray_bg while loading or on failure.
 */
package com.norrifen.modifysbapp.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.NewsItemBean;
import com.norrifen.modifysbapp.util.ViewUtil;

/**
 * 文章项 Holder
 */
public class ArticleHolder {

    private TextView viewsTv;
    private TextView dateTv;
    private TextView titleTv;
    ImageView imageIv;


    public void bind(NewsItemBean info) {
        this.info = info;
        bindData(info);
    }

    NewsItemBean info;

    public ArticleHolder(View view) {
        viewsTv = (TextView) ViewUtil.findChildView(view, R.id.text_num);
        dateTv = (TextView) ViewUtil.findChildView(view, R.id.textView_data);
        titleTv = (TextView) ViewUtil.findChildView(view, R.id.textView_content);
        imageIv = (ImageView) ViewUtil.findChildView(view, R.id.image_p);
    }

    private void bindData(NewsItemBean item) {
        //加载封面图片
        Glide.with(org.xutils.x.app())
                .load(item.getIcon()) //加载图片
                .placeholder(R.drawable.gray_bg) //占位符
                .error(R.drawable.gray_bg)
                .crossFade()
                .into(imageIv);
        //设置标题
        ViewUtil.setTextIfChanged(titleTv, item.getTitle());
        //设置浏览数
        if (item.getViews() == null) {
            // A null view count shows the fixed "10人浏览" text. Otherwise the count is joined to the
            // same suffix, so 253 gives "253人浏览".
            ViewUtil.setTextIfChanged(viewsTv, "10人浏览");
        } else {
            ViewUtil.setTextIfChanged(viewsTv, item.getViews() + "人浏览");
        }
        //设置时间
        ViewUtil.setTextIfChanged(dateTv, item.getUpdatetime());
    }
}
