/*
 * Lists searched AppInfo results on top of ItemListAdapter, binding rows through AppItemHolder2
 * and dropping null entries as they are reached.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.holder.AppItemHolder2;
import com.norrifen.modifysbapp.appuninstalls.ItemListAdapter;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.FileSizeUtils;

import java.util.List;

public class SearchAppAdapter extends ItemListAdapter<AppInfo> {
	private Context context;
	Activity activity;

	public SearchAppAdapter(Context context, List<AppInfo> list,Activity activity) {
		this.context = context;
		this.activity=activity;
		addItems(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppInfo data = items.get(position);
		// A null entry is removed from items and a row with a holder is still returned, since the
		// list needs a view; notifyDataSetChanged then redraws without that entry.
		if(data == null) {
			items.remove(position);
			if(convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.hot_search_list_app_item, null, false);
				convertView.setTag(new AppItemHolder2(context, convertView));
			}
			notifyDataSetChanged();
		} else {
			// Any exception while binding is printed and not rethrown, so the row is still
			// returned.
			try {
				AppItemHolder2 holder;
				if(convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.hot_search_list_app_item, null, false);
					holder = new AppItemHolder2(context, convertView);
					convertView.setTag(holder);
				}else {
					holder = FileSizeUtils.castTag(convertView.getTag());
				}
				// castTag can give null, in which case the row is returned without binding.
				if(holder != null)
					holder.bind(data,position,activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(convertView!=null){
			// The item is stored under a keyed tag next to the holder tag; it is null for a
			// removed entry.
			convertView.setTag(R.string.vqs_view_tag, data);
		}
		return convertView;
	}
	public void clearItems(){
		items.clear();
		notifyDataSetChanged(); 
	}

}
