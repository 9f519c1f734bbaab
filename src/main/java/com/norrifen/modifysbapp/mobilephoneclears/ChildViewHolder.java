/*
 * Binds one CacheEntity into a child row of the cache list: icon, title, formatted size and a
 * checkbox image. Tapping the checkbox flips the entity's checked flag, swaps the image and moves
 * the activity's running total up or down by the entity's size, so the total always matches the
 * checked items.
 */
package com.norrifen.modifysbapp.mobilephoneclears;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.util.FileSizeUtils;

public class ChildViewHolder {
	private ImageView iconView;
	private TextView titleView;
	private TextView sizeView;//应用缓存数据大小
	private ImageView checkBox;
	private MobilePhoneCacheClearActivity activity;
	
	public ChildViewHolder(View view,MobilePhoneCacheClearActivity activity){
		iconView = (ImageView) view.findViewById(R.id.vqs_mobile_phone_clear_app_item_child_IconIv);
		titleView = (TextView) view.findViewById(R.id.vqs_mobile_phone_clear_item_child_title);
		sizeView = (TextView) view.findViewById(R.id.vqs_mobile_phone_clear_total_child_text);
		checkBox = (ImageView) view.findViewById(R.id.vqs_mobile_phone_clear_total_child_checkBox);
		this.activity = activity;
	}
	
	/**
	 * Each call installs a fresh click listener, replacing the one left by the entity a recycled
	 * row showed before, so a tap always acts on the entity currently bound.
	 */
	public void bind(final CacheEntity entity) {
		iconView.setImageDrawable(entity.getIcon());	
		if(entity.isChecked()){
			checkBox.setImageResource(R.drawable.phone_clear_item_select_icon_h);
		}else{
			checkBox.setImageResource(R.drawable.phone_clear_item_select_icon);
		}
		titleView.setText(entity.getTitle());
		sizeView.setText(FileSizeUtils.formatSize(entity.getSize()));
		checkBox.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(entity.isChecked()){
					entity.setChecked(false);
					checkBox.setImageResource(R.drawable.phone_clear_item_select_icon);
					// Unchecking subtracts the size: with a 12 MB total, unchecking a 5 MB item
					// shows 7 MB on the button. The group's selected flag is not touched here.
					activity.addTotalSize(-entity.getSize());
				}else{
					entity.setChecked(true);
					checkBox.setImageResource(R.drawable.phone_clear_item_select_icon_h);
					activity.addTotalSize(entity.getSize());
				}
			
			}
		});
	}
}
