/*
 * Lists AppInfo rows with the position_top_layout layout and binds each one through
 * HorizontalAppHolder with the host activity. The constructor appends the given apps to the
 * inherited list. When a ListView is given, tapping a row opens AppContentPagerActivity and passes
 * the row's app id as "appId". getView drops null entries as it meets them and tags each row with
 * its AppInfo under the vqs_view_tag key.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.AppContentPagerActivity;
import com.norrifen.modifysbapp.adapter.holder.HorizontalAppHolder;
import com.norrifen.modifysbapp.appuninstalls.ItemListAdapter;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.FileSizeUtils;

import java.util.List;

public class TopAppListAdapter extends ItemListAdapter<AppInfo> {

	private Context context;

	Activity activity;
	public TopAppListAdapter(Context context, List<AppInfo> appList, ListView listView, final Activity activity) {
		this.context = context;
		this.activity = activity;
		appendItems(appList);
		if (listView != null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// getItemAtPosition resolves the tapped position through the ListView's own
					// adapter.
					AppInfo info = (AppInfo) parent.getItemAtPosition(position);
					Intent intent = new Intent(activity,AppContentPagerActivity.class);
					Bundle bun = new Bundle();
					bun.putString("appId", info.getAppID());
					intent.putExtras(bun);
					activity.startActivity(intent);
				}
			});
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HorizontalAppHolder holder = null;
		AppInfo app = items.get(position);
		// A null entry is dropped and a refresh requested. An empty view is returned in its place.
		if (app == null) {
			items.remove(position);
			notifyDataSetChanged();
			convertView = new View(context);
		} else {
			// The instanceof check also rejects the tagless empty View made for a null entry, so a
			// fresh row is inflated when that view comes back for reuse.
			if (convertView == null || !(convertView.getTag() instanceof HorizontalAppHolder)) {
				convertView = LayoutInflater.from(context).inflate(R.layout.position_top_layout, null, false);
				holder = new HorizontalAppHolder(context, convertView);
				convertView.setTag(holder);

			} else {
				holder = FileSizeUtils.cast(convertView.getTag());
			}
			
			if (holder != null)
				holder.bind(app, activity);
		}
		
		if (convertView != null) {
			// This is a keyed tag, so the holder in the plain tag stays in place; for a dropped
			// null entry it stores null.
			convertView.setTag(R.string.vqs_view_tag, app);
		}
		return convertView;
	}

	/**
	 * Empties the inherited list and refreshes the view.
	 */
	public void clear(){
		items.clear();
		notifyDataSetChanged();
	}

}
