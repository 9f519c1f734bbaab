/*
 * Lists ActivityItem entries in rows inflated from hotactivity_item and bound by
 * HotActivityHolder. Tapping a row opens SysActivityActivity with the item's id under
 * "activityId". The tap listener is attached only when a ListView is passed in, and clear empties
 * the item list and refreshes.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.SysActivityActivity;
import com.norrifen.modifysbapp.adapter.holder.HotActivityHolder;
import com.norrifen.modifysbapp.appuninstalls.ItemListAdapter;
import com.norrifen.modifysbapp.model.ActivityItem;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.FileSizeUtils;

import java.util.List;

public class HotActivityAdapter extends ItemListAdapter<ActivityItem> {
	private Context context;

	public HotActivityAdapter(final Context context, List<ActivityItem> data,
			ListView listView) {
		this.context = context;
		setItems(data);
		// With a null ListView the adapter still draws its rows, but nothing here handles taps on
		// them.
		if (listView != null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ActivityItem item = (ActivityItem) parent
							.getItemAtPosition(position);
					Bundle bundle = new Bundle();
					bundle.putString("activityId", item.getId());
					AppNavigator.startActivityWithBundle(context, SysActivityActivity.class, bundle);
				}
			});
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActivityItem item = items.get(position);
		// Recycled views are never reused; a new row is always inflated.
		View view = convertView;
		if (convertView != null) {
			view = null;
		}

		HotActivityHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.hotactivity_item,
					null);
			holder = new HotActivityHolder(view, context);
			view.setTag(holder);
		} else {
			holder = (HotActivityHolder) FileSizeUtils.unwrapTag(view.getTag());
		}
		if (holder != null) {
			// Binds the entry, the context and the row position to the new row's holder.
			holder.bind(item, context, position);
		}
		return view;
	}
	public void clear(){
		// Empties the current item list in place, then refreshes so the ListView shows no rows.
		items.clear();
		notifyDataSetChanged();
	}
}
