/*
 * Lists AppInfo rows with the box_gameapp_item layout and binds each one through BoxAppHolder with
 * the host activity. The four-argument constructor hands the given items to the inherited
 * appendItems. When a ListView is given, it also routes row taps to AppNavigator.handleAppClick
 * with the tapped item and the activity. getView drops null entries as it meets them. Each
 * returned row carries its AppInfo under the vqs_view_tag key, separate from the holder in the
 * plain tag.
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
import com.norrifen.modifysbapp.adapter.holder.BoxAppHolder;
import com.norrifen.modifysbapp.appuninstalls.ItemListAdapter;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.FileSizeUtils;

import java.util.LinkedList;
import java.util.List;

public class GameAppListAdapter2 extends ItemListAdapter<AppInfo> {

	private Context context;

	Activity activity;

	/**
	 * With this constructor the activity stays null and no tap handler is registered.
	 */
	public GameAppListAdapter2(Context context) {
		this.context = context;
	}

	public GameAppListAdapter2(Context context, List<AppInfo> items, ListView listView, final Activity activity) {
		this.context = context;
		this.activity = activity;

		// An exception from appendItems is printed, and construction continues with the ListView
		// setup.
		try {
			if (items != null)
				appendItems(items);
			else
				items = new LinkedList<>();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (listView != null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					AppNavigator.handleAppClick((AppInfo) parent.getItemAtPosition(position), activity);
				}
			});
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BoxAppHolder holder = null;
		AppInfo app = items.get(position);
		// A null entry is dropped and a refresh requested. This call then returns the recycled
		// view, or a newly inflated row if there was none.
		if (app == null) {
			items.remove(position);
			notifyDataSetChanged();
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.box_gameapp_item, null, false);
				convertView.setTag(new BoxAppHolder(context, convertView));
			}
		} else {
			try {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.box_gameapp_item, null, false);
					holder = new BoxAppHolder(context, convertView);
					convertView.setTag(holder);

				} else {
					holder = FileSizeUtils.cast(convertView.getTag());
				}
				if (holder != null)
					holder.bind(app, activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (convertView != null) {
			// This is a keyed tag, so it does not replace the holder stored in the plain tag; for
			// a dropped null entry it stores null.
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
