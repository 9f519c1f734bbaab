/*
 * Binds a list of AppInfo items to list rows through PrizeHolder, which does the per-row binding
 * and gets the Activity passed in. Each row keeps its holder in the default view tag and the bound
 * AppInfo under a keyed tag.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.holder.PrizeHolder;
import com.norrifen.modifysbapp.appuninstalls.ItemListAdapter;
import com.norrifen.modifysbapp.model.AppInfo;

import java.util.List;

/**
 * 奖励应用ListView适配器
 */
public class PrizeAppAdapter extends ItemListAdapter<AppInfo> {

	private Context context;
	private List<AppInfo> items;
	Activity activity;

	public PrizeAppAdapter(Context context, List<AppInfo> list, Activity activity) {
		this.context = context;
		this.items = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		PrizeHolder prizeHolder;

		AppInfo appInfo = items.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.prize_app_item, null);
			prizeHolder = new PrizeHolder(context, convertView, activity);
			convertView.setTag(prizeHolder);
		} else {
			prizeHolder = (PrizeHolder) convertView.getTag();
		}
		if (prizeHolder != null) {
			// Binding happens on every call, for new and recycled rows alike.
			prizeHolder.bind(appInfo, position);
		}

		if (convertView != null) {
			// Refreshed on each bind, so code that reads this keyed tag gets the AppInfo currently
			// shown, not the one the view was first inflated for.
			convertView.setTag(R.string.vqs_view_tag, appInfo);
		}

		return convertView;
	}
}
