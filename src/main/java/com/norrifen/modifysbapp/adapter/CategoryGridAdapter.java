/*
 * Builds grid cells for categories, one per Category: each shows an icon chosen by category name,
 * the name, and a flow of tappable child tags. getView uses the holder pattern, keeping a
 * CategoryViewHolder as the view tag so recycled cells skip the findViewById lookups. Each tag tap
 * opens BaiduContentCatActivity with the tag name, its index and the whole Category in a Bundle.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.BaiduContentCatActivity;
import com.norrifen.modifysbapp.model.Category;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.view.BaseFlowLayout;

import java.util.List;

/**
 * 主页 游戏分类 按名字
 *
 */
public class CategoryGridAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<Category> categories;
	private Context context;
	
	public CategoryGridAdapter(Context context, List<Category> categories){
		this.context = context;
		this.categories = categories;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// Reads categories directly, so the list must be non-null, and changes to it show only
		// after notifyDataSetChanged.
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay with a category when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CategoryViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.homef_cat_game_item, null,false);
			holder = new CategoryViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.cat_game_item_title_iv);
			holder.title = (TextView) convertView.findViewById(R.id.cat_game_item_title_tv);
			holder.tagLayout = (BaseFlowLayout) convertView.findViewById(R.id.cat_game_item_scatlayout);
			holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.cat_game_item_title_layout);
			convertView.setTag(holder);
		}else{
			holder = (CategoryViewHolder) convertView.getTag();
		}
		final Category category = categories.get(position);
		holder.icon.setImageResource(ListViewUtil.getIconResId(category.getName()));
		holder.title.setText(categories.get(position).getName());

		// A recycled cell still holds the previous category's tag views, so they are removed
		// before the new ones are added.
		holder.tagLayout.removeAllViews();
		
		// Every child node must be a TagInfo; any other type fails with a ClassCastException below.
		for (int i = 0; i < categories.get(position).getChild_nodes().size(); i++) {
			TextView tv = (TextView)LayoutInflater.from(context).inflate(R.layout.cat_item_tv, holder.tagLayout,false);
			tv.setText(categories.get(position).getChild_nodes().get(i).getName());
			final String tagName = categories.get(position).getChild_nodes().get(i).getName();
			// Captured per tag so each click handler passes its own index; for the third child the
			// Bundle gets position 2.
			final int childPosition = i;
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("title", tagName);
					bundle.putInt("position", childPosition);
					bundle.putSerializable("cat", category);
					AppNavigator.startActivityWithBundle(context, BaiduContentCatActivity.class, bundle);
				}
			});
			holder.tagLayout.addView(tv);
		}
		return convertView;
	}

	/**
	 * Holds the views found once per inflated cell, so recycled cells reuse them.
	 */
	class CategoryViewHolder{
		ImageView icon;
		TextView title;
		BaseFlowLayout tagLayout;
		LinearLayout titleLayout;
	}
	
}
