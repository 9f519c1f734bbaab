/*
 * Header of the cache-clearing screen, inflated from its own layout into this RelativeLayout. The
 * activity feeds it the found size in megabytes, a state text, the path being scanned and a
 * background alpha as progress. showComplete swaps in the finished layout and stretches the header
 * to fill its parent. Tapping the top bar finishes the activity given through setActivity; before
 * that call the tap does nothing.
 */
package com.norrifen.modifysbapp.mobilephoneclears;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.util.ViewUtil;

public class MobileClearHeadView extends RelativeLayout {

	private TextView sizeText;
	private TextView stateText;
	private TextView filePathText;
	private View backgroundLayout;
	private View topLayout;
	private TextView titleText;
	private Activity activity;

	public MobileClearHeadView(Context context) {
		super(context);
		initViews();
	}

	public MobileClearHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		
		// Inflating with this as root attaches the layout's children directly to this view, which
		// is what the findViewById calls below rely on.
		this.inflate(getContext(), R.layout.mobile_clear_head_view, this);
		sizeText = (TextView) this.findViewById(R.id.mobile_phone_find_clear_find_size_tv);
		stateText = (TextView) this.findViewById(R.id.mobile_phone_clear_state_tv);
		filePathText = (TextView) this.findViewById(R.id.mobile_phone_clear_file_path_tv);
		backgroundLayout = this.findViewById(R.id.moble_phone_clear_background_layout);
		titleText = (TextView) this.findViewById(R.id.moblie_phone_clear_title_tv);
		//设置顶部点击事件
		topLayout = this.findViewById(R.id.mobile_phone_clear_top_layout);
		topLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(activity!=null){
					activity.finish();
				}
			}
		});
	}
	
	public void setActivity(Activity activity){
		
		this.activity = activity;
		
	}

	public void setTitleName(String title) {
		ViewUtil.setTextIfChanged(titleText, title);
	}
	
	public void setTitleName(int id){
		ViewUtil.setTextResource(titleText, id);
	}

	public void setFilePath(Object failPath) {
		ViewUtil.setTextIfChanged(filePathText, failPath);
	}

	public void setStateText(String text) {
		ViewUtil.setTextIfChanged(stateText, text);
	}

	public void setFoundSize(long size) {
		// Negative sizes, such as a total pushed below zero, are shown as 0.
		if (size < 0) {
			size = 0;
		}
		// 保留1位小数
		double fileSize = Math.round((size / 1024.0 / 1024.0) * 10.0) / 10.0;
		ViewUtil.setTextIfChanged(sizeText, String.valueOf(fileSize));
	}

	/**
	 * The activity passes values from 0 to 1 here: scanning raises it in 0.01 steps, clearing
	 * lowers it toward 0 as bytes are deleted.
	 */
	public void setProgress(float progress) {
		ViewUtil.setViewAlpha(backgroundLayout, progress);
	}
	
	public void showComplete(long size) {
		// Unlike setFoundSize, the size here is not clamped at zero.
		findViewById(R.id.mobile_phone_clear_head_relative).setVisibility(View.GONE);
		getLayoutParams().height = LayoutParams.MATCH_PARENT;
		// Setting the height field alone does not relayout the view; passing the params back
		// through setLayoutParams applies the new height.
		setLayoutParams(getLayoutParams());
		View viewLinear = findViewById(R.id.mobile_phone_clear_head_linear);
		TextView tv = (TextView) viewLinear.findViewById(R.id.mobile_phone_clear_complete_tv);
		double fileSize = Math.round((size / 1024.0 / 1024.0) * 10.0) / 10.0;
		ViewUtil.setFormattedText(tv, R.string.moblie_phone_clear_complete_info,String.valueOf(fileSize));
		
		viewLinear.setVisibility(View.VISIBLE);
		setProgress(0);
		setTitleName("清理完成");
	}
}
