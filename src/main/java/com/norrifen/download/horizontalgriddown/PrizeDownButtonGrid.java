/*
 * Grid download button for the prize list with the same state labels and click routing as the
 * horizontal grid button, but a new download always goes to startDownload after the network and
 * storage checks, with no remote URL lookup. Binding the click handler also posts the package name
 * with user and device identifiers to a logging endpoint, and only logs the reply.
 */
package com.norrifen.download.horizontalgriddown;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadService;
import com.norrifen.download.DownloadStatus;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.PrizeAppAdapter;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.mobilephoneclears.MobilePhoneCacheClearActivity;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.DeviceUtils;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.DownloadReportUtils;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.NetworkUtil;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.StorageUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class PrizeDownButtonGrid extends RelativeLayout implements
		PrizeDownButton {

	private TextView buttonText;
	private Context context;
	/**
	 * Gets onCancelled2/onFinished2 after a retry or cancel; until setHolder is called it stays
	 * null and those calls are skipped.
	 */
	private PrizeDownHolder holder;
	PrizeAppAdapter item;

	public PrizeDownButtonGrid(Context context) {
		super(context);
		initView(context);
	}

	public PrizeDownButtonGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PrizeDownButtonGrid(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	@SuppressLint("NewApi")
	public PrizeDownButtonGrid(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}

	/**
	 * Inflate view.
	 * 
	 * @param context
	 */
	public void initView(Context context) {
		this.context = context;
		// Uses its own layout but the same label id as the horizontal grid button, and every
		// constructor runs this before any state update.
		inflate(context, R.layout.download_prizedown_layout, this);
		buttonText = (TextView) ViewUtil.findChildView(this,
				R.id.down_buttonh_tv);
	}

	/** 下载按钮holder */
	public void setHolder(PrizeDownHolder holder) {
		this.holder = holder;
	}

	@Override
	public void setUpdateState(int state) {
		// Labels match the other grid button; statuses without a case leave the text unchanged.
		DownloadStatus downloadStatus = DownloadStatus.valueOf(state);
		switch (downloadStatus) {
		case INIT:
			buttonText.setText(getResources().getString(
					R.string.vqs_download_down));
			break;
		case WAITING:
			buttonText.setText(getResources().getString(
					R.string.vqs_download_down_wait));
			break;
		case STARTED:
			buttonText.setText(getResources().getString(
					R.string.vqs_download_loading));
			break;
		case STOPPED:
			buttonText.setText(getResources().getString(
					R.string.vqs_download_stop));
			break;
		case FINISHED:
			buttonText.setText(getResources().getString(
					R.string.vqs_download_install));
			break;
		case INSTALLED:
			buttonText.setText(getResources().getString(
					R.string.vqs_download_open));
			break;
		case ERROR:
			buttonText.setText(getResources().getString(
					R.string.vqs_download_retry));
			break;
		case UPDATA:
			buttonText.setText(getResources().getString(
					R.string.vqs_download_updata));
			break;
		default:
			break;
		}
	}

	/** 提示继续下载或马上清理空间 */
	public static void showDownErrorDialog(final Context context,
			final AppInfo appInfo, final PrizeDownHolder prizeDownHolder) {
		// The first button starts the download with the given holder; the second opens the
		// clean-up screen without downloading.
		DialogUtils.createGeneralDialog(
				context,
				new OnClickListener() { // 点击继续下载后触发
					@Override
					public void onClick(View v) {
						// 点击继续下载后开始下载该应用
						DownloadService.getInstance().startDownload(appInfo,
								prizeDownHolder);
					}
				}, new OnClickListener() { // 点击马上清除后触发
					@Override
					public void onClick(View v) {
						AppNavigator.startActivity(
								context,
								MobilePhoneCacheClearActivity.class);
					}
				}, "继续下载", "马上清理",
				context.getString(R.string.vqs_show_downerror_dialog_content,
						appInfo.getTitle()), false, false);
	}

	/** 弹出提示清理空间 */
	public static void showClearCacheDialog(final Context context,
			final AppInfo appInfo) {
		// With no listener on 取消下载, this dialog never starts a download.
		DialogUtils.createGeneralDialog(context, null,
				new OnClickListener() { // 点击马上清除后触发
					@Override
					public void onClick(View v) {
						AppNavigator.startActivity(context,
								MobilePhoneCacheClearActivity.class);
					}
				}, "取消下载", "马上清理",
				context.getString(R.string.vqs_show_downerror_dialog_content2,
						appInfo.getTitle()), false, false);
	}

	/** 下载按钮点击事件 */
	@Override
	public void setOnClick(final AppInfo appInfo,
			final PrizeDownHolder prizeDownHolder, final Activity activity) {
		// Runs when the handler is bound, not on click, so each bind posts one report for the
		// package.
		reportPackage(appInfo.getPackName());
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadInfo downloadInfo = DownloadManager
						.findByAppId(appInfo);
				if (!ValidationUtils.isEmptyValue(downloadInfo)) {
					DownloadStatus status = DownloadStatus.valueOf(downloadInfo
							.getStatevalue());
					// Only ERROR, STOPPED, WAITING, STARTED, FINISHED and INSTALLED act; other
					// states only send the broadcast below.
					switch (status) {
					case ERROR:
					case STOPPED:
						DownloadManager.getInstance().retryDownload(
								downloadInfo, prizeDownHolder, false);
						if (!ValidationUtils.isEmptyValue(holder)) {
							holder.onCancelled2(null);
						}
						break;
					case WAITING:
					case STARTED:
						DownloadManager.getInstance().cancelTask(downloadInfo);
						if (!ValidationUtils.isEmptyValue(holder)) {
							holder.onFinished2();
						}
						break;
					case FINISHED:
						PackageUtil.installApk(
								context, downloadInfo, true);
						break;
					case INSTALLED:
						PackageUtil.launchApp(downloadInfo
								.getPackagename());
						break;
					}
				} else {
					if (PackageUtil.isPackageInstalled(
							x.app().getPackageManager(), appInfo.getPackName())) {
						PackageUtil.launchApp(appInfo.getPackName());
					} else {
						// 判断网络，如果有网络直接下载，否则弹出提示框
						if (NetworkUtil.isNetworkAvailable(getContext())) {
							handleDownload(appInfo, prizeDownHolder, activity);
						} else {
							// Offline, the user must confirm before handleDownload runs; the
							// cancel button has no listener.
							DialogUtils.createGeneralDialog(getContext(),
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											handleDownload(appInfo,
													prizeDownHolder, activity);
										}
									}, null, "确定", "取消", getContext()
											.getString(
													R.string.vqs_show_download_dialog_content,
													appInfo.getTitle()), false,
									false);
						}
					}

				}
				Intent intent = new Intent(AppConstants.downAppTag);
				// Sent after every click, whichever branch ran.
				x.app().sendBroadcast(intent);
			}

			public void handleDownload(final AppInfo appInfo,
					final PrizeDownHolder prizeDownHolder, final Activity activity) {
				String fileSize;
				fileSize = appInfo.getShowFileSize();
				// Keeps the last piece split on 'M', so "12.5M" gives "12.5"; a last piece that is
				// not a number makes parseDouble throw out of the click.
				StringTokenizer token = new StringTokenizer(fileSize, "M");
				while (token.hasMoreTokens()) {
					fileSize = token.nextToken();
				}
				// The int cast truncates, so 12.5 becomes 12; the low-space check wins over the
				// middle band because it runs first.
				if (StorageUtils.isInternalSpaceBelow((int) Double
						.parseDouble(fileSize))) {
					showClearCacheDialog(context, appInfo);
				} else if (StorageUtils.isInternalMbBetween((int) Double
						.parseDouble(fileSize))) {
					showDownErrorDialog(context, appInfo, prizeDownHolder);
				} else {
					if (ValidationUtils.isEmptyValue(appInfo.getApkid())) {
						// Exceptions are swallowed so the notify step cannot block the download
						// below.
						try {
							DownloadReportUtils.handleDownloadNotify(appInfo,
									activity, getContext());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Both storage checks passed, so the download starts with the URL already on
					// appInfo.
					DownloadService.getInstance().startDownload(appInfo,
							prizeDownHolder);
				}
			}
		});
	}

	/** 上报包名 */
	private void reportPackage(String packageName) {
		// The imie value is the IMEI and Android ID concatenated and passed through
		// PackageUtil.hashString, not the raw concatenation.
		Map<String, String> params = new HashMap<String, String>();
		params.put("package", packageName);
		params.put("userid", PrefsUtils.getString("uid"));
		params.put("imie", PackageUtil.hashString(DeviceUtils.getImei(context) + DeviceUtils.getAndroidId(context)));
		params.put("crc", PrefsUtils.getString("crc"));
		// Cancel, error and finish are ignored, so a failed report changes nothing in the button.
		HttpUtils.post(AppConstants.activityDownLogPath, params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Both error 0 and any other value are only logged with the server's msg; a
					// reply that is not JSON or lacks these keys ends in a printed JSONException.
					if(jsonObject.getInt("error")==0) {
						// 上报成功
						Log.e("===>", jsonObject.getString("msg"));
					} else {
						Log.e("===>", jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}

}
