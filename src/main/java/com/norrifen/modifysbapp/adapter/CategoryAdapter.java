/*
 * Turns a list of categories into list rows, each showing a category icon, its name and a flow of
 * tag labels. getView reuses rows through a holder kept in the view's tag and rebuilds the tag
 * labels on every bind. A tap on a tag or on the title row opens TencentContentCatActivity with
 * the whole category, a title and a position: the title row sends "全部" with position 0, and tag i
 * sends its own name with position i + 1.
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
import com.norrifen.modifysbapp.activity.TencentContentCatActivity;
import com.norrifen.modifysbapp.model.CategoryItem;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.view.BaseFlowLayout;

import java.util.List;

public class CategoryAdapter extends BaseAdapter{
	
	private Context context ;
	private List<CategoryItem> categories ;
	private LayoutInflater inflater ;


    public CategoryAdapter(Context context, List<CategoryItem> categories) {
        this.context = context;
        this.categories = categories;
        this.inflater = LayoutInflater.from(context) ;
    }

	@Override
	public int getCount() {
		return categories.size() ;
	}

	@Override
	public Object getItem(int idx) {
		return categories.get(idx) ;
	}

	@Override
	public long getItemId(int idx) {
		// The row index doubles as the id, so ids follow positions rather than items.
		return idx ;
	}
	
	class CategoryHolder {
		ImageView icon ;
		TextView title ;
		BaseFlowLayout tagLayout ;
		LinearLayout titleLayout ;
	}

	@Override
	public View getView(int idx, View view, ViewGroup group) {
		CategoryHolder holder = null ;
		
		if (view == null) {
			// The row is inflated without a parent, and the holder caches its four child views so
			// that a recycled row skips findViewById.
			view = inflater.inflate(R.layout.homef_cat_game_item, null, false) ;
			holder = new CategoryHolder() ;
			holder.icon = (ImageView) view.findViewById(R.id.cat_game_item_title_iv) ;
			holder.title = (TextView) view.findViewById(R.id.cat_game_item_title_tv) ;
			holder.tagLayout = (BaseFlowLayout) view.findViewById(R.id.cat_game_item_scatlayout) ;
            holder.titleLayout = (LinearLayout) view.findViewById(R.id.cat_game_item_title_layout);
			view.setTag(holder) ;
		} else {
			holder = (CategoryHolder) view.getTag() ;
		}
		
		final CategoryItem category = categories.get(idx) ;
		
		// The icon is looked up from the category name rather than read from the item.
		holder.icon.setImageResource(ListViewUtil.getCategoryIcon(category.getCategoryName()));
		holder.title.setText(categories.get(idx).getCategoryName()) ;
		
		// 初始化子类
		holder.tagLayout.removeAllViews();
		// A recycled row still holds the previous category's labels, so the layout is cleared and
		// then gets one label per tag of this category.
		for (int i=0; i<categories.get(idx).getTagList().size(); i++) {
			final int tagPosition = i ;
			// The label is inflated against tagLayout with attachToRoot false so it gets the flow
			// layout's params, and it is added explicitly further down.
			TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.cat_item_tv, holder.tagLayout, false) ;

            tv.setText(categories.get(idx).getTagList().get(i).getName());
			
			final String title = categories.get(idx).getTagList().get(i).getName() ;
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Bundle bundle = new Bundle() ;
					bundle.putString("title", title) ;
					// Tags are numbered from 1 because the title row uses 0 for the whole
					// category, e.g. the third tag (i = 2) sends 3.
					bundle.putInt("position", tagPosition + 1) ;
					bundle.putSerializable("cat", category) ;
					
					AppNavigator.startActivityWithBundle(context, TencentContentCatActivity.class, bundle) ;
				}
			});
			
			holder.tagLayout.addView(tv) ;
		}
        holder.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("cat", category);
                bundle.putString("title", "全部");
                bundle.putInt("position", 0);
                AppNavigator.startActivityWithBundle(context, TencentContentCatActivity.class, bundle);
            }
        });
		
		return view ;
	}

}
