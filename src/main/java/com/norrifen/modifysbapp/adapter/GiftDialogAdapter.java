/*
 * Builds one row view per gift into a CommentListLayout and handles claiming a gift over HTTP. A
 * caller supplies gifts through a constructor or setGifts, attaches the layout with
 * setCommentListLayout, then calls refresh, which clears the layout and inflates a fresh row for
 * each gift through getView. Each row shows the remaining share as a progress bar and a
 * two-decimal percentage. Its claim button posts through exchangeGift, and on success the row's
 * text and button are updated in place. When the server reports too few coins, a dialog built from
 * the pre-inflated no-gold view is shown, and this object, as that view's click listener, closes
 * it or opens TaskDownActivity.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.TaskDownActivity;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.GiftInfo;
import com.norrifen.modifysbapp.util.DeviceUtils;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.CommentListLayout;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xutils.common.Callback;

/**
 * 
 *	自定义Adapter
 *
 */
public class GiftDialogAdapter implements View.OnClickListener {

	private Context context;
	/**
	 * Null only when built with the context-only constructor and setGifts has not been called yet;
	 * setGifts turns a null list into an empty one.
	 */
	private List<GiftInfo> gifts;
	private CommentListLayout commentListLayout;
	private GiftItemListener giftItemListener;
	private String gameId;//游戏ID
	/**
	 * Inflated once by each of the two wider constructors and reused by every no-gold dialog; the
	 * context-only constructor leaves it null.
	 */
	private  View noGoldView;//金币不足弹出框
	private Dialog noGoldDialog;
	/**
	 * True until the first no-gold reply creates noGoldDialog; after that the same dialog is shown
	 * again instead of being built anew.
	 */
	private boolean firstShow = true;

	private ImageView closeIcon;
	private TextView earnMoneyText;

	/**
	 * Leaves gifts, gameId and the no-gold views unset, so gifts must be supplied through setGifts
	 * before refresh or getView.
	 */
	public GiftDialogAdapter(Context context) {
		this.context = context;
	}

	public GiftDialogAdapter(Context context,String gameId) {
		this.context = context;
		this.gameId = gameId;


		noGoldView = (View) ViewUtil.inflateLayout(context,R.layout.gamegift_nogold_dialog);
		closeIcon = (ImageView) ViewUtil.findChildView(noGoldView,R.id.dialog_no_glod_close_iv);
		earnMoneyText = (TextView) ViewUtil.findChildView(noGoldView,R.id.dialog_no_glod_earn_money_tv);

		// Both clicks are handled by this adapter's onClick, which switches on the view id.
		closeIcon.setOnClickListener(this);
		earnMoneyText.setOnClickListener(this);

	}


	public GiftDialogAdapter(Context context, List<GiftInfo> gifts,String gameId) {
		this.context = context;
		this.gameId = gameId;
		setGifts(gifts);


		noGoldView = (View) ViewUtil.inflateLayout(context,R.layout.gamegift_nogold_dialog);
		closeIcon = (ImageView) ViewUtil.findChildView(noGoldView,R.id.dialog_no_glod_close_iv);
		earnMoneyText = (TextView) ViewUtil.findChildView(noGoldView,R.id.dialog_no_glod_earn_money_tv);

		closeIcon.setOnClickListener(this);
		earnMoneyText.setOnClickListener(this);

	}

	public void setGiftItemListener(GiftItemListener giftItemListener) {
		this.giftItemListener = giftItemListener;
	}

	public List<GiftInfo> getGifts() {
		return gifts;
	}

	/**
	 * use setGifts before refresh()
	 * @param gifts
	 */
	public void setGifts(List<GiftInfo> gifts) {
		// Keeps the caller's list itself rather than a copy, so later changes to it show after the
		// next refresh.
		this.gifts = gifts == null ? new ArrayList<GiftInfo>() : gifts;
	}

	public void setCommentListLayout(CommentListLayout commentListLayout) {
		// Null is rejected here so that refresh can rely on the layout once it has been set.
		if(commentListLayout == null) {
			throw new IllegalArgumentException();
		}
		this.commentListLayout = commentListLayout;
	}

	public int getCount() {
		return gifts == null ? 0 : gifts.size();
	}

	/**
	 * Returns null when no list is set; a position at or past the end throws
	 * ArrayIndexOutOfBoundsException, while a negative one reaches List.get.
	 */
	public GiftInfo getGift(int position) {
		if(gifts == null) {
			return null;
		} else if(position >= gifts.size()) {
			throw new ArrayIndexOutOfBoundsException();
		}
		return gifts.get(position);
	}

	/**
	 * Builds the item view of the gift at the given position.
	 * @param position
	 * @return
	 */
	public View getView(final int position){
		// A new view is inflated on every call with no reuse, so each refresh rebuilds every row
		// from scratch.
		View currentView = LayoutInflater.from(context).inflate(R.layout.content_detail_gift_layout,null,false);
		final TextView nameTv = (TextView) currentView.findViewById(R.id.detail_gift_item_name_tv);
		ProgressBar progressbar = (ProgressBar) currentView.findViewById(R.id.detail_gift_item_progress);
		final TextView surplusTv = (TextView) currentView.findViewById(R.id.detail_gift_item_surplus_tv);
		final TextView getGiftTv = (TextView) currentView.findViewById(R.id.detail_gift_item_getgift);
		TextView contentTv = (TextView) currentView.findViewById(R.id.detail_gift_item_content_tv);
		LinearLayout itemLayout = (LinearLayout) currentView.findViewById(R.id.detail_gift_item_layout);

		final GiftInfo gift = gifts.get(position);
		nameTv.setText(gift.getHaoname());

		final String total = gift.getTotal();//总数
		final String remain = gift.getRemain();//剩余

		// Example: total "200" and remain "50" give 50/200*100 = 25.0, so the bar is set to 25.
		// Both strings must parse as integers, or a NumberFormatException leaves getView.
		float percent =  computeProgress(total, remain);
		progressbar.setProgress((int) percent);
		double totalNum = Double.valueOf(total);
		double remainNum = Double.valueOf(remain);
		double number = remainNum/totalNum;
		number *=100 ;

		double doubleValueDecimal = 0;

		try {
			// For the same 50/200 case, 0.25 times 100 is 25.0, which rounds to 25.00 and is shown
			// as 25.0 because the double drops trailing zeros.
			BigDecimal decimalValue = new BigDecimal(String.valueOf(number));
			doubleValueDecimal = decimalValue.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			LogUtil.log("sssss", "" +doubleValueDecimal);
			surplusTv.setText("剩余：" +doubleValueDecimal +"%");//这里保留两位小数
		} catch (Exception e) {
			e.printStackTrace();
		}
		contentTv.setText(gift.getGift());
		// A get value of "0" marks a gift already taken, so the button is greyed and disabled; any
		// other value leaves it enabled.
		if("0".equals(gift.getGet())) {//已经领取过
			getGiftTv.setText("已领取");
			ListViewUtil.setBackground(context,getGiftTv, R.drawable.content_detail_getgift_bg_gray);
			getGiftTv.setEnabled(false);
		}else{
			getGiftTv.setText("领取");
			ListViewUtil.setBackground(context,getGiftTv,R.drawable.content_detail_getgift_bg);
			getGiftTv.setEnabled(true);
		}


		//gift表示游戏中的对象(List<GiftInfo gifts)
		getGiftTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only a get value of "1" with a remain above zero sends a claim. The remain
				// passed on is the one read when the row was built, and parse errors are caught
				// and printed.
				try {
					//1表示可以领取，且剩余数量大于0
					if("1".equals(gift.getGet()) && Integer.valueOf(gift.getRemain()) > 0){
						LogUtil.log("getGiftTv",""+gift.getGet());
						exchangeGift(gift.getHaoid(),surplusTv,getGiftTv,remain,gift.getTotal());//领取礼包
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Item clicks go to the layout's own item listener with this row's position, and
				// do nothing while no layout is attached.
				if(commentListLayout != null) {
					commentListLayout.getItemClickListener().onItemClick(position);
				}
			}
		});
		return currentView;
	}

	/**
	 * must be called when data set changed.
	 */
	public void refresh() {
		// The existing children are removed first so that calling refresh again does not duplicate
		// rows.
		if(commentListLayout == null) {
			throw new NullPointerException("listview is null");
		}
		commentListLayout.removeAllViews();
		if(gifts != null && gifts.size() != 0) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			View view;
			for(int i=0; i<gifts.size(); i++) {
				view = getView(i);
				if(view == null) {
					throw new NullPointerException("view is null");
				}
				// Each row is added at index i with full width and wrapped height, which keeps the
				// layout order equal to the list order.
				commentListLayout.addView(view, i, params);
			}
		}
	}

	/**
	 * 获取剩余百分比
	 * @param total
	 * @param remain
	 * @return
	 */
	private float computeProgress(String total,String remain){
		// Example: total "3" and remain "1" give 33.333332, which is formatted with at most five
		// fraction digits as "33.33333" and parsed back. The int cast in getView then sets the bar
		// to 33.
		int totalNum = Integer.valueOf(total);
		int remainNum = Integer.valueOf(remain);

		// Locale.US keeps the decimal separator a dot, which Float.valueOf needs in order to parse
		// the formatted text back.
		NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);

		numberFormat.setMaximumFractionDigits(5);

		float result = (float)remainNum / (float)totalNum * 100;

		return Float.valueOf(numberFormat.format(result));
	}



	/**
	 * Gift item click callback.
	 */
	public interface GiftItemListener {
		void onItemClick(int position);
	}


	//领取礼包
	private void exchangeGift(final  String haoId, final TextView surplusTv, final  TextView getGiftTv,final String surplusNum,final  String totalNum){


		// The request carries the stored user id and crc, the gift id, this adapter's gameId and
		// an encoded device id.
		Map<String,String> map = new HashMap<>();
		map.put("userid", PrefsUtils.getString("uid"));
		map.put("haoid",haoId);
		map.put("gameid",gameId);
		map.put("crc",PrefsUtils.getString("crc"));

		String uuid = DeviceUtils.getUuid(context);
		String sn = DeviceUtils.getSerial(context);
		// The device id is the UUID followed by the serial, encoded by PackageUtil and then sent
		// as imie.
		String deviceid = uuid + sn;
		String imie = PackageUtil.encode(deviceid);
		map.put("imie",imie);
		HttpUtil.post(AppConstants.giftGetPath, map, new Callback.CommonCallback<String>() {


			@Override
			public void onSuccess(String result) {

				JSONObject json = JSONObject.parseObject(result);
				String error = json.getString("error");
				String msg = json.getString("msg");

				// An error of "0" means success. The msg text is checked only when error is not
				// "0", and any other reply leaves the row unchanged.
				if("0".equals(error)){
					json.getJSONObject("data");
					ToastUtils.showToastCentered(context,"领取成功,请在个人中心-我的礼包中查看");

					try {
						double total = Double.valueOf(totalNum);

						double surplus = Double.valueOf(surplusNum);
						// One claim takes one from the remain captured when the row was built, and
						// a result of zero or below shows 0%. Example: remain "51" and total "200"
						// give 50/200 = 0.25, which is moved to 25, rounded to 25.00 and shown as
						// 25.0%.
						double remainAfterClaim = surplus - 1.0;
						if(remainAfterClaim <= 0){
							surplusTv.setText("0%");
						}else{
							double number = remainAfterClaim/total;

							double doubleValueDecimal =0;

							BigDecimal decimalValue = new BigDecimal(number);
							// The fraction is moved to a percentage first, then rounded to two
							// decimals. For example, 0.123 shows as 12.3%.
							BigDecimal scaledResult = decimalValue.movePointRight(2).setScale(2, BigDecimal.ROUND_HALF_UP);
							doubleValueDecimal = scaledResult.doubleValue();
							surplusTv.setText("剩余："+doubleValueDecimal+"%");//这里保留两位小数
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// The button is greyed and disabled in place without touching the gift object,
					// so a later refresh draws it again from the gift's own get value.
					getGiftTv.setText("已领取");
					getGiftTv.setBackground(ContextCompat.getDrawable(context, R.drawable.content_detail_getgift_bg_gray));
					getGiftTv.setEnabled(false);

				}else if("金币不足".equals(msg)){
					// The dialog is created on the first no-gold reply and shown again on later
					// ones.
					if(firstShow){
						noGoldDialog = DialogUtils.showDialog(context, noGoldView, 85, Gravity.CENTER, false);
						firstShow =false;
					}else{
						// A dialog that is still up is dismissed before show is called again.
						if(noGoldDialog.isShowing())
							noGoldDialog.dismiss();
						noGoldDialog.show();
					}
				}

			}

			// Network errors, cancellation and finish are ignored, so a failed request changes
			// nothing on screen.
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	@Override
	public void onClick(View v) {

		// Both ids belong to the no-gold view; noGoldDialog is assigned when the first no-gold
		// reply arrives.
		switch (v.getId()){
			case R.id.dialog_no_glod_close_iv://关闭
				if(noGoldDialog.isShowing()){
					noGoldDialog.dismiss();
				}
				break;
			case R.id.dialog_no_glod_earn_money_tv://我要赚钱
				try {
					// Opens TaskDownActivity and then dismisses the dialog. A failure is caught
					// and printed, which also skips the dismiss.
					Intent intent = new Intent(context, TaskDownActivity.class);
					context.startActivity(intent);
					noGoldDialog.dismiss();
				} catch (Exception  e) {
					e.printStackTrace();
				}
				break;
		}
	}
}
