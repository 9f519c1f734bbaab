package com.norrifen.modifysbapp.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.ActivityPersonal;
import com.norrifen.modifysbapp.activity.MessageforMeActivity;
import com.norrifen.modifysbapp.activity.ZoneDetailActivity;
import com.norrifen.modifysbapp.adapter.AdapterViewHolder;
import com.norrifen.modifysbapp.adapter.BaseListAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.HubItem;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ReceiverUtils;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.view.BadgeView;
import com.norrifen.modifysbapp.view.CircleTransform;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.SubjectGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏专区
 */

public class GameZoneFragment extends Fragment implements View.OnClickListener, LoadDataErrorLayout.ReloadListener {

	private final String TAG="GameZoneFragment";
	private View rootView;
	private FrameLayout iconLayout;// 个人中心布局
	private FrameLayout msgLayout;
	private LoadDataErrorLayout errorLayout;
	private SubjectGridView gridView;
	private List<HubItem> zoneList;
	private BaseListAdapter<HubItem> adapter;

	private int page = 1;
	private boolean firstLoad = true;
	private String uid;
	private BadgeView badgeView;

	private int unreadCount;
	private ZoneReceiver receiver;

	private ImageView iconView,msgIcon;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is inflated once and kept for the life of the fragment, so a recreated view
		// keeps its grid, badge and avatar state.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.main_gamezonef_layout, container, false);
		}
		// A view can have only one parent, so the cached root is detached from its old container
		// before being returned; adding it while still attached would throw.
		ViewGroup viewGroup = (ViewGroup) rootView.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		getActivity().setTitle(0);
		// The receiver is registered here and unregistered only in onDestroy, so it outlives the
		// view and keeps updating the badge and avatar between view recreations.
		receiver=new ZoneReceiver();
		ReceiverUtils.registerActions(getActivity(), receiver, AppConstants.msgTag, AppConstants.userIconTag);
		super.onActivityCreated(savedInstanceState);
		initViews();
		// Loading and badge creation run once per fragment instance, even though this callback
		// runs again whenever the view is recreated.
		if (firstLoad) {
			firstLoad = false;
			loadData(uid, 1);
			updateBadge(unreadCount);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		ReceiverUtils.unregister(getActivity(), receiver);
		super.onDestroy();
	}

	private void initViews() {
		iconLayout = (FrameLayout) rootView.findViewById(R.id.gamezonef_icon_layout);
		msgLayout = (FrameLayout) rootView.findViewById(R.id.gamezonef_msg_layout);
		errorLayout = (LoadDataErrorLayout) rootView.findViewById(R.id.gamezonef_load_data_error);
		gridView = (SubjectGridView) rootView.findViewById(R.id.gamezonef_gridview);
		iconView= (ImageView) rootView.findViewById(R.id.gamezonef_icon_iv);
		msgIcon=(ImageView)rootView.findViewById(R.id.gamezonef_msg_iv);


		iconLayout.setOnClickListener(this);
		msgLayout.setOnClickListener(this);
		errorLayout.setReLoadBtnListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HubItem item = (HubItem) parent.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				bundle.putString("catid", item.getId());
				bundle.putString("name", item.getHub_name());
				AppNavigator.startActivityWithBundle(getActivity(), ZoneDetailActivity.class, bundle);
			}
		});

		// uid and unreadCount are only read here, so loadData and updateBadge must run after
		// initViews.
		uid = PrefsUtils.getString("uid");
		unreadCount = PrefsUtils.getInt("count");
		String ua = PrefsUtils.getString("ua");
		// The placeholder and error image are the same grey circle, so a missing or empty "ua"
		// still shows a round grey icon.
		Glide.with(getActivity()).load(ua).transform(new CircleTransform(getActivity())).placeholder(R.drawable.gray_circle).error(R.drawable.gray_circle).into(iconView);
	}

	@Override
	public void onReload() {
		loadData(uid, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.gamezonef_icon_layout:
				AppNavigator.startActivity(getActivity(), ActivityPersonal.class);
				break;
			case R.id.gamezonef_msg_layout:
				Bundle bundle = new Bundle();
				bundle.putString("uid", uid);
				AppNavigator.startActivityWithBundle(getActivity(), MessageforMeActivity.class, bundle);
				break;
		}
	}

	private void loadData(String uid, final int page) {
		Map<String, Object> params = new HashMap<>();
		params.put("userid", uid);
		params.put("crc", PrefsUtils.getString("crc"));
		params.put("page", String.valueOf(page));
		HttpUtil.request(AppConstants.gameZonePath, params, new LoadErrorCallback<String>(getActivity(), errorLayout) {
			@Override
			public void onSuccess(String data) {
				// error 0 replaces the whole list and adapter with this response; any other code
				// switches to error state 2 and leaves the old grid as it is.
				JSONObject jsonObject = JSON.parseObject(data);
				String dataArr = jsonObject.getString("data");
				int error = jsonObject.getInteger("error");
				if (error == 0) {
					errorLayout.showContent();
					zoneList = JSON.parseArray(dataArr, HubItem.class);
					adapter = new BaseListAdapter<HubItem>(getActivity(), zoneList, R.layout.gamezonef_grid_item) {

						@Override
						public void convert(AdapterViewHolder holder, HubItem item) {
							ImageView iconIv = (ImageView) holder.getView(R.id.game_zone_item_icon_iv);
							Glide.with(GameZoneFragment.this).load(item.getHub_img()).asBitmap().error(R.drawable.gray_bg).dontAnimate().into(iconIv);
							((TextView) holder.getView(R.id.game_zone_item_topic_name_tv)).setText(item.getHub_name());
							((TextView) holder.getView(R.id.game_zone_item_topic_tv)).setText("话题：" + item.getCard_num());
							((TextView) holder.getView(R.id.game_zone_item_today_topicnum_tv)).setText("今日：" + item.getToday_count());
						}
					};
					gridView.setAdapter(adapter);
				} else {
					errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
				}
			}
		});
	}

	/**
	 * The first call builds the badge on msgIcon; every call shows the given count, or hides the
	 * badge when it is 0.
	 */
	private void updateBadge(int count) {
		if (badgeView == null) {
			badgeView = new BadgeView(getActivity());
			badgeView.setTargetView(msgIcon);
			badgeView.setBackgroundResource(R.drawable.msg_point_bg);
			badgeView.setBadgeMargin(10, 5, 8, 10);
			badgeView.setBadgeGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		}
		badgeView.setBadgeCount(count);
	}

	/**
	 * Handles the two actions registered in onActivityCreated: a new unread count and a changed
	 * user avatar.
	 */
	private class ZoneReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(AppConstants.msgTag)){
				// A broadcast without "msg" counts as 0.
				int count=intent.getIntExtra("msg",0);
				updateBadge(count);
			} else if (intent.getAction().equals(AppConstants.userIconTag)) {
				String icon=intent.getStringExtra("icon");
				LogUtil.log("gamezone:",icon);
				Glide.with(getContext()).load(icon).transform(new CircleTransform(getContext())).placeholder(R.drawable.gray_bg).error(R.drawable.gray_bg).into(iconView);
			}
		}
	}

}
