/*
 * Shows the user's prize list page by page and lets them submit a phone number and QQ number to
 * claim a prize. onCreate sets up the views and requests page 1; scrolling to the bottom requests
 * the next page through the list listener, and each page is parsed and either builds the adapter
 * or is appended to it. Tapping a prize whose phone or QQ flag is "0" opens a bottom dialog built
 * from the single inflated form view and records that prize's ID. A successful submission closes
 * the dialog and reloads from page 1, so the statuses are redrawn.
 */
package com.norrifen.modifysbapp.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.BaseListAdapter;
import com.norrifen.modifysbapp.adapter.AdapterViewHolder;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.PrizeItem;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.DeviceUtils;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

/**
 * 我的奖品Activity
 */
public class PrizeListActivity extends BaseActivity implements OnClickListener {
	
	private RelativeLayout backLayout;
	private TextView backTitle;
	private LoadDataErrorLayout loadErrorLayout;
	private RefreshListview prizeListView;
	private BaseListAdapter<PrizeItem> adapter;
	/**
	 * Replaced by each successful response, so it holds only the latest page, not everything the
	 * list shows.
	 */
	private List<PrizeItem> prizeList;
	
	/**
	 * Number of the last page requested: incremented by load-more and reset to 1 by reload and
	 * after a successful submit.
	 */
	private int page = 1;
	
	// 填写信息视图
	private View writeInfoView;
	// 填写信息弹窗
	private Dialog writeInfoDialog;
	private EditText phoneEdit, qqEdit; // 手机号码，QQ号码
	private TextView submitButton; // 提交按钮
	/**
	 * Set when a status label is tapped and sent as the "a" parameter in submitClaimInfo.
	 */
	private String prizeId; // 当前填写领奖信息的prize的ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prize_list);
		
		initViews();
		loadPrizes(1);
	}

	@Override
	public void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.title_layout_back);
		backTitle = (TextView) findViewById(R.id.title_layout_backtv);
		loadErrorLayout = (LoadDataErrorLayout) findViewById(R.id.load_data_error_layout);
		prizeListView = (RefreshListview) findViewById(R.id.prize_list_listview);
		
		// Pull-down refresh is off and load-more is on, so the list grows only through onLoadMore
		// below.
		prizeListView.setPullRefreshEnable(false);
		prizeListView.setPullLoadEnable(true);
		prizeListView.setAutoLoadEnable(true);
		
		backLayout.setOnClickListener(this);
		
		// 填写领奖信息视图
		writeInfoView = LayoutInflater.from(this).inflate(R.layout.prize_wirte_info, null);
		phoneEdit = (EditText) writeInfoView.findViewById(R.id.prize_write_phone_et);
		qqEdit = (EditText) writeInfoView.findViewById(R.id.prize_write_qq_et);
		submitButton = (TextView) writeInfoView.findViewById(R.id.prize_write_sure_tv);
		submitButton.setOnClickListener(this);
		
		loadErrorLayout.setReLoadBtnListener(new LoadDataErrorLayout.ReloadListener() {
			@Override
			public void onReload() {
				// Resetting the field keeps a later load-more going on from page 2, not from the
				// old page number.
				page = 1;
				loadPrizes(1);
			}
		});
		
		prizeListView.setListViewListener(new RefreshListview.RefreshListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// The field is raised before the request, so the first load-more after the initial
				// load asks for page 2.
				page ++;
				loadPrizes(page);
			}
		});
	}

	@Override
	public void loadData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout_back:
			finish();
			break;
		case R.id.prize_write_sure_tv:    // 填写领奖信息
			// Submits only when both trimmed fields are non-empty; otherwise the tap does nothing.
			if (ValidationUtils.isEmptyValue(phoneEdit.getText().toString().trim()) || 
					ValidationUtils.isEmptyValue(qqEdit.getText().toString().trim())) {
				
			} else {
				submitClaimInfo();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取我的奖品信息
	 */
	private void loadPrizes(final int page) {
		// The same identity parameters (userid, imie, crc) are built again in submitClaimInfo.
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userid", com.norrifen.modifysbapp.util.PrefsUtils.getString("uid"));
		paramsMap.put("imie", PackageUtil.encode(DeviceUtils.getImei(this)+DeviceUtils.getAndroidId(this)));
		paramsMap.put("crc", PrefsUtils.getString("crc"));
		paramsMap.put("page", page);

		HttpUtils.request(AppConstants.myPrizePath, paramsMap, new LoadErrorCallback<String>(this, loadErrorLayout) {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// An "error" of 0 means success, and "data" then holds the JSON array parsed
					// into PrizeItem objects.
					if (jsonObject.getInt("error") == 0) {
						loadErrorLayout.dismiss();
						String response = jsonObject.getString("data");
						prizeList = JSON.parseArray(response, PrizeItem.class);
						
						// Uses the page parameter, not the field: page 1 builds a new adapter that
						// replaces the list contents, and later pages are appended.
						if (page == 1) {
							adapter = new BaseListAdapter<PrizeItem>(PrizeListActivity.this, prizeList, R.layout.prize_list_item) {
								
								@Override
								public void convert(AdapterViewHolder holder, final PrizeItem item) {
									holder.setImageUrl(R.id.przie_list_item_iv, item.getPrize_icon());
									holder.setText2(R.id.prize_list_item_name_tv, item.getPrize_name());
									holder.setText2(R.id.prize_list_item_time_tv, "领取时间："+ListViewUtil.formatTime(item.getCreate_time()));
									
									// Either flag being "0" means claim info is still missing.
									// Otherwise "处理中" is shown only when handle is "0" and both
									// flags are "1". For example, phone "1", QQ "1", handle "0"
									// gives 处理中, while handle "1" gives 已处理.
									if ("0".equals(item.getPhone()) || "0".equals(item.getQq())) {
										holder.setText2(R.id.prize_list_item_status_tv, "领取");
										holder.setText2(R.id.prize_list_item_des_tv, PrizeListActivity.this.getResources().getString(R.string.write_info_notice));
									} else {
										if ("0".equals(item.getHandle()) && "1".equals(item.getPhone()) && "1".equals(item.getQq())) {
											holder.setText2(R.id.prize_list_item_status_tv, "处理中");
										} else {
											holder.setText2(R.id.prize_list_item_status_tv, "已处理");
										}
									}

									// Checks the same condition, so tapping the label of a
									// processing or processed item opens nothing. The prize ID is
									// taken from getA when the dialog opens.
									holder.setOnClickListener2(R.id.prize_list_item_status_tv, new OnClickListener() {
										@Override
										public void onClick(View v) {
											// 手机号和QQ号码中只要有一个为0，就显示填写领奖信息的对话框
											if ("0".equals(item.getPhone()) || "0".equals(item.getQq())) {
												writeInfoDialog = DialogUtils.showDialog(PrizeListActivity.this, writeInfoView, 0, Gravity.BOTTOM, false);
												prizeId = item.getA();
											}
										}
									});
								} 
							};
							
							prizeListView.setAdapter(adapter);
						} else {
							adapter.appendItems(prizeList);
						}
						
						// Counts only the items of this page, so the footer shows "no more" once
						// a page returns fewer than 10 items.
						if (prizeList.size() < 10) {
							prizeListView.getFrooterLayout().showNoMore(); 
						} else {
							prizeListView.getFrooterLayout().showNormal();
						}
						
					} else {
						// For a non-zero error, the footer switches to "no more" only when an
						// earlier list exists, and then the empty-state layout is shown.
						if (ValidationUtils.isNonEmptyList(prizeList)) {
							prizeListView.getFrooterLayout().showNoMore(); 
						}
						loadErrorLayout.showError(LoadDataErrorLayout.TYPE_EMPTY);
					}
					
				} catch (JSONException e) {
					// A malformed response is only logged, and the list and footer stay as they
					// were.
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Sends the typed phone and QQ with the selected prizeId, using the same identity parameters
	 * as loadPrizes.
	 */
	private void submitClaimInfo() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userid", com.norrifen.modifysbapp.util.PrefsUtils.getString("uid"));
		paramsMap.put("imie", PackageUtil.encode(DeviceUtils.getImei(this)+DeviceUtils.getAndroidId(this)));
		paramsMap.put("crc", PrefsUtils.getString("crc"));
		paramsMap.put("phone", phoneEdit.getText().toString().trim());
		paramsMap.put("qq", qqEdit.getText().toString().trim());
		paramsMap.put("a", prizeId);
		
		HttpUtils.request(AppConstants.prizeUserMsgPath, paramsMap, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
				
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// The dialog stays open on a network error, so the user can tap submit again with
				// the same input.
				ToastUtils.showToast(PrizeListActivity.this, "信息提交失败，请稍后再试");
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("error") == 0) {
						ToastUtils.showToast(PrizeListActivity.this, "信息提交成功");
						// writeInfoDialog is set before any submission can happen, because the
						// submit button lives in the dialog view that only opens through a status
						// tap.
						writeInfoDialog.dismiss();
						// Reloading from page 1 rebuilds the adapter, so the claimed item shows
						// its new status.
						page = 1;
						loadPrizes(1);
					} else {
						ToastUtils.showToast(PrizeListActivity.this, "信息提交失败，请稍后再试");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}

}
