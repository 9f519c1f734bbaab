/*
 * Grid adapter over AppInfo items that hands each cell to GridItemHolder, passing along the
 * activity and the pageFrom and pageTitle values from the five-argument constructor. With the
 * three-argument constructor both of those values stay null.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.holder.GridItemHolder;
import com.norrifen.modifysbapp.appuninstalls.ItemListAdapter;
import com.norrifen.modifysbapp.model.AppInfo;

import java.util.List;

public class DownloadGridAdapter extends ItemListAdapter<AppInfo> {

	private Context context;
    Activity activity;
	/**
	 * Hides the superclass field of the same name; getCount and getView read this list.
	 */
	private List<AppInfo> items;
	private String pageFrom;
	private String pageTitle;
	
	public DownloadGridAdapter(Context context, List<AppInfo> list,Activity activity) {
		this.context = context;
		this.items = list;
        this.activity = activity;
	}

	public DownloadGridAdapter(Context context, List<AppInfo> list,Activity activity,String pageFrom,String pageTitle) {
		this.context = context;
		this.items = list;
        this.activity = activity;
		this.pageFrom = pageFrom;
		this.pageTitle = pageTitle;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final AppInfo appInfo = items.get(position);
		GridItemHolder holder = null;
		View v = null;
		// A new cell gets a holder stored as its plain tag, while a recycled cell reuses that
		// holder, and bind refills it for the current position.
		if (view == null) {
			v = LayoutInflater.from(context).inflate(
					R.layout.down_gridview_item, null);
			holder = new GridItemHolder(context,v,activity,pageFrom,pageTitle);
			v.setTag(holder);
		}else {
            v = view;
			holder = (GridItemHolder) view.getTag();
		}
		
		if (holder != null) {
			holder.bind(appInfo, position);
		}
		if (v != null) {
			// The AppInfo is also stored under the vqs_view_tag key, apart from the holder tag, so
			// the item can be read from the view alone.
			v.setTag(R.string.vqs_view_tag, appInfo);
		}
		return v;
	}	
	
}
