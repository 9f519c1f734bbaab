/*
 * Supplies rows for a ranking list head from a list of AppInfo. getItemViewType decides which
 * layout and holder a row gets; getView inflates that layout on first use, keeps the holder as the
 * view tag, and binds on every call. Every position reports TYPE_HEAD_ONE, so each row uses
 * rank_head_one_item and RankingTopHolder, bound with the row's own AppInfo and extra.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.holder.RankingHeadHolder2;
import com.norrifen.modifysbapp.adapter.holder.RankingTopHolder;
import com.norrifen.modifysbapp.model.AppInfo;

import java.util.List;

/**
 * 排行榜
 *
 */
public class RankHeadAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Type ids must stay within 0 to getViewTypeCount() - 1, which is 0 to 2 here.
	 */
	private final int TYPE_HEAD_TWO = 0;//RankingHeadHolder2
	private final int TYPE_HEAD_ONE = 1;//RankingTopHolder
	private final int TYPE_HEAD_THREE = 2;//RankingHeadHolder2
	private List<AppInfo> items;
	Activity activity;
	private String title;
	/**
	 * Passed to RankingTopHolder on creation and on each bind; it stays null when the
	 * three-argument constructor is used.
	 */
	private String extra;
	
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public RankHeadAdapter(Context context,List<AppInfo> data,Activity activity,String extra){
		this.context = context;
		this.items = data;
		this.activity=activity;
		this.extra = extra;
	}
	public RankHeadAdapter(Context context,List<AppInfo> data,Activity activity){
		this.context = context;
		this.items = data;
		this.activity=activity;
		
	}
	@Override
	public int getCount() {
		// items must be non-null; getCount and getView read it directly.
		return  this.items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public AppInfo getItemAt(int position){
		return this.items.get(position);
	}
	/**
	 * Returns TYPE_HEAD_ONE for every position, so the ListView keeps all rows in one recycle
	 * pool.
	 */
	@Override
	public int getItemViewType(int position) {
		return TYPE_HEAD_ONE;
	}
	
	@Override
	public int getViewTypeCount() {
		// Declares three types, so the ListView keeps a separate recycle pool for each type id.
		return 3;
	}
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		RankingTopHolder holder = null;
		RankingHeadHolder2 secondHolder = null;
		RankingHeadHolder2 thirdHolder = null;
		
		final int type = getItemViewType(position);
		if(convertView == null){
			switch (type) {
			case TYPE_HEAD_ONE:{
				convertView =  LayoutInflater.from(context).inflate(R.layout.rank_head_one_item, null);
				holder = new RankingTopHolder(context, convertView,activity,extra);
				convertView.setTag(holder);
				break;
			}
			case TYPE_HEAD_TWO:{
				convertView = LayoutInflater.from(context).inflate(R.layout.rank_head_two_item, null);
				secondHolder = new RankingHeadHolder2(context, convertView,activity);
				convertView.setTag(secondHolder);
				break;
			}
			case TYPE_HEAD_THREE:{
				convertView = LayoutInflater.from(context).inflate(R.layout.rank_head_three_item, null);
				thirdHolder = new RankingHeadHolder2(context, convertView,activity);
				convertView.setTag(thirdHolder);
				break;
			}
			}
		}else{
			// A recycled view comes only from the same type's pool, so its tag holds the matching
			// holder class.
			switch (type) {
			case TYPE_HEAD_ONE:{
				holder = (RankingTopHolder)convertView.getTag();
				break;
			}
			case TYPE_HEAD_TWO:{
				secondHolder = (RankingHeadHolder2)convertView.getTag();
				break;
			}
			case TYPE_HEAD_THREE:{
				thirdHolder = (RankingHeadHolder2)convertView.getTag();
				break;
			}
			}
		}
		
		// position must be below items.size(), since List.get throws otherwise.
		AppInfo info = items.get(position);
		switch (type) {
		case TYPE_HEAD_ONE:{
			if(holder != null)
				holder.bind(info, position,extra);
			break;
		}
		case TYPE_HEAD_TWO:{
			if(secondHolder != null)
				secondHolder.bind(items.get(1), position);
			break;
		}
		case TYPE_HEAD_THREE:{
			if(thirdHolder != null)
				thirdHolder.bind(items.get(2), position);
			break;
		}
		}
		
        return convertView;
	}

}
