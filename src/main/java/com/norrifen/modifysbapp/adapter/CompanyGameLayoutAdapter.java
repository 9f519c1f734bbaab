/*
 * Fills a CommentListLayout with one icon view per AppInfo in games, with no view recycling.
 * populateListView clears the layout, then calls createItemView for each index and adds the views
 * in list order at full width and wrapped height. Each icon loads through Glide with rounded
 * corners and opens the app through AppNavigator when tapped. setCommentListLayout must be called
 * before populateListView.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.view.CommentListLayout;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.List;

/**
 * 公司游戏图标列表
 */
public class CompanyGameLayoutAdapter {
	private Context context;
	private List<AppInfo> games;
	private CommentListLayout commentListLayout;
	private Activity activity;
	/**
	 * Every constructor sets context, which createItemView and the click handler
	 * use for inflating, loading and navigating.
	 */
	public CompanyGameLayoutAdapter(Context context){
		this.context = context;
	}
	public CompanyGameLayoutAdapter(Context context,List<AppInfo> games){
		this.context = context;
		setGames(games);
	}
	
	public CompanyGameLayoutAdapter(Activity activity){
		this.activity = activity;
		this.context = activity;
	}
	
	public void setCommentListLayout(CommentListLayout commentListLayout) {
		this.commentListLayout = commentListLayout;
	}
	
	public List<AppInfo> getGames() {
		return games;
	}
	public void setGames(List<AppInfo> games) {
		// A null list is replaced by an empty one, so getCount and populateListView then see zero
		// games.
		this.games = games == null ? new ArrayList<AppInfo>():games;
	}
	public int getCount() {
		return games == null ? 0:games.size();
	}

	/**
	 * Returns null while games is unset and throws for a position at or past the end; a negative
	 * position reaches List.get, which throws IndexOutOfBoundsException.
	 */
	public AppInfo getItem(int position) {
		if(games == null)
			return null;
		
		if(position < games.size())
			return games.get(position);
		throw new ArrayIndexOutOfBoundsException();
	}

	/**
	 * Inflates a new view on each call; position must index into games.
	 */
	public View createItemView(int position) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.company_item_games, null,false);

		ImageView iv = (ImageView) convertView.findViewById(R.id.company_game_iv);
		final AppInfo app = games.get(position);
		
		// A half-size thumbnail shows first, the default icon stands in while loading and on
		// failure, and dontAnimate skips the fade-in.
		Glide.with(context)
	    .load(app.getIcon())
	    .thumbnail( 0.5f )
	    .placeholder(R.drawable.def_app_item_icon)
	    .error(R.drawable.def_app_item_icon)
	    .transform(new  RoundedCornersTransformation(context))
	    .dontAnimate()
	    .into(iv);
		
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppNavigator.handleAppClick(app, context);
			}
		});
		return convertView;
	}

	public void populateListView() {
		if(commentListLayout == null){
			throw new NullPointerException("listview is null, please bindListView first...");
		}
		// Clearing first means a second call rebuilds the views instead of appending; with three
		// games, views land at indices 0, 1 and 2.
		commentListLayout.removeAllViews();
		
		if(games == null || games.size() == 0)
			return;
		
		LinearLayout.LayoutParams params = 
				new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		for(int idx = 0; idx < this.games.size(); idx ++){
			View view = this.createItemView(idx);
			if(view == null)
				throw new NullPointerException("view is null");
			commentListLayout.addView(view,idx,params);
		}
		
	}

}
