/*
 * Binds one group row of a list: the group's name and description go into two text views, and the
 * group's apps fill a grid through a SubjectGridAdapter. Tapping a grid cell opens
 * AppContentPagerActivity with that app's ID. Tapping the view-all text opens GameCrackActivity
 * through AppNavigator with the group's name and type. The constructor only looks up child views,
 * and each bind replaces both click listeners.
 */
package com.norrifen.modifysbapp.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.AppContentPagerActivity;
import com.norrifen.modifysbapp.activity.GameCrackActivity;
import com.norrifen.modifysbapp.adapter.PojieListAdapter;
import com.norrifen.modifysbapp.adapter.SubjectGridAdapter;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.ViewUtil;

import java.util.List;

public class AppGroupHolder {
	private Context context;
	private TextView descView;
	private TextView viewAllView;
	private TextView titleView;
	private View container;
	private GridView gridView;
	Activity activity;

	SubjectGridAdapter adapter;

	public AppGroupHolder(View view, Context context, PojieListAdapter pojieListAdapter, Activity activity) {
		this.context = context;
		this.activity = activity;
		this.container = (View) ViewUtil.findChildView(view, R.id.bottom);
		this.gridView = (GridView) ViewUtil.findChildView(view, R.id.pojie_gridview);
		this.titleView = (TextView) ViewUtil.findChildView(view, R.id.title);
		this.descView = (TextView) ViewUtil.findChildView(view, R.id.cont);
		this.viewAllView = (TextView) ViewUtil.findChildView(view, R.id.getall_tv);
	}

	/**
	 * Title and description come from groups at index positon, so positon must be a valid index
	 * into groups; gridlist supplies only the cells.
	 */
	public void bind(final int positon, List<AppInfo> gridlist, final List<AppInfo> groups) {
		titleView.setText(groups.get(positon).getName());
		descView.setText(groups.get(positon).getDessciption());

		// A null gridlist leaves the grid with whatever adapter an earlier bind set.
		if (gridlist != null) {
			adapter = new SubjectGridAdapter(context, gridlist, activity);
			gridView.setAdapter(adapter);
		}

		gridView.setOnItemClickListener(new ItemClickListener());

		// The listener reads groups at click time, not at bind time, so it sees the list as it is
		// when the text is tapped.
		viewAllView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("name", groups.get(positon).getName());
				// The type is turned into a string by concatenation, so a type of 3 arrives as
				// "3".
				bundle.putString("type", "" + groups.get(positon).getType());
				bundle.putString("other", "2");

				AppNavigator.startActivityWithBundle(context, GameCrackActivity.class, bundle);
			}
		});
	}

	/**
	 * 子项点击事件，打开应用详情
	 */
	private class ItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Relies on the grid's adapter returning AppInfo items; any other item type makes this
			// cast throw ClassCastException.
			AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
			Intent intent = new Intent(context, AppContentPagerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("appId", appInfo.getAppID());
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}
}
