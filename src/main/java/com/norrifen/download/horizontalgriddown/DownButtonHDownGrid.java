/*
 * Grid-cell download button that shows a label for the current download state and, on click,
 * retries, cancels, installs, launches or starts a new download for the bound AppInfo. For a new
 * download, the click path first checks the network, then parses the shown size and checks
 * internal storage, which can lead to a clean-up dialog or a continue-or-clean dialog before
 * DownloadService.startDownload is reached. The three-argument setOnClick can first fetch app
 * details and a signed download URL, and it rewrites the AppInfo URL fields before starting. Every
 * failure along that chain falls back to starting with the URL already on the AppInfo. The
 * four-argument variant goes straight to startDownload, and both variants report retry and cancel
 * to the holder set by setHolder.
 */
package com.norrifen.download.horizontalgriddown;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorlarex.dorlarex.BaiduAppApi;
import com.dorlarex.dorlarex.BaiduCallback;
import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadService;
import com.norrifen.download.DownloadStatus;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.DownloadGridAdapter;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.mobilephoneclears.MobilePhoneCacheClearActivity;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.stat.StatReporter;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.DownloadReportUtils;
import com.norrifen.modifysbapp.util.NetworkUtil;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.StorageUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;

import java.util.StringTokenizer;

import org.xutils.x;

public class DownButtonHDownGrid extends RelativeLayout implements
		HorizontalGridDownButton {

	/**
	 * Label whose text setUpdateState rewrites; initView fills it in, and setDownButtonhTv can
	 * replace it.
	 */
	private TextView buttonText;
	/**
	 * Context kept from initView, used for installing APKs and for the storage dialogs, while the
	 * network check and the no-network dialog use getContext().
	 */
	private Context context;
	/**
	 * Gets onCancelled2/onFinished2 after a retry or cancel; until setHolder is called it stays
	 * null and those calls are skipped.
	 */
	private GridDownHolder holder;
	DownloadGridAdapter adapter;

	public DownButtonHDownGrid(Context context) {
		super(context);
		initView(context);
	}

	public DownButtonHDownGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public DownButtonHDownGrid(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	@SuppressLint("NewApi")
	public DownButtonHDownGrid(Context context, AttributeSet attrs,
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
		// Inflating with this view as root attaches the layout's children directly, so
		// findChildView can reach the label; every constructor calls initView, so buttonText is
		// set before setUpdateState runs.
		inflate(context, R.layout.download_downbuttonh_layout, this);
		buttonText = (TextView) ViewUtil.findChildView(this,
				R.id.down_buttonh_tv);
	}

	/** 下载按钮holder */
	public void setHolder(GridDownHolder holder) {
		this.holder = holder;
	}

	@Override
	public void setUpdateState(int state) {
		// A status without a case below reaches default and leaves the previous label in place.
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

	/** 下载按钮点击事件 */
	@Override
	public void setOnClick(final AppInfo appInfo,
			final GridDownHolder goDownHolder, final Activity activity) {

		// Replaces any earlier listener, so binding the view to another AppInfo changes which app
		// a click acts on.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadInfo downloadInfo = null;
				// A stored DownloadInfo means this app already has a download record, and its
				// saved state value decides the action.
				downloadInfo = DownloadManager.findByAppId(appInfo);
				if (!ValidationUtils.isEmptyValue(downloadInfo)) {
					DownloadStatus status = DownloadStatus.valueOf(downloadInfo
							.getStatevalue());
					// INIT, UPDATA and any other state have no case here, so such a click only
					// sends the broadcast at the end.
					switch (status) {
					case ERROR:
					case STOPPED:
						// Restarts the existing record through the manager with the row's
						// goDownHolder, then tells the holder field through onCancelled2.
						DownloadManager.getInstance().retryDownload(
								downloadInfo, goDownHolder, false);
						if (!ValidationUtils.isEmptyValue(holder)) {
							holder.onCancelled2(null);
						}
						break;
					case WAITING:
					case STARTED:
						// A click while waiting or downloading cancels the task, the counterpart
						// of the retry branch above.
						DownloadManager.getInstance().cancelTask(downloadInfo);
						if (!ValidationUtils.isEmptyValue(holder)) {
							holder.onFinished2();
						}
						break;
					case FINISHED:
						PackageUtil
								.installApk(context, downloadInfo, true);
						break;
					case INSTALLED:
						PackageUtil.launchApp(downloadInfo
								.getPackagename());
						break;
					}
				} else {
					// No record exists, but the package may already be installed, so opening it
					// takes precedence over downloading.
					if (PackageUtil.isPackageInstalled(
							x.app().getPackageManager(), appInfo.getPackName())) {
						PackageUtil.launchApp(appInfo.getPackName());
					} else {
						// 判断网络，如果有网络直接下载，否则弹出提示框
						if (NetworkUtil.isNetworkAvailable(getContext())) {
							handleDownload(appInfo, goDownHolder, activity);
						} else {
							// Without a network the user is asked first; confirming still runs
							// handleDownload, and the cancel button has no listener.
							DialogUtils.createGeneralDialog(getContext(),
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											handleDownload(appInfo,
													goDownHolder, activity);
										}
									}, null, "确定", "取消", getContext()
											.getString(
													R.string.vqs_show_download_dialog_content,
													appInfo.getTitle()), false,
									false);
						}
					}

				}
				// Sent after every click, whichever branch ran, including when only a dialog was
				// shown.
				Intent intent = new Intent(AppConstants.downAppTag);
				x.app().sendBroadcast(intent);
			}

			public void handleDownload(final AppInfo appInfo,
					final GridDownHolder goDownHolder, final Activity activity) {
				String fileSize;
				fileSize = appInfo.getShowFileSize();
				// Keeps the last piece split on 'M': "12.5M" gives "12.5", and a value with no M
				// is used whole; a last piece that is not a number makes parseDouble throw out of
				// the click.
				StringTokenizer token = new StringTokenizer(fileSize, "M");
				while (token.hasMoreTokens()) {
					fileSize = token.nextToken();
				}
				// The size is cast to int, truncating, so 12.5 becomes 12 and 0.8 becomes 0. The
				// low-space test runs first, and its dialog offers no way to continue, so no
				// download starts from it.
				if (StorageUtils.isInternalSpaceBelow((int) Double
						.parseDouble(fileSize))) {
					showClearCacheDialog(context, appInfo);
				} else if (StorageUtils.isInternalMbBetween((int) Double
						.parseDouble(fileSize))) {
					// Second band: the user may continue anyway or go to the clean-up screen.
					showDownErrorDialog(context, appInfo, goDownHolder);
				} else {
					if (ValidationUtils.isEmptyValue(appInfo.getApkid())) {
						// Wrapped so an exception from the notify call cannot stop the download
						// from starting below.
						try {
							DownloadReportUtils.handleDownloadNotify(appInfo,
									activity, getContext());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (ValidationUtils.isNotEmptyValue(appInfo
							.getIsTencentApp())) { // 对腾讯应用点击列表页进行统计
						StatReporter.reportListButtonClick(appInfo);
					}
					// Three-way choice: a lookup by package name for apps flagged by
					// getIsBaiduApp, a docid lookup gated by the useBaidu preference, or a direct
					// start.
					if (ValidationUtils
							.isNotEmptyValue(appInfo.getIsBaiduApp())) {
						
						BaiduAppApi.getInstance().fetchDetailByPackage(getContext(), new BaiduCallback() {
							@Override
							public void onSuccess(String response) {
								JSONObject responseObject;
								// 获取下载地址和dlcallback后修改url重新下载请求
								try {
									responseObject = JSON.parseObject(response);
									// Only statuscode 0 counts as success; result and app arrive
									// as nested JSON strings, and each is parsed again.
									if(responseObject.getIntValue("statuscode") == 0){
										JSONObject result = JSON.parseObject(responseObject.getString("result"));
										JSONObject app = JSON.parseObject(result.getString("app"));
										String downUrl = app.getString("download_url");
										if(app.containsKey("dl_callback")){
											// dl_callback is stored on appInfo before signing, so
											// it is kept even if signing later fails.
											appInfo.setDl_callback(app.getString("dl_callback"));
										}
										
										// Second request turns the plain download_url into a
										// signed one; each of its outcomes ends in one
										// startDownload.
										BaiduAppApi.getInstance().buildSignedUrl(getContext(), downUrl, new BaiduCallback(){
											@Override
											public void onSuccess(String response) {
												if(ValidationUtils.isNotEmptyValue(response)){
													appInfo.setDownUrl(response);
													// downUrl_arr holds the URL as a one-element JSON
													// array string, so a response R becomes ["R"].
													appInfo.setDownUrl_arr("[\""+response+"\"]");
													DownloadService.getInstance().startDownload(appInfo, goDownHolder);
												} else {
													// An empty signed URL keeps the URL already on
													// appInfo.
													DownloadService.getInstance().startDownload(appInfo, goDownHolder);
												}
											}

											@Override
											public void onError(String response) {
												DownloadService.getInstance().startDownload(appInfo, goDownHolder);
											}
										});
										
									} else {
										DownloadService.getInstance().startDownload(appInfo, goDownHolder);
									}
								} catch (Exception e) {
									// A parse failure, such as a missing result or app key, falls
									// back to the URL already on appInfo.
									e.printStackTrace();
									DownloadService.getInstance().startDownload(appInfo, goDownHolder);
								}
								
							}
							@Override
							public void onError(String response) {
								DownloadService.getInstance().startDownload(appInfo, goDownHolder);
							}
						}, appInfo.getPackName(), "board");
						
					} else if (PrefsUtils
							.getBoolean("useBaidu")
							&& ValidationUtils.isEmptyValue(appInfo
									.getIsTencentApp())
							&& !"wandou".equals(appInfo.getApkid())) {
						
						// Reached only when the preference is on, getIsTencentApp is empty and
						// apkid is not "wandou"; without a docid the download starts directly.
						if(ValidationUtils.isNotEmptyValue(appInfo.getDocid())){
							// Same handling as the package lookup above, keyed by docid instead.
							BaiduAppApi.getInstance().fetchDetailByDocid(getContext(), new BaiduCallback() {
								@Override
								public void onSuccess(String response) {
									JSONObject responseObject;
									// 获取下载地址和dlcallback后修改url重新下载请求
									try {
										responseObject = JSON.parseObject(response);
										if(responseObject.getIntValue("statuscode") == 0){
											JSONObject result = JSON.parseObject(responseObject.getString("result"));
											JSONObject app = JSON.parseObject(result.getString("app"));
											String downUrl = app.getString("download_url");
											if(app.containsKey("dl_callback")){
												appInfo.setDl_callback(app.getString("dl_callback"));
											}
											
											BaiduAppApi.getInstance().buildSignedUrl(getContext(), downUrl, new BaiduCallback(){
												@Override
												public void onSuccess(String response) {
													if(ValidationUtils.isNotEmptyValue(response)){
														appInfo.setDownUrl(response);
														appInfo.setDownUrl_arr("[\""+response+"\"]");
														DownloadService.getInstance().startDownload(appInfo, goDownHolder);
													} else {
														DownloadService.getInstance().startDownload(appInfo, goDownHolder);
													}
												}

												@Override
												public void onError(String response) {
													DownloadService.getInstance().startDownload(appInfo, goDownHolder);
												}
											});
											
										} else {
											DownloadService.getInstance().startDownload(appInfo, goDownHolder);
										}
									} catch (Exception e) {
										e.printStackTrace();
										DownloadService.getInstance().startDownload(appInfo, goDownHolder);
									}
									
								}
								@Override
								public void onError(String response) {
									DownloadService.getInstance().startDownload(appInfo, goDownHolder);
								}
							}, appInfo.getDocid(), "board");
						} else {
							DownloadService.getInstance().startDownload(appInfo, goDownHolder);
						}
					} else {
						// No lookup applies, so the existing URL is used.
						DownloadService.getInstance().startDownload(appInfo, goDownHolder);
					}
				}
			}
		});
	}

	/** 提示继续下载或马上清理空间 */
	public static void showDownErrorDialog(final Context context,
			final AppInfo appInfo, final GridDownHolder goDownHolder) {
		// The first button starts the download with the row's holder; the second opens the cache
		// clean-up screen and does not download.
		DialogUtils.createGeneralDialog(
				context,
				new OnClickListener() { // 点击继续下载后触发
					@Override
					public void onClick(View v) {
						// 点击继续下载后开始下载该应用
						DownloadService.getInstance().startDownload(
								appInfo, goDownHolder);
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
		// No listener is given for 取消下载, so this dialog can only lead to the clean-up screen and
		// never starts a download.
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

	public TextView getDownButtonhTv() {
		return buttonText;
	}

	public void setDownButtonhTv(TextView downButtonhTv) {
		// Replacing the label sends every later setUpdateState call to the new view.
		this.buttonText = downButtonhTv;
	}

	@Override
	public void setOnClick(final AppInfo appInfo, int position,
			final GridDownHolder goDownHolder, final Activity activity) {
		// position is not read; this variant repeats the three-argument click handling but skips
		// the remote URL lookup.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadInfo downloadInfo = DownloadManager
						.findByAppId(appInfo);
				if (!ValidationUtils.isEmptyValue(downloadInfo)) {
					DownloadStatus status = DownloadStatus.valueOf(downloadInfo
							.getStatevalue());
					switch (status) {
					case ERROR:
					case STOPPED:
						DownloadManager.getInstance().retryDownload(
								downloadInfo, goDownHolder, false);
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
							handleDownload(appInfo, goDownHolder, activity);
						} else {
							DialogUtils.createGeneralDialog(getContext(),
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											handleDownload(appInfo,
													goDownHolder, activity);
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
				x.app().sendBroadcast(intent);
			}

			public void handleDownload(final AppInfo appInfo,
					final GridDownHolder goDownHolder, final Activity activity) {
				String fileSize;
				fileSize = appInfo.getShowFileSize();
				StringTokenizer token = new StringTokenizer(fileSize, "M");
				while (token.hasMoreTokens()) {
					fileSize = token.nextToken();
				}
				if (StorageUtils.isInternalSpaceBelow((int) Double
						.parseDouble(fileSize))) {
					showClearCacheDialog(context, appInfo);
				} else if (StorageUtils.isInternalMbBetween((int) Double
						.parseDouble(fileSize))) {
					showDownErrorDialog(context, appInfo, goDownHolder);
				} else {
					if (ValidationUtils.isEmptyValue(appInfo.getApkid())) {
						try {
							DownloadReportUtils.handleDownloadNotify(appInfo,
									activity, getContext());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (ValidationUtils.isNotEmptyValue(appInfo
							.getIsTencentApp())) { // 对腾讯应用点击列表页进行统计
						StatReporter.reportListButtonClick(appInfo);
					}
					// Both storage checks passed, so the download starts with the URL already on
					// appInfo.
					DownloadService.getInstance().startDownload(appInfo,
							goDownHolder);
				}
			}
		});
	}

}
