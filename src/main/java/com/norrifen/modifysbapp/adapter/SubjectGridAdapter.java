/*
 * Grid adapter that shows subject apps through GridAppHolder. It inflates subject_gridview_item
 * for new cells and rebinds recycled ones with the item and the activity.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.holder.GridAppHolder;
import com.norrifen.modifysbapp.appuninstalls.ItemListAdapter;
import com.norrifen.modifysbapp.model.AppInfo;

import java.util.List;

public class SubjectGridAdapter extends ItemListAdapter<AppInfo> {

	private Context context;
	/**
	 * Hides the superclass field of the same name; getCount and getView read this field, and the
	 * constructor also passes the same list to addItems.
	 */
	private List<AppInfo> items;
	Activity activity;

	public SubjectGridAdapter(Context context, List<AppInfo> list,Activity activity) {
		this.context = context;
		this.items = list;
		this.activity = activity;
		addItems(list);
	}


	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		// Cell ids are the positions themselves.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		AppInfo appInfo = items.get(position);

		GridAppHolder holder = null;

		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.subject_gridview_item, null);
			holder = new GridAppHolder(context, view,activity);
			view.setTag(holder);
		} else {
			// A recycled cell carries its holder as its plain tag.
			holder = (GridAppHolder) view.getTag();
		}

		if (null != holder) {
			holder.bind(appInfo,activity);
		}
		return view;
	}

}
