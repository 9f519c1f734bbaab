/*
 * Renders the header row for one cache category and handles its select-all icon. bind switches on
 * the group's position value as a display phase: 0 scanning with a spinner, 1 results with the
 * toggle icon and totals, 2 clearing with a spinner, 3 done. A tap on the icon checks or unchecks
 * every item in the group, passes the net size change to the activity's total and refreshes the
 * adapter so child rows redraw with their new flags.
 */
package com.norrifen.modifysbapp.mobilephoneclears;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;

import java.util.List;

public class GroupViewHolder implements View.OnClickListener {

	/** 缓存清理页面 */
	private MobilePhoneCacheClearActivity activity;
	private CacheClearAdapter adapter;
	private CacheClearGroup group;
	/** 分类图标 */
	private ImageView iconView;
	/** 分类名称 */
	private TextView titleView;
	/** 缓存数据数量和大小或者状态 */
	private TextView totalView;
	/** 进度条 */
	private ProgressBar progressBar;
	/** 全选标示图标 */
	private ImageView selectIcon;
	public GroupViewHolder(MobilePhoneCacheClearActivity activity,
						   CacheClearAdapter adapter, View view) {
		this.activity = activity;
		this.adapter = adapter;
		iconView = (ImageView) view
				.findViewById(R.id.vqs_mobile_phone_clear_app_item_IconIv);
		titleView = (TextView) view
				.findViewById(R.id.vqs_mobile_phone_clear_item_title);
		totalView = (TextView) view
				.findViewById(R.id.vqs_mobile_phone_clear_total_text);
		progressBar = (ProgressBar) view
				.findViewById(R.id.moblie_phone_clear_item_scan_pro);
		selectIcon = (ImageView) view
				.findViewById(R.id.moblie_phone_clear_item_select_iv);
	}

	public void bind(CacheClearGroup group) {
		this.group = group;
		iconView.setImageResource(group.getChildTotal());
		ViewUtil.setTextIfChanged(titleView, group.getName());

		switch (group.getPosition()) {
		case 0:
			setStatus("正在扫描");
			ViewUtil.setVisibility(View.GONE, selectIcon);
			ViewUtil.setVisibility(View.VISIBLE, progressBar);
			break;
		case 1:
			if (group.isSelected()) {
				selectIcon.setImageResource(R.drawable.phone_clear_item_select_icon_h);
			} else {
				selectIcon.setImageResource(R.drawable.phone_clear_item_select_icon);
			}

			ViewUtil.setVisibility(View.VISIBLE, selectIcon);
			ViewUtil.setVisibility(View.GONE, progressBar);
			showTotal(group);
			// The listener is attached only in phase 1; phase 3 removes it so a finished group can
			// no longer be toggled.
			selectIcon.setOnClickListener(this);
			break;
		case 2:
			setStatus("正在清理");
			ViewUtil.setVisibility(View.GONE, selectIcon);
			ViewUtil.setVisibility(View.VISIBLE, progressBar);
			break;
		case 3:
			setStatus("清理完成");
			selectIcon.setImageResource(R.drawable.phone_clear_item_select_icon_h);
			selectIcon.setOnClickListener(null);
			ViewUtil.setVisibility(View.VISIBLE, selectIcon);
			ViewUtil.setVisibility(View.GONE, progressBar);
			break;
		default:
			break;
		}
	}

	public void showTotal(CacheClearGroup group) {
		// A null item list counts as zero items; the format string receives the item count and the
		// group's formatted cache size.
		int count = group.getItems() == null ? 0 : group.getItems().size();

		totalView.setText(totalView.getContext().getString(
				R.string.mobile_phone_clear_item_total_text, count,
				FileSizeUtils.formatSize(group.getCacheSize())));
	}

	public void setStatus(String status) {
		ViewUtil.setTextIfChanged(totalView, status);
	}

	/**
	 * isChecked is the state before the tap. Example: items of 2 MB (checked) and 3 MB
	 * (unchecked), group not selected: setAllChecked(false) checks the 3 MB item and returns +3
	 * MB, the total grows by 3 MB and the group becomes selected.
	 */
	public void onClick(View v) {
		boolean isChecked = group.isSelected();
		long size = setAllChecked(isChecked);
		group.setTimestamp(size);
		group.setSelected(!isChecked);
		activity.addTotalSize(size);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only entities whose flag actually changes add to the result, so an already checked item is
	 * never counted twice; null entries are skipped and a null or empty list returns 0. Unchecking
	 * gives a negative result, checking a positive one.
	 */
	public long setAllChecked(boolean old) {
		long res = 0;
		CacheEntity entity;
		List<CacheEntity> list = group.getItems();
		if (ValidationUtils.isNonEmptyList(list)) {
			for (int i = 0, size = list.size(); i < size; i++) {
				entity = list.get(i);
				if (entity != null) {
					if (old) {
						if (entity.isChecked()) {
							res -= entity.getSize();
							entity.setChecked(false);
						}
					} else {
						if (!entity.isChecked()) {
							res += entity.getSize();
							entity.setChecked(true);
						}
					}
				}
			}
		}
		return res;
	}
	
}
