/*
 * Ties one download row's views to a DownloadInfo and keeps them current from download callbacks.
 * bind fills the views from the stored state, registers this holder with
 * DownloadManager.startDownload, and then hands itself to the button. The callbacks from onStart2
 * through onCancelled2 update the button label, progress bar, size text and speed text. After each
 * change, refreshItems rewrites the status labels of up to eight listed items. On success the
 * holder reports statistics for matching items, starts the install and reports the download.
 */
package com.norrifen.download.horizontalviewdown;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadStatus;
import com.norrifen.download.DownloadViewHolder;
import com.norrifen.download.StatisticsReporter;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.DownloadManagerAdapter;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.DownloadReportUtils;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;

import java.io.File;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.x;

public class DownloadRowHolder extends DownloadViewHolder
{
	private ProgressBar progressBar;
	private TextView sizeText,speedText,installTag;
	private DownButtonH buttonView;
	/**
	 * A lastTime of 0 means there is no earlier sample yet, so the next onProgress only records a
	 * starting point for the speed.
	 */
	private long lastTime = 0;
	private long lastBytes = 0;
	private DownloadManagerAdapter adapter;
	private List<AppInfo> items;
	/**
	 * Indexed in step with items, so statusViews[i] shows the state of items.get(i).
	 */
	private TextView[] statusViews;
	private DownloadInfo rowInfo;
	private View rowView;
	private Activity activity;
	/**
	 * 初始化holder
	 */
	public void bind(Activity activity, DownloadInfo item, DownButtonH buttonView, ProgressBar progressBar, TextView sizeText, TextView speedText,
					 View rowView, List<AppInfo> items, TextView[] statusViews, DownloadManagerAdapter adapter,TextView installTag)
	{
		this.activity = activity;
		this.lastTime = 0;
		this.rowInfo = item;
		this.buttonView = buttonView;
		this.progressBar = progressBar;
		this.sizeText = sizeText;
		this.speedText = speedText;
		this.statusViews = statusViews;
		this.adapter = adapter;
		this.items = items;
		this.rowView = rowView;
		this.installTag=installTag;
		if(!ValidationUtils.isEmptyValue(rowInfo)){
			installTag.setVisibility(View.GONE);
			// FINISHED and INSTALLED rows hide the progress bar and size text, force the progress
			// to 100, and show installTag only when the install type is "1".
			if(rowInfo.getStatevalue()==DownloadStatus.FINISHED.value()||rowInfo.getStatevalue()==DownloadStatus.INSTALLED.value())
			{
				if(!ValidationUtils.isEmptyValue(rowInfo.getInstallType())&&rowInfo.getInstallType().equals("1")){
					installTag.setVisibility(View.VISIBLE);
				}
				buttonView.setUpdateState(rowInfo.getStatevalue(),rowInfo);
				sizeText.setVisibility(View.GONE);
				rowInfo.setProgress(100);
				progressBar.setVisibility(View.GONE);
				speedText.setText(x.app().getResources().getString(R.string.vqs_download_test_finished));
			}
			else
			{
				// STOPPED, INIT and WAITING clear the size text and set the speed text. STARTED
				// and ERROR leave both texts as they were.
				if(rowInfo.getStatevalue()==DownloadStatus.STOPPED.value())
				{
					sizeText.setText("");
					speedText.setText(x.app().getResources().getString(R.string.vqs_download_test_stop));
				}
				if(rowInfo.getStatevalue()==DownloadStatus.INIT.value()||rowInfo.getStatevalue()==DownloadStatus.WAITING.value())
				{
					sizeText.setText("");
					speedText.setText(x.app().getResources().getString(R.string.vqs_download_test_wait));
				}
				progressBar.setVisibility(View.VISIBLE);
			}
			progressBar.setProgress(rowInfo.getProgress());
			buttonView.setUpdateState(rowInfo.getStatevalue(),rowInfo);
		}
		else
		{
			// An empty record hides the row. A null record returns here, so startDownload,
			// setHolder and refreshItems are skipped. A record that is not null but counts as
			// empty gets INSTALLED or INIT from the installed-package check.
			rowView.setVisibility(View.GONE);
			if(rowInfo == null)
			{
				return;
			}
			boolean isInstall = PackageUtil.isPackageInstalled(rowInfo.getPackagename(), x.app());
			if(isInstall)
			{
				buttonView.setUpdateState(DownloadStatus.INSTALLED.value(),rowInfo);
			}
			else{
				buttonView.setUpdateState(DownloadStatus.INIT.value(),rowInfo);
			}
		}
		// The base is initialised from the rowInfo before this holder goes to
		// DownloadManager.startDownload. The button gets the holder last, so its clicks can update
		// this row.
		super.initFromDownloadInfo(rowInfo);
		DownloadManager.startDownload(rowInfo,this);
		buttonView.setHolder(this);
		refreshItems(items,statusViews);
	}

	/**
	 * Only the first eight items are checked, so statusViews needs at least min(items.size(), 8)
	 * entries. The item whose id matches the rowInfo label gets the rowInfo's state. Items without a
	 * stored record get 6 if installed, otherwise 0. Other items keep their text.
	 */
	private void refreshItems(List<AppInfo> items,TextView[] statusViews)
	{
		for (int i = 0; i < items.size(); i++)
		{
			if (i < 8)
			{
				if(items.get(i).getAppID().equals(rowInfo.getLabel()))
				{
					setItemText(statusViews[i],rowInfo.getStatevalue());
				}
				DownloadInfo tempInfo = DownloadManager.findByAppId(items.get(i));
				if(ValidationUtils.isEmptyValue(tempInfo)) {
					if(PackageUtil.isPackageInstalled(items.get(i).getPackName(), x.app())) {
						setItemText(statusViews[i], DownloadStatus.INSTALLED.value());
					}else{
						setItemText(statusViews[i],DownloadStatus.INIT.value());
					}

				}


			}
		}
	}
	/**
	 * Writes fixed texts for the raw values 0 to 6. Any other value leaves the text unchanged.
	 */
	private void setItemText(TextView tv,int stateValue)
	{
		switch (stateValue)
		{
			case 0:
				tv.setText("下载");
				break;
			case 1:
				tv.setText("等待中");
				break;
			case 2:
				tv.setText("暂停");
				break;
			case 3:
				tv.setText("安装");
				break;
			case 4:
				tv.setText("继续");
				break;
			case 5:
				tv.setText("重试");
				break;
			case 6:
				tv.setText("打开");
				break;
		}
	}
	@Override
	public void onStart2()
	{
		// Resetting lastTime makes the speed measurement start over on the next progress callback.
		lastTime = 0;
		buttonView.setUpdateState(DownloadStatus.WAITING.value(),rowInfo);
		speedText.setText(x.app().getResources().getString(R.string.vqs_download_test_wait));
		sizeText.setText("");
		refreshItems(items,statusViews);
	}
	@Override
	public void onFinished2()
	{
		// DownButtonH calls this right after cancelTask. It shows the waiting texts, and
		// notifyDataSetChanged then rebinds the list.
		buttonView.setUpdateState(DownloadStatus.WAITING.value(),rowInfo);
		speedText.setText(x.app().getResources().getString(R.string.vqs_download_test_wait));
		sizeText.setText("");
		refreshItems(items,statusViews);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onProgress(long totalSize, long loadedSize)
	{
		buttonView.setUpdateState(DownloadStatus.STARTED.value(),rowInfo);
		// Percent from bytes: 512 of 2048 gives 25. A long is used so that loadedSize * 100 cannot
		// overflow an int.
		progressBar.setProgress((int) (loadedSize * 100 / totalSize));
		sizeText.setVisibility(View.VISIBLE);
		sizeText.setText(FileSizeUtils.formatSize(loadedSize) + "/" + FileSizeUtils.formatSize(totalSize));
		if (lastTime != 0)
		{
			long currentTime = System.currentTimeMillis();
			long elapsedMs = currentTime - lastTime;
			// Bytes per second since the last callback: 1,048,576 new bytes in 500 ms gives
			// 2,097,152. Math.max keeps the divisor at least 1 when two callbacks fall in the same
			// millisecond.
			long speed = (loadedSize - lastBytes) * 1000 / Math.max(1, elapsedMs);
			speedText.setText(FileSizeUtils.formatSize(speed) + "/秒");
			lastBytes = loadedSize;
			lastTime = currentTime;
		}
		else
		{
			// The first callback after a reset only stores the starting time and bytes, so no
			// speed is shown yet.
			lastTime = System.currentTimeMillis();
			lastBytes = loadedSize;
		}
		refreshItems(items,statusViews);
	}
	@Override
	public void onSuccess2(File result)
	{
		// The label changes to FINISHED before stats and install run, so the row shows completion
		// even if install blocks or fails.
		buttonView.setUpdateState(DownloadStatus.FINISHED.value(),rowInfo);
		refreshItems(items,statusViews);
		// This uses the base class's downloadInfo, not rowInfo. Install type "1" takes the
		// two-argument install. An empty or other type takes the three-argument form with true.
		reportStats(downloadInfo);
		if(ValidationUtils.isEmptyValue(downloadInfo.getInstallType()))
		{
			PackageUtil.installDownload(activity, downloadInfo, true);
		}
		else if(downloadInfo.getInstallType().equals("1"))
		{
			PackageUtil.installDownload(activity, downloadInfo);
		}
		else{
			PackageUtil.installDownload(activity, downloadInfo, true);
		}
		/****** 下载成功上报*******/
		DownloadReportUtils.reportDownloadSuccess(downloadInfo);
	}
	@Override
	public void onError2(Throwable ex, boolean isOnCallback)
	{
		// Only the label and item texts change. The progress, size and speed texts keep their last
		// values.
		buttonView.setUpdateState(DownloadStatus.ERROR.value(),rowInfo);
		refreshItems(items,statusViews);
	}
	@Override
	public void onCancelled2(Callback.CancelledException cex)
	{
		speedText.setText(x.app().getResources().getString(R.string.vqs_download_test_stop));
		sizeText.setText("");
		// Unlike the other callbacks, this one passes the base class's downloadInfo to the button
		// instead of rowInfo.
		buttonView.setUpdateState(DownloadStatus.STOPPED.value(),downloadInfo);
		refreshItems(items,statusViews);
	}
	//下载完成上报
	private void  reportStats(DownloadInfo item)
	{
		// Reports every item with the same package whose platform, position and page are all
		// non-empty. The page picks 100, 200 or 300 to combine with the position. The result is
		// used only for this report and is not written back into the item.
		for (int i = 0; i < items.size();i++)
		{
			try {
				AppInfo tempApp = items.get(i);
				if(item.getPackagename().equals(tempApp.getPackName())
						&& ValidationUtils.isNotEmptyValue(tempApp.getUs_platFom())
						&& ValidationUtils.isNotEmptyValue(tempApp.getUs_position())
						&& ValidationUtils.isNotEmptyValue(tempApp.getUs_page()))
				{
					String position = ""+tempApp.getUs_position();
					// For example, a position of 5 on page "h5" is reported as "205". Any other
					// page keeps "5".
					if("common".equals(tempApp.getUs_page())){
						position = ""+(tempApp.getUs_position()+100);
					}else if("h5".equals(tempApp.getUs_page())){
						position = ""+(tempApp.getUs_position()+200);
					}else if("down".equals(tempApp.getUs_page())){
						position = ""+(tempApp.getUs_position()+300);
					}
					// Unlike the position, this platform change is saved on the AppInfo inside
					// items.
					if(ValidationUtils.isNotEmptyValue(tempApp.getIsTencentApp()))
					{
						tempApp.setUs_platFom("3");
					}
					StatisticsReporter.report(position,tempApp.getUs_platFom(),tempApp.getPackName(),tempApp.getTitle(), "1");
				}
			} catch (Exception e) {
				// An exception on one item is printed, and the loop moves on to the next item.
				e.printStackTrace();
			}
		}
	}
}
