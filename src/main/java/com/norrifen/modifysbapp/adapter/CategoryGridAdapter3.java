/*
 * Shows one row per PositionData category: a circular icon loaded through Glide, the category
 * title, and a flow layout of tag TextViews, one per position data entry. Tapping a tag or the
 * title area opens CategoryContentActivity with a Bundle holding the category, a title and a
 * position. Each row keeps its view holder in its tag, so a recycled row skips the findViewById
 * lookups.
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

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.CategoryContentActivity;
import com.norrifen.modifysbapp.model.PositionData;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.view.CircleTransform;
import com.norrifen.modifysbapp.view.BaseFlowLayout;

import java.util.List;

public class CategoryGridAdapter3 extends BaseAdapter {

	private Context context;
	private List<PositionData> categories;
	private LayoutInflater inflater;

	public CategoryGridAdapter3(Context context, List<PositionData> list) {
		this.context = context;
		this.categories = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		CategoryViewHolder holder = null;
		if (view == null) {
			// Inflated with no parent, so the layout params declared on the XML root are not
			// applied.
			view = (inflater.inflate(R.layout.homef_cat_game_item, null, false));
			holder = new CategoryViewHolder();

			holder.icon = (ImageView) view
					.findViewById(R.id.cat_game_item_title_iv);
			holder.title = (TextView) view
					.findViewById(R.id.cat_game_item_title_tv);
			holder.tagLayout = (BaseFlowLayout) view
					.findViewById(R.id.cat_game_item_scatlayout);
			holder.titleLayout = (LinearLayout) view
					.findViewById(R.id.cat_game_item_title_layout);
			view.setTag(holder);
		} else {
			holder = (CategoryViewHolder) view.getTag();
		}

		// An exception while binding is printed, and the row is still returned in whatever state
		// it reached.
		try {
			final PositionData category = categories.get(position);
			Glide.with(context).load(category.getPosition_info().getIcon())
					.centerCrop()
					.transform(new CircleTransform(context))
					.placeholder(R.drawable.gray_bg).error(R.drawable.gray_bg)
					.into(holder.icon);
			holder.title.setText(categories.get(position).getPosition_info()
					.getTitle());
			// A recycled row still holds the tags of the category it showed before, so they are
			// cleared before this category's tags are added.
			holder.tagLayout.removeAllViews();
			for (int i = 0; i < categories.get(position).getPosition_data()
					.size(); i++)
			{

				TextView tv = (TextView) LayoutInflater.from(context).inflate(
						R.layout.cat_item_tv, holder.tagLayout, false);

				// Every position data entry must be an AppInfo3. Any other type throws, which the
				// catch below absorbs.
				tv.setText(categories.get(position).getPosition_data().get(i)
						.getTitle());

				final String title = categories.get(position)
						.getPosition_data().get(i).getTitle();
				// Final copies let the click listener capture the title and index. The tag at
				// index i is sent as position i + 1, so the third tag (i = 2) sends 3, leaving 0
				// for the title area.
				final int index = i;
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("title", title);
						bundle.putInt("position", index + 1);
						bundle.putSerializable("cat", category);
						AppNavigator.startActivityWithBundle(context,
								CategoryContentActivity.class, bundle);
					}
				});
				
				holder.tagLayout.addView(tv);
			}

			// The title area opens the same screen with the title 全部 and position 0, below the
			// 1-based positions the tags send.
			holder.titleLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("cat", category);
					bundle.putString("title", "全部");
					bundle.putInt("position", 0);
					AppNavigator.startActivityWithBundle(context,
							CategoryContentActivity.class, bundle);
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Holds the four child views found once per inflated row.
	 */
	class CategoryViewHolder {
		ImageView icon;
		TextView title;
		BaseFlowLayout tagLayout;
		LinearLayout titleLayout;
	}
}
