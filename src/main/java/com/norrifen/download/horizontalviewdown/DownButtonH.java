/*
 * A row button that shows a download's state as text and, when clicked, moves that download
 * forward or restores a saved game archive. setUpdateState turns a DownloadStatus value into the
 * label text. setOnClick installs a listener that reads the stored record again by label, then
 * retries, cancels, installs, opens or restores, depending on the state and the archive type. The
 * holder passed to setHolder is told about retries and cancels so the row text changes at once.
 * Every click ends with a broadcast of AppConstants.downAppTag.
 */
package com.norrifen.download.horizontalviewdown;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadStatus;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.util.ArchiveRestoreTask;
import com.norrifen.modifysbapp.util.DecompressTask;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;

import java.io.File;
import java.io.IOException;

import org.xutils.x;

public class DownButtonH extends RelativeLayout implements DownloadButton
{
	private Context context;
	private TextView label;
	private DownloadRowHolder holder;
    /*******解压弹框********/
    private Dialog dialog;
	/**
	 * Every constructor ends in initView, so label is set before setUpdateState can be called.
	 */
	public DownButtonH(Context context)
	{
		super(context);
		initView(context);
	}
	public DownButtonH(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}
	public DownButtonH(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initView(context);
	}
	public DownButtonH(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}
	/**
	 * Inflates down_manager_btn_layout into this layout and keeps its down_manager_tv child as the
	 * label that setUpdateState writes.
	 */
	public void initView(Context context)
	{
		this.context = context;
		View.inflate(context, R.layout.down_manager_btn_layout, this);
		label = (TextView) ViewUtil.findChildView(this, R.id.down_manager_tv);
	}
	public void setHolder(DownloadRowHolder holder)
	{
		this.holder = holder;
	}
	/**
	 * Compares canonical paths, so ".." parts and symbolic links are resolved before the prefix
	 * test. Adding the separator stops a sibling such as /a/bc from counting as under /a/b. For
	 * example, base <root>/VQS/down and target <root>/VQS/down/../x.zip resolve to
	 * <root>/VQS/x.zip, so the result is false. An IOException while resolving also gives false.
	 */
	private static boolean isUnder(File base, File target)
	{
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * True only when the zip lies under VQS/down on external storage and both the archive folder
	 * and its package subfolder resolve inside the storage root. Every restore branch shows the
	 * no-backup toast instead when this fails.
	 */
	private static boolean isInStorage(String archivePath, String packageName, File zipFile)
	{
		File root = Environment.getExternalStorageDirectory();
		return isUnder(new File(root, "VQS/down"), zipFile)
				&& isUnder(root, new File(archivePath))
				&& isUnder(root, new File(archivePath + "/" + packageName));
	}
	@Override
	public void setUpdateState(int StatevalueNum,DownloadInfo downloadInfo)
	{
		// For FINISHED and INSTALLED, archive type "1" shows the fixed text "使用" instead of the
		// install or open string. A state with no case here leaves the label unchanged.
		DownloadStatus state = DownloadStatus.valueOf(StatevalueNum);
		switch (state)
		{
			case INIT:
				label.setText(getResources().getString(R.string.vqs_download_down));
				break;
			case WAITING:
				label.setText(getResources().getString(R.string.vqs_download_down_wait));
				break;
			case STARTED:
				label.setText(getResources().getString(R.string.vqs_download_loading));
				break;
			case STOPPED:
				label.setText(getResources().getString(R.string.vqs_download_stop));
				break;
			case FINISHED:
				if("1".equals( downloadInfo.getArchive_type())){
					label.setText("使用");
				}else{
					label.setText(getResources().getString(R.string.vqs_download_install));
				}
				break;
			case INSTALLED:
				if("1".equals( downloadInfo.getArchive_type())){
					label.setText("使用");
				}else{
					label.setText(getResources().getString(R.string.vqs_download_open));
				}
				break;
			case ERROR:
				label.setText(getResources().getString(R.string.vqs_download_retry));
				break;
		}
	}
	@Override
	public void setOnClick(final DownloadInfo item,final DownloadRowHolder downloadRowHolder)
	{
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The record is looked up by label again on each click, so the state comes from
				// DownloadManager and not from the item captured at bind time. When there is no
				// record, the else branch works from item alone.
				DownloadInfo tempDownloadInfo = DownloadManager.findByLabel(""+item.getLabel());
				if(!ValidationUtils.isEmptyValue(tempDownloadInfo)){
					DownloadStatus state = DownloadStatus.valueOf(tempDownloadInfo.getStatevalue());
					switch (state)
					{
						// STOPPED and ERROR both requeue the download and then call
						// holder.onCancelled2(null), which shows the stopped texts on the row.
						case STOPPED:
							DownloadManager.getInstance().retryDownload(	tempDownloadInfo,downloadRowHolder,false);
							if(!ValidationUtils.isEmptyValue(holder)){
								holder.onCancelled2(null);
							}
							break;
						case STARTED:
						case WAITING:
							// After cancelTask, holder.onFinished2 sets the waiting label and then
							// calls notifyDataSetChanged on the adapter.
							DownloadManager.getInstance().cancelTask(tempDownloadInfo);
							if(!ValidationUtils.isEmptyValue(holder)){
								holder.onFinished2();
							}
							break;
						case ERROR:
							//重新添加到下载队列中
							DownloadManager.getInstance().retryDownload(	tempDownloadInfo,downloadRowHolder ,false);
							if(!ValidationUtils.isEmptyValue(holder)){
								holder.onCancelled2(null);
							}
							break;
						case FINISHED:
							// Archive type "1" restores saved data only when the game package is
							// already installed. Otherwise a toast asks the user to download the
							// game first.
							if("1".equals( tempDownloadInfo.getArchive_type())){
								if(PackageUtil.isPackageInstalled(getContext().getPackageManager(), tempDownloadInfo.getPackagename())){
								//archive_path 游戏解压路径 path 压缩文件地址
								String archivePath = Environment.getExternalStorageDirectory().getAbsolutePath()+tempDownloadInfo.getArchive_path();
								// The zip is named after the item label, so label 123 gives
								// <root>/VQS/down/123.zip.
								String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/VQS/down/"+item.getLabel()+".zip";
								File file = new File(path);
								if (!file.exists() || !isInStorage(archivePath, item.getPackagename(), file)) {
									ToastUtils.showToast(getContext(), "没有备份文件");
									// This break leaves the switch and skips the restore, but the
									// broadcast after it is still sent.
									break;
								} 

									try {
										// When archiveo_other is "1", only ArchiveRestoreTask
										// runs. For any other value, DecompressTask first gets
										// archivePath/packagename and its own dialog, and then
										// ArchiveRestoreTask starts with a second dialog.
										if("1".equals( tempDownloadInfo.getArchiveo_other())){
											dialog=DialogUtils.createUploadArchivesDialog(x.app());
							 			new ArchiveRestoreTask(path, archivePath, getContext(), true, dialog, item.getName(), item.getLabel()).execute();
										}else{
										dialog=DialogUtils.createUploadArchiveDialog(x.app());
							            new DecompressTask(getContext(), dialog,archivePath+"/"+item.getPackagename()).execute();
										dialog=DialogUtils.createUploadArchivesDialog(x.app());
							 			new ArchiveRestoreTask(path, archivePath, getContext(), true, dialog, item.getName(), item.getLabel()).execute();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									
								}else{
									ToastUtils.showToast(getContext(), "请先下载游戏");
								}
							}else{
							// For a download that is not an archive, FINISHED means the package is
							// ready to install.
							PackageUtil.installDownload(tempDownloadInfo);
							}
							break;
						case INSTALLED:
							// This branch repeats the FINISHED restore steps. For a download that
							// is not an archive, it opens the installed app instead of installing
							// it.
							if("1".equals( tempDownloadInfo.getArchive_type())){
								if(PackageUtil.isPackageInstalled(getContext().getPackageManager(), tempDownloadInfo.getPackagename())){
								//archive_path 游戏解压路径 path 压缩文件地址
								String archivePath = Environment.getExternalStorageDirectory().getAbsolutePath()+tempDownloadInfo.getArchive_path();
								String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/VQS/down/"+item.getLabel()+".zip";
								File file = new File(path);
								if (!file.exists() || !isInStorage(archivePath, item.getPackagename(), file)) {
									ToastUtils.showToast(getContext(), "没有备份文件");
									break;
								} 

									try {
										if("1".equals(tempDownloadInfo.getArchiveo_other())){
											dialog=DialogUtils.createUploadArchivesDialog(x.app());
							 			new ArchiveRestoreTask(path, archivePath, getContext(), true, dialog, item.getName(), item.getLabel()).execute();
										}else{
										dialog=DialogUtils.createUploadArchiveDialog(x.app());
							            new DecompressTask(getContext(), dialog,archivePath+"/"+item.getPackagename()).execute();
										dialog=DialogUtils.createUploadArchivesDialog(x.app());
							 			new ArchiveRestoreTask(path, archivePath, getContext(), true, dialog, item.getName(), item.getLabel()).execute();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									
								}else{
									ToastUtils.showToast(getContext(), "请先下载游戏");
								}
							}else{
							PackageUtil.openApp(tempDownloadInfo.getPackagename());
							}
							break;
						default:
					}
				}else{
		        // With no stored record, every decision reads the bound item's own fields.
		        try {
					if("1".equals( item.getArchive_type())){
						if(PackageUtil.isPackageInstalled(getContext().getPackageManager(), item.getPackagename())){
						//archive_path 游戏解压路径 path 压缩文件地址
						String archivePath = Environment.getExternalStorageDirectory().getAbsolutePath()+item.getArchive_path();
						String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/VQS/down/"+item.getLabel()+".zip";
						File file = new File(path);
						if (!file.exists() || !isInStorage(archivePath, item.getPackagename(), file)) {
							ToastUtils.showToast(getContext(), "没有备份文件");
						} else {

							try {
								if("1".equals( item.getArchiveo_other())){
									dialog=DialogUtils.createUploadArchivesDialog(x.app());
					 			new ArchiveRestoreTask(path, archivePath, getContext(), true, dialog, item.getName(), item.getLabel()).execute();
								}else{
								dialog=DialogUtils.createUploadArchiveDialog(x.app());
					            new DecompressTask(getContext(), dialog,archivePath+"/"+item.getPackagename()).execute();
								dialog=DialogUtils.createUploadArchivesDialog(x.app());
					 			new ArchiveRestoreTask(path, archivePath, getContext(), true, dialog, item.getName(), item.getLabel()).execute();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						}else{
							ToastUtils.showToast(getContext(), "请先下载游戏");
						}
					}else{
			           // For a normal download, an installed package opens, and any other package
			           // is queued through retryDownload. An empty package name does nothing.
			           if(ValidationUtils.isNotEmptyValue(item.getPackagename()))
			           {
			        	 boolean isInstall =PackageUtil.isPackageInstalled(x.app().getPackageManager(),item.getPackagename());
			        	   if(isInstall)
			           		{
			        		   PackageUtil.openApp(item.getPackagename());
			           		}
				         else
				        {
					     DownloadManager.getInstance().retryDownload(item,downloadRowHolder,false);
				        }
			         }}
				} catch (Exception e) {
					e.printStackTrace();
				}
				}

				//发送广播
				Intent downAppintent = new Intent(AppConstants.downAppTag);
				x.app().sendBroadcast(downAppintent);
			}
		});
	}
}
