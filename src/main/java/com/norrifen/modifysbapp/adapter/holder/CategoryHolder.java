/*
 * Binds one category cell from a list of CategoryInfo: its name, a brief text with commas turned
 * into separators, a rounded center-cropped icon, and a top divider. The divider shows only at
 * every fourth position after the first. bind takes the whole list plus an index and reads only
 * the entry at that index.
 */
package com.norrifen.modifysbapp.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.CategoryInfo;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

import java.util.List;

public class CategoryHolder {
	Context context;
	View dividerTop, dividerBottom;
	private TextView contentView;
	private TextView titleView;
	ImageView iconView;
	List<CategoryInfo> categories;

	public void bind(List<CategoryInfo> categories, int position) {
		bindContent(categories, position);
	}

	public CategoryHolder(View view, Context context) {
		this.context = context;

		this.contentView = (TextView) ViewUtil.findChildView(view, R.id.fenlei_content);
		this.titleView = (TextView) ViewUtil.findChildView(view, R.id.fenlei_title);
		this.iconView = (ImageView) ViewUtil.findChildView(view, R.id.fenlei_icon);
		this.dividerTop = (View) ViewUtil.findChildView(view, R.id.view_view);
		this.dividerBottom = (View) ViewUtil.findChildView(view, R.id.view_view2);
	}

	private void bindContent(List<CategoryInfo> categories, int i) {
		// Each comma becomes tab, dot, tab, so "a,b" is shown as a, a tab, a dot, a tab, then b.
		String briefContent = categories.get(i).getBriefContent().replaceAll(",", "\t.\t");

		ViewUtil.setTextIfChanged(this.contentView, briefContent);
		ViewUtil.setTextIfChanged(this.titleView, categories.get(i).getName());

		Glide.with(context).load(categories.get(i).getIcon()).placeholder(R.drawable.gray_bg).error(R.drawable.gray_bg).bitmapTransform(new RoundedCornersTransformation(context)).centerCrop().crossFade().into(iconView);

		// The divider is hidden at 0 and wherever i % 4 is non-zero, so only 4, 8, 12 and so on
		// show it; for example i = 5 gives 1 and hides it.
		if (i == 0) {
			dividerTop.setVisibility(View.GONE);
		} else {
			if ((i % 4) > 0) {
				dividerTop.setVisibility(View.GONE);
			} else {
				dividerTop.setVisibility(View.VISIBLE);
			}
		}
	}

}
