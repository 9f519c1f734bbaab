/*
 * Backs the home list with AppInfo entries shown as three kinds of row. A null entry becomes a
 * blank view. Position 0, and any entry whose isTop value is empty, uses the app-row layout bound
 * by AppItemHolder. All other entries use the banner layout bound by HomeBannerHolder.
 * getItemViewType applies the same tests as getView, so ListView hands back only a recycled view
 * of the matching kind; the two must be changed together. Taps on any row go through the ListView
 * listener set in the constructor to AppNavigator.handleAppClick.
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
import com.norrifen.modifysbapp.adapter.holder.AppItemHolder;
import com.norrifen.modifysbapp.adapter.holder.HomeBannerHolder;
import com.norrifen.modifysbapp.appuninstalls.ItemListAdapter;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter extends ItemListAdapter<AppInfo> {
	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_BANNER = 1;
	private static final int TYPE_EMPTY = 2;
	private Context context;
	/**
	 * Running number for banner entries that have no title; nothing here resets it, not even
	 * replaceData, so numbering carries on from the last value.
	 */
	private int counter = 0;
	Activity activity;

	public HomeListAdapter(final Context context, ListView listView,
			Activity activity) {
		this.context = context;
		this.activity = activity;
		setItems(new ArrayList<AppInfo>());
		// The listener is set on the ListView, not on each row; the entry is read back from the
		// AdapterView at the tapped position.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AppInfo item = (AppInfo) parent.getItemAtPosition(position);
				AppNavigator.handleAppClick(item, context);
			}
		});
	}

	public void replaceData(List<AppInfo> data) {
		setItems(data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppInfo item = items.get(position);
		// A null entry is shown as an empty row.
		if (item == null) { 
			// The blank row is a bare View, created only when nothing is offered for recycling.
			if (convertView == null) {
				convertView = new View(context);
			}
		} else if (position == 0 || ValidationUtils.isEmptyValue(item.getIsTop())) { 
			AppItemHolder holder;
           // Any exception while inflating or binding is printed and swallowed, so the row is
           // returned, possibly unbound, instead of stopping the list.
           try {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.vqs_home_item, null, false);
					holder = new AppItemHolder(context, convertView, false);
					convertView.setTag(holder);
				} else {
					holder = (AppItemHolder) FileSizeUtils.unwrapTag(convertView.getTag());
				} 
			if (holder != null) { 
				holder.bind(item, position, activity);
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {  
		 try {
				HomeBannerHolder holder; 
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.item_home_ietm2, null, false);
					holder = new HomeBannerHolder(context, convertView);
					// The banner holder is stored under a keyed tag, unlike the app row, which
					// keeps its holder in the plain tag.
					convertView.setTag(R.string.vqs_view_tag_2, holder);

				} else {
					holder = (HomeBannerHolder) FileSizeUtils.unwrapTag(convertView
							.getTag(R.string.vqs_view_tag_2));
				}
				if (holder != null) {
					// Items without a title get a running number instead.
					if (ValidationUtils.isEmptyValue(item
							.getApp_main_item_title())) {
						// For example, the first untitled banner bound gets the title "1". Because
						// the number is written into the item, binding the same item again does
						// not advance the counter.
						counter++;
						item.setApp_main_item_title(counter + "");
					}
					holder.bind(item);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if (convertView != null) {
			// Every returned row also carries its entry under this keyed tag, including blank
			// rows, where the entry is null.
			convertView.setTag(R.string.vqs_view_tag, item);
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		if (items.get(position) == null) {
			return TYPE_EMPTY;
		} else if (position == 0
				|| ValidationUtils.isEmptyValue(items.get(position).getIsTop())) {
			return TYPE_NORMAL;
		} else {
			return TYPE_BANNER;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Covers all type values, 0, 1 and 2.
		return 3;
	}
}
