/*
 * Shows welfare goods in a RecyclerView with picture, coin amount, name and an action button whose
 * text both shows and decides the item's state. An empty is_use means the goods are not owned and
 * shows 兑换 (exchange); "0" means owned and shows 使用 (use); "1" means in use and shows 已使用. A
 * button click calls requestUse, which posts the user id and goods id to goodsUsePath, adds use=1
 * for a use request, and updates the item and button from the reply. justUsed and lastUsedPosition
 * carry the just-used row into the full rebind that follows a use.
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
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.WelfareItem;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ShortcutImageUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelFareCommentAdapter extends RecyclerView.Adapter {
	private CommentActionListener listener;
	private Context context;
	private List<WelfareItem> items;
	/**
	 * Set by a successful use and cleared by the next button click; while it is set, bindHolder
	 * marks the row at lastUsedPosition as in use.
	 */
	private boolean justUsed = false;
	private int lastUsedPosition = -1;
	private RecyclerView recyclerView;
	public WelFareCommentAdapter(Context context, List<WelfareItem> items) {
		super();
		this.items = items;
		this.context = context;
	}

	/**
	 * Leaves items null, so setItems must be called before the list is shown, because getItemCount
	 * reads its size.
	 */
	public WelFareCommentAdapter(Context context) {
		this.context = context;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((CommentViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public List<WelfareItem> getItems() {
		return items;
	}

	/**
	 * Replaces the list without notifying; the caller has to call a notify method.
	 */
	public void setItems(List<WelfareItem> items) {
		this.items = items;
	}

	public CommentViewHolder createHolder(ViewGroup parent, int type) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.wel_fare_comment_item, parent,false);
		CommentViewHolder viewHolder = new CommentViewHolder(itemView);
		return viewHolder;
	}

	public void bindHolder(final CommentViewHolder holder, final int position) {
		final WelfareItem item = items.get(position);
		ShortcutImageUtils.bindImageWithOptions(holder.icon, item.getGoods_picture(),4);
		holder.coinView.setText(item.getAmount());
		holder.nameView.setText(item.getGoods_name());
		// A non-empty is_use means the goods are owned; both owned states use white text on a
		// filled background.
		if (ValidationUtils.isNotEmptyValue(item.getIs_use())) {
			holder.actionView.setTextColor(Color.WHITE);
			// Right after a successful use, the whole list is rebound. In that pass the row at
			// lastUsedPosition becomes "已使用", and every other row follows its item data, which
			// requestUse has set back to "0" for the skin in use before.
			if (justUsed) {
				// The row at lastUsedPosition is restyled only if its text is not already 已使用, so
				// a row that requestUse has just set keeps its look.
				final String getText = holder.actionView.getText().toString();
				if (lastUsedPosition != position) {
					if (!"1".equals(item.getIs_use())) {
						holder.actionView.setText("使用");
						ListViewUtil.setBackgroundRes(context, (View) holder.actionView,R.drawable.welfare_round_half_blue_bg);
					} else {
						holder.actionView.setText("已使用");
						ListViewUtil.setBackgroundRes(context, (View) holder.actionView,R.drawable.welfare_round_blue_bg);
					}
				} else {
					if (!"已使用".equals(getText)) {
						holder.actionView.setText("已使用");
						ListViewUtil.setBackgroundRes(context, (View) holder.actionView,R.drawable.welfare_round_blue_bg);
					}
				}
			}else{
				// Normal binding follows item data: "1" is in use, and any other non-empty value
				// can be used.
				if ("1".equals(item.getIs_use())) {
					holder.actionView.setText("已使用");
					ListViewUtil.setBackgroundRes(context, (View) holder.actionView, R.drawable.welfare_round_blue_bg);
				} else {
					holder.actionView.setText("使用");
					ListViewUtil.setBackgroundRes(context, (View) holder.actionView, R.drawable.welfare_round_half_blue_bg);
				}
			}
		} else {
			// Not owned: an outlined button with blue text.
			ListViewUtil.setBackgroundRes(context, (View) holder.actionView, R.drawable.welfare_round_stroke_blue_bg);
			holder.actionView.setText("兑换");
			holder.actionView.setTextColor(Color.parseColor("#53a8fe"));
		}
		holder.actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click ends the just-used pass before anything else, so later binds follow item
				// data alone. The button text chooses the action: 已使用 does nothing, 使用 sends a use
				// request and 兑换 sends an exchange request.
				justUsed = false;
				lastUsedPosition = -1;
				final String actionStr = holder.actionView.getText().toString();
				if ("已使用".equals(actionStr)) {
					return;
				} else if ("使用".equals(actionStr)) {
					requestUse(true, item, holder, position);
				} else if ("兑换".equals(actionStr)) {
					requestUse(false, item, holder, position);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	class CommentViewHolder extends RecyclerView.ViewHolder {
		TextView coinView;
		TextView nameView;
		TextView actionView;
		ImageView icon;

		public CommentViewHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.welfare_comment_icon_iv);
			coinView = (TextView) itemView.findViewById(R.id.welfare_comment_coin_tv);
			nameView = (TextView) itemView.findViewById(R.id.wel_fare_comment_name_tv);
			actionView = (TextView) itemView.findViewById(R.id.wel_fare_comment_get_tv);
		}
	}

	public void setListener(CommentActionListener listener) {
		this.listener = listener;
	}

	public interface CommentActionListener {
		void onAction(WelfareItem item);
	}
	
	/**
	 * Sends the uid stored in preferences with the goods id. When error is 0, data 1 is a
	 * completed exchange and data 2 a completed use, and any other data value changes nothing. A
	 * non-zero error shows a failure toast for the requested action, and onError does nothing.
	 */
	private void requestUse(final boolean isUse, final WelfareItem item, final CommentViewHolder holder,final int position) {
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
				if (jsonObject.getIntValue("error") == 0) {
					int data = jsonObject.getIntValue("data");
					if (1 == data) {
						ToastUtils.showToast(context, "兑换成功");
						// Broadcasts action coin with the goods amount as coinnum. Only this row
						// changes, so its views are set directly without a notify call.
						Intent intent = new Intent("coin");
						intent.putExtra("coinnum", item.getAmount());
						context.sendBroadcast(intent);

						item.setIs_use("0");
						holder.actionView.setText("使用");
						holder.actionView.setTextColor(Color.WHITE);
						ListViewUtil.setBackgroundRes(context, (View) holder.actionView, R.drawable.welfare_round_half_blue_bg);
					} else if (2 == data) {
						lastUsedPosition = position;
						justUsed = true;
						// Only one skin is in use at a time: the server puts the one used before back
						// to "0", so the list does the same.
						for (WelfareItem other : items) {
							if ("1".equals(other.getIs_use())) {
								other.setIs_use("0");
							}
						}
						item.setIs_use("1");
						holder.actionView.setText("已使用");
						ListViewUtil.setBackgroundRes(context, (View) holder.actionView, R.drawable.welfare_round_blue_bg);
						// Rebinds every row so the row used before loses its 已使用 state; bindHolder
						// reads justUsed and lastUsedPosition during that pass.
						WelFareCommentAdapter.this.notifyDataSetChanged();
					}
				} else {
					if (isUse) {
						ToastUtils.showToast(context, "使用失败");
					} else {
						ToastUtils.showToast(context, "兑换失败");
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				
			}
		});
	}
}
