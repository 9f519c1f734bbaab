/*
 * Shows honor goods in a RecyclerView with picture, amount and an action button. An empty is_use
 * shows an exchange button; "0" marks owned goods, shown as 已拥有, and clicks on them do nothing.
 * Any other click calls requestExchange, which posts the user id and goods id to goodsUsePath.
 * When the reply has error 0 and data 1, it marks the item owned, rebinds its row and opens a
 * dialog with the goods picture and name.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.WelfareItem;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelFareHonorAdapter extends RecyclerView.Adapter {
	private HonorActionListener listener;
	private Context context;
	private List<WelfareItem> items;
	public WelFareHonorAdapter(Context context, List<WelfareItem> items) {
		super();
		this.items = items;
		this.context = context;
	}

	/**
	 * Leaves items null, so setItems must be called before the list is shown, because getItemCount
	 * reads its size.
	 */
	public WelFareHonorAdapter(Context context) {
		this.context = context;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((HonorViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public List<WelfareItem> getItems() {
		return items;
	}

	public void setItems(List<WelfareItem> items) {
		this.items = items;
	}

	public HonorViewHolder createHolder(ViewGroup parent, int type) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.welfare_head_honor_item, parent,false);
		HonorViewHolder viewHolder = new HonorViewHolder(itemView);
		return viewHolder;
	}

	public void bindHolder(final HonorViewHolder holder, final int position) {
		final WelfareItem item = items.get(position);
		// Glide loads the picture as a still bitmap; the name view shows the amount field.
		Glide.with(context).load(item.getGoods_picture()).asBitmap().into(holder.icon);
		holder.nameView.setText(item.getAmount());
		if (ValidationUtils.isNotEmptyValue(item.getIs_use())) {
			// Only "0" sets the button; any other non-empty value leaves its text and background
			// unchanged.
			if ("0".equals(item.getIs_use())) {
				holder.actionView.setText("已拥有");
				holder.actionView.setTextColor(Color.WHITE);
				ListViewUtil.setBackgroundRes(context, (View) holder.actionView, R.drawable.welfare_round_half_blue_bg);
			}
		} else {
			holder.actionView.setText("兑换");
			holder.actionView.setTextColor(Color.parseColor("#53a8fe"));
			ListViewUtil.setBackgroundRes(context, (View) holder.actionView, R.drawable.welfare_round_stroke_blue_bg);
		}
		holder.actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both calls pass false, so use=1 is never added and each request is an exchange.
				if (ValidationUtils.isNotEmptyValue(item.getIs_use())) {
					if ("0".equals(item.getIs_use())) {
						return;
					}else{
						requestExchange(false,item, holder, position);
					}
				} else {
					requestExchange(false,item, holder, position);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	class HonorViewHolder extends RecyclerView.ViewHolder {
		TextView nameView;
		TextView actionView;
		ImageView icon;

		public HonorViewHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.wel_fare_honor_iv);
			nameView = (TextView) itemView.findViewById(R.id.wel_fare_honor_name_tv);
			actionView = (TextView) itemView.findViewById(R.id.wel_fare_honor_get_tv);
		}
	}

	public void setListener(HonorActionListener listener) {
		this.listener = listener;
	}

	public interface HonorActionListener {
		void onAction(WelfareItem item);
	}
	
	private void requestExchange(final boolean isUse, final WelfareItem item,final HonorViewHolder holder, final int position) {
		// userid goods_id, use选填
		Map<String, Object> map = new HashMap<>();
		map.put("userid", PrefsUtils.getString("uid"));
		map.put("goods_id", item.getGoods_id());
		if (isUse) {
			map.put("use", 1);
		}
		HttpUtil.request(AppConstants.goodsUsePath, map, new BaseCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.log("exchage---->", result);
				JSONObject jsonObject = JSON.parseObject(result);
				// Only error 0 with data 1 has an effect; other replies and onError give no
				// feedback.
				if (jsonObject.getIntValue("error") == 0) {
					int data = jsonObject.getIntValue("data");
					if (1 == data) {
						Intent intent = new Intent("coin");
						intent.putExtra("coinnum", item.getAmount());
						context.sendBroadcast(intent);

						// The item and button are updated together, and notifyItemChanged rebinds
						// the row from the updated item, which then takes the "0" branch in
						// bindHolder.
						item.setIs_use("0");
						holder.actionView.setText("已拥有");
						holder.actionView.setTextColor(Color.WHITE);
						ListViewUtil.setBackgroundRes(context, (View) holder.actionView, R.drawable.welfare_round_half_blue_bg);
						notifyItemChanged(position);
						// The dialog shows the goods picture and a congratulation text with the
						// goods name.
						DialogUtils.createHonorDialog(context,item.getGoods_picture(),"恭喜你获得"+item.getGoods_name());
					}
				} 
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				
			}
		});
	}
}
