/*
 * Builds a fixed set of category shortcut views inside a CommentListLayout instead of through an
 * AdapterView. refreshViews clears the container and adds one newly inflated view per IconInfo, in
 * list order. setContainer must be called before refreshViews, which otherwise throws. Each view's
 * tap is routed by the item's type string: "1" goes to AppNavigator.handleTypeClick, "2" opens
 * RecommendCatContentActivity and "3" opens TagGameActivity. Each route passes on the item's title
 * and relation id.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.RecommendCatContentActivity;
import com.norrifen.modifysbapp.activity.TagGameActivity;
import com.norrifen.modifysbapp.model.IconInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.view.CommentListLayout;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.List;

public class RecommendCatAdapter {
	private List<IconInfo> items;
	private Context context;
	private Activity activity;
	private CommentListLayout container;

	public RecommendCatAdapter(Context context, List<IconInfo> items) {
		this.context = context;
		setItems(items);
	}

	/**
	 * Leaves items null until setItems is called; until then getCount returns 0, getItem returns
	 * null and refreshViews adds nothing.
	 */
	public RecommendCatAdapter(Context context) {
		this.context = context;
	}

	public RecommendCatAdapter(Activity activity) {
		this.activity = activity;
		this.context = activity;
	}

	public void setContainer(CommentListLayout container) {
		this.container = container;
	}

	public List<IconInfo> getItems() {
		return items;
	}

	public void setItems(List<IconInfo> items) {
		// A null list is replaced by an empty one, so after this call items is never null.
		this.items = items == null ? new ArrayList<IconInfo>() : items;
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public IconInfo getItem(int position) {
		if (items == null) {
			return null;
		}
		// A position past the end throws ArrayIndexOutOfBoundsException here instead of the list's
		// own exception.
		if (position >= items.size()) {
			throw new ArrayIndexOutOfBoundsException();
		}
		return items.get(position);
	}

	/**
	 * Each call inflates a new view; no view is recycled.
	 */
	public View createCategoryView(int position){
		View view = LayoutInflater.from(context).inflate(R.layout.recommend_cat_head_item, null, false);
		final ImageView iconView = (ImageView) view.findViewById(R.id.recommend_cat_head_item_iv);
		final TextView nameView = (TextView) view.findViewById(R.id.recommend_cat_head_item_name_tv);
		final LinearLayout layout = (LinearLayout) view.findViewById(R.id.recommend_cat_item_layout);
		final IconInfo item = items.get(position);
		// Glide first shows a half-size thumbnail of the image. Placeholder and error share the
		// default icon, and dontAnimate drops the fade-in.
		Glide.with(context).load(item.getThumb())
				.thumbnail(0.5f).placeholder(R.drawable.def_app_item_icon)
				.error(R.drawable.def_app_item_icon)
				.transform(new RoundedCornersTransformation(context)).dontAnimate().into(iconView);
		nameView.setText(item.getTitle());
		layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// A type other than "1", "2" or "3" falls through the switch, and the tap does
				// nothing.
				switch (item.getType()){
					case "1":
						AppNavigator.handleTypeClick(context, item.getTitle(), item.getRelation_id());
						break;
					case "2":
						Bundle bundle = new Bundle();
						bundle.putString("title", item.getTitle());
						// For this screen the relation id is passed under the key "type".
						bundle.putString("type", item.getRelation_id());
						AppNavigator.startActivityWithBundle(context, RecommendCatContentActivity.class, bundle);
						break;
					case "3":
						Bundle bundleTag = new Bundle();
						bundleTag.putString("tag_id", item.getRelation_id());
						bundleTag.putString("tagname", item.getTitle());
						AppNavigator.startActivityWithBundle(context, TagGameActivity.class, bundleTag);
						break;
				}
			}
		});
		return view;
	}

	public void refreshViews(){
		if(container == null){
			throw new NullPointerException("listview is null, please bindListView first...");
		}
		// Old views are removed first, so calling this again rebuilds the set instead of appending
		// to it.
		container.removeAllViews();
		if(items == null || items.size() == 0){
			return;
		}
		// Each view fills the container's width and wraps its height; FILL_PARENT is the older
		// name of MATCH_PARENT.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		for(int i = 0 ; i< items.size(); i++){
			View view = createCategoryView(i);
			if(view == null) {
				throw new NullPointerException("view is null");
			}
			// Inserting at index i keeps children in list order; for example, three items become
			// children 0, 1 and 2.
			container.addView(view, i, params);
		}
	}
}
