/*
 * Backs a ListView of companies held as AppInfo entries, on top of ItemListAdapter. Rows come from
 * vqs_rankf_company_list_item and are bound through a RankHolder stored as the view tag, with the
 * AppInfo kept under a keyed tag. A row tap opens CompanyContentPagerActivity for that entry's id.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.CompanyContentPagerActivity;
import com.norrifen.modifysbapp.adapter.holder.RankHolder;
import com.norrifen.modifysbapp.appuninstalls.ItemListAdapter;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.FileSizeUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * company 列表
 */
public class CompanyListAdapter extends ItemListAdapter<AppInfo> {
	private Context context;
	private Activity activity;
	public CompanyListAdapter(Context context,List<AppInfo> data,ListView listView,Activity activity){
		this.context = context;
		this.activity=activity;
		// With null data setItems is not called, so items keeps whatever ItemListAdapter started
		// with.
		if(data != null){
			this.setItems(data);
		}else
			new LinkedList<AppInfo>();
	
		if(listView != null){
			// Registered in the constructor, this replaces any click listener already on the
			// ListView.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					AppInfo info = (AppInfo)parent.getItemAtPosition(position);
					// The id is passed as a string extra, so an id of 42 becomes "42" under
					// companyId.
					Intent intent = new Intent(context, CompanyContentPagerActivity.class);
					intent.putExtra("companyId", ""+info.getId());
					context.startActivity(intent);
				}
			});
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppInfo info = items.get(position);
		// A null entry is removed from items and a refresh is requested. It is drawn as a row
		// without binding.
		if(info == null){
			items.remove(position);
			notifyDataSetChanged();
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.vqs_rankf_company_list_item, null,false);
				convertView.setTag(new RankHolder(context, convertView));
			}
		}else{
		
			// Exceptions from inflating or binding are printed and swallowed, so getView still
			// returns.
			try {
				RankHolder holder;
				if(convertView == null){
					convertView = LayoutInflater.from(context).inflate(R.layout.vqs_rankf_company_list_item, null,false);
					holder = new RankHolder(context, convertView);
					
					convertView.setTag(holder);
				}else{
					// Recycled rows hand back their holder; a null holder leaves the row unbound.
					holder = FileSizeUtils.getTagValue(convertView.getTag());
				}
				if(holder != null)
					holder.bind(info, position,activity);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Stored beside the holder tag under a resource-id key; for a null entry the stored value
		// is null.
		if(convertView != null)
			convertView.setTag(R.string.vqs_view_tag, info);
		
		return convertView;
	}

	/**
	 * Drops every item and refreshes, so the list shows empty.
	 */
	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

}
