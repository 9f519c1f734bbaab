/*
 * Backs a ListView of AppInfo rows for a ranking list, using the items list and change
 * notification of ItemListAdapter. The constructor fills items and, when given a ListView, routes
 * its row clicks to AppNavigator.handleAppClick. getView inflates or recycles a
 * vqs_rankf_list_item row, binds it through an AppItemHolder3 kept as the view tag, and also
 * stores the AppInfo under a keyed tag.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.holder.AppItemHolder3;
import com.norrifen.modifysbapp.appuninstalls.ItemListAdapter;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.FileSizeUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 排行榜 列表
 */
public class AppRankListAdapter extends ItemListAdapter<AppInfo> {
	private Context context;
	Activity activity;

	public AppRankListAdapter(Context context, List<AppInfo> data,
			ListView listView, Activity activity) {
		this.context = context;
		this.activity = activity;

		if (data != null) {
			this.setItems(data);
		} else
			new LinkedList<AppInfo>();

		if (listView != null) {
			// Registering here replaces any item click listener already on the ListView; the
			// tapped entry is read back through the ListView, not from items directly.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					AppInfo info = (AppInfo) parent.getItemAtPosition(position);
					AppNavigator.handleAppClick(info, context);
				}
			});
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppInfo info = items.get(position);
		// A null entry is dropped and a refresh is requested. The given convertView, or a new row
		// when there is none, is returned without binding.
		if (info == null) {
			items.remove(position);
			notifyDataSetChanged();
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.vqs_rankf_list_item, null, false);
				convertView.setTag(new AppItemHolder3(context, convertView));
			}
		} else {

			// Any exception from inflating or binding is printed and swallowed, so getView still
			// returns the row, possibly unbound.
			try {
				AppItemHolder3 holder;
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.vqs_rankf_list_item, null, false);
					holder = new AppItemHolder3(context,
							convertView);

					convertView.setTag(holder);
				} else {
					// A recycled row carries the holder made when it was first inflated; if the
					// tag yields null, the row is returned unbound.
					holder = FileSizeUtils.getTagValue(convertView
							.getTag());
				}

				if (holder != null)
					holder.bind(info, position, activity);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The keyed tag sits beside the holder tag; for a null entry it records null.
		if (convertView != null)
			convertView.setTag(R.string.vqs_view_tag, info);

		return convertView;
	}

	/**
	 * Empties items and refreshes, so the list shows no rows.
	 */
	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

}
