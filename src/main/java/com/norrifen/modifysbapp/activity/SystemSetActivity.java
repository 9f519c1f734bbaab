/*
 * Shows the settings screen as a list of SystemSetAdapter rows with pull-to-load and
 * pull-to-refresh off. A broadcast receiver for three update actions is registered in onCreate and
 * unregistered in onDestroy; its onReceive does nothing.
 */
package com.norrifen.modifysbapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.SystemSetAdapter;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.ReceiverUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

/**
 * 系统设置
 */
public class SystemSetActivity extends BannerBaseActivity {

	private UpdateReceiver updateReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentLayout(R.layout.listview_data_layout);
		setTitleText(getResources().getString(R.string.setting));
		resetHead();
		initListView();
		
		// 更新广播消息注册
		updateReceiver = new UpdateReceiver();
		// Registered here and removed in onDestroy, so it listens only while the screen exists.
		ReceiverUtils.registerActions(this, updateReceiver, "down_vqs_update_system", "down_vqs_update_new",
				"down_vqs_update_error");
	}

	private void initListView() {

		RefreshListview listView = ViewUtil.findActivityView(this, R.id.listview);
		SystemSetAdapter systemSetAdapter = new SystemSetAdapter(this);
        listView.setAdapter(systemSetAdapter);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setDividerHeight(1);
        // Adds a spacer of 100 through ListViewUtil so the list can scroll past its last row.
        ListViewUtil.addSpacer(this, listView,100);
	}
	
	@Override
	protected void onDestroy() {
		// 取消广播接收
		ReceiverUtils.unregister(this, updateReceiver);
		super.onDestroy();
	}
	
	class UpdateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
		}
		
	}
	
}
