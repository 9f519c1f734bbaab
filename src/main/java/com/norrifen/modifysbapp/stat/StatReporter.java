/*
 * Turns app-store events (page entry, item clicks, list and detail impressions, download start and
 * finish, install start and finish) into pipe-separated text records and passes each to the
 * statistics manager held by the APISDK singleton. Each method builds its record the same way: a
 * recommend id, the SDK's server time for the current clock, item fields, the fixed value 800700
 * in field 5, then event-specific values at set positions. The record is always logged, but it is
 * reported only when getStManager() returns non-null; before reporting, the manager's log printing
 * is switched on. The methods share no state.
 */
package com.norrifen.modifysbapp.stat;

import android.util.Log;

import com.norrifen.download.DownloadInfo;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.LogUtil;
import com.tencent.assistant.supersdk.APISDK;

/**
 * Holds only static reporters; the TYPE_ constants are the codes passed to report, and they are
 * not in event order, so install start sends 8 while install finish sends 4.
 */
public class StatReporter {
	
	/**发送数据打印**/
	public static final int TYPE_SHOW	  = 0;
	/**点击数据打印**/
	public static final int TYPE_CLICK = 1;
	/**下载开始数据打印**/
	public static final int TYPE_DOWNLOAD_START = 2;
	/**下载结束数据打印**/
	public static final int TYPE_DOWNLOAD_FINISH = 3;
	/**安装开始数据打印**/
	public static final int TYPE_INSTALL_START = 8;
	/**安装结束数据打印**/
	public static final int TYPE_INSTALL_FINISH = 4;

	/**
	 * 统计app进入页面
	 */
	public static void reportPageShow(){
		// Only the time is filled in: field 1 is empty, field 5 holds 800700, fields 9 and 14 hold
		// 0 and all others are empty.
		String sdata = "|" + APISDK.getInstance().getServerTime(System.currentTimeMillis()) + "|||800700||||0|||||0||||||";
		// Written to the log before the manager check, so the record is visible even when it is
		// never reported.
		Log.e("pageShowPost", sdata);
		if (APISDK.getInstance().getStManager() != null) {
			Log.e("pageShowPost", "pageShowPost");
			// Log printing is switched on each time, right before report, not once at setup.
			APISDK.getInstance().getStManager().printLog(true);
			APISDK.getInstance().getStManager().report(TYPE_SHOW, sdata);
		}
	}
	
	/**
	 * 统计app点击事件
	 */
	public static void reportPageClick(AppInfo appInfo){
		// appInfo must be non-null, since its getters are called without a check; a getter
		// returning null puts the text null into its field, because StringBuilder.append writes
		// null that way. Example: recommend id 7 and server time 1700 start the record as 7|1700|.
		StringBuilder sb = new StringBuilder();
		/** 1. **/
		sb.append(appInfo.getRecommendId()).append("|");
		/** 2.请求时间 **/
		sb.append(APISDK.getInstance().getServerTime(System.currentTimeMillis()));
		/** 3. **/
		sb.append("|").append(appInfo.getAppID());
		/** 4. **/
		sb.append("|").append(appInfo.getPackName());
		/** 5. **/
		sb.append("|").append("800700");
		/** 6. **/
		sb.append("|").append("");
		/** 7. 版本**/
		sb.append("|").append(appInfo.getVersionCode());
		/** 8. 渠道**/
		sb.append("|").append(appInfo.getChannelId());
		/** 9. **/
		sb.append("|").append("0");
		/** 10. apk**/
		sb.append("|").append(appInfo.getApkid());
		/** 11. **/
		sb.append("|").append("200");
		/** 12. **/
		sb.append("|").append(appInfo.getSource());
		/** 13. **/
		sb.append("|").append("");
		/** 14. **/
		sb.append("|").append("");
		/** 15. **/
		sb.append("|").append("");
		/** 16. **/
		sb.append("|").append("");
		/** 17. **/
		sb.append("|").append("");
		/** 18. **/
		sb.append("|").append("");
		/** 19. **/
		sb.append("|").append("");
		/** 20. **/
		sb.append("|").append("");
		/** 21. **/
		sb.append("|").append("").append(appInfo.getDataAnalysisId());
		// Closes the record with a separator, so the 21 fields carry 21 pipes, one after each
		// field; the empty append before the data-analysis id in field 21 adds nothing.
		sb.append("|");
		String sdata = sb.toString();
		LogUtil.log("pageClickPost", sdata);
		if (APISDK.getInstance().getStManager() != null) {
			LogUtil.log("pageClickPost", "pageClickPost");
			APISDK.getInstance().getStManager().printLog(true);
			// Sent with TYPE_CLICK (1); reportListButtonClick uses the same code and differs only
			// in field 11, which holds 200 here and 900 there.
			APISDK.getInstance().getStManager().report(TYPE_CLICK, sdata);
		}
	}

	/**
	 * 列表按钮点击
	 */
	public static void reportListButtonClick(AppInfo appInfo) {
		// Uses the same 21-field layout as reportPageClick, with 900 in field 11 in place of 200;
		// appInfo must again be non-null.
		StringBuilder sb = new StringBuilder();
		/** 1. **/
		sb.append(appInfo.getRecommendId()).append("|");
		/** 2.请求时间 **/
		sb.append(APISDK.getInstance().getServerTime(System.currentTimeMillis()));
		/** 3. **/
		sb.append("|").append(appInfo.getAppID());
		/** 4. **/
		sb.append("|").append(appInfo.getPackName());
		/** 5. **/
		sb.append("|").append("800700");
		/** 6. **/
		sb.append("|").append("");
		/** 7. 版本**/
		sb.append("|").append(appInfo.getVersionCode());
		/** 8. 渠道**/
		sb.append("|").append(appInfo.getChannelId());
		/** 9. **/
		sb.append("|").append("0");
		/** 10. apk**/
		sb.append("|").append(appInfo.getApkid());
		/** 11. **/
		sb.append("|").append("900");
		/** 12. **/
		sb.append("|").append(appInfo.getSource());
		/** 13. **/
		sb.append("|").append("");
		/** 14. **/
		sb.append("|").append("");
		/** 15. **/
		sb.append("|").append("");
		/** 16. **/
		sb.append("|").append("");
		/** 17. **/
		sb.append("|").append("");
		/** 18. **/
		sb.append("|").append("");
		/** 19. **/
		sb.append("|").append("");
		/** 20. **/
		sb.append("|").append("");
		/** 21. **/
		sb.append("|").append("").append(appInfo.getDataAnalysisId());
		sb.append("|");
		String sdata = sb.toString();
		LogUtil.log("listBtnClickPost", sdata);
		if (APISDK.getInstance().getStManager() != null) {
			// Only this marker goes through Log.e; the record itself is written with LogUtil.log.
			Log.e("listBtnClickPost", "listBtnClickPost");
			APISDK.getInstance().getStManager().printLog(true);
			APISDK.getInstance().getStManager().report(TYPE_CLICK, sdata);
		}
	}


	/**
	 * 统计列表页中应用的上报
	 */
	public static void reportListAppShow(AppBean appBean){
		// Reads from an AppBean, whose getters (getAppId, getPackageName, getApkId) fill the same
		// positions 1 to 10 as the AppInfo reports. This layout is shorter, 19 fields: the source
		// moves up to field 11, field 14 holds 1 and the data-analysis id is field 19.
		StringBuilder sb = new StringBuilder();
		/** 1. **/
		sb.append(appBean.getRecommendId()).append("|");
		/** 2.请求时间 **/
		sb.append(APISDK.getInstance().getServerTime(System.currentTimeMillis()));
		/** 3. **/
		sb.append("|").append(appBean.getAppId());
		/** 4. **/
		sb.append("|").append(appBean.getPackageName());
		/** 5. **/
		sb.append("|").append("800700");
		/** 6. **/
		sb.append("|").append("");
		/** 7. 版本**/
		sb.append("|").append(appBean.getVersionCode());
		/** 8. 渠道**/
		sb.append("|").append(appBean.getChannelId());
		/** 9. **/
		sb.append("|").append("0");
		/** 10. apk**/
		sb.append("|").append(appBean.getApkId());
		/** 11. **/
		sb.append("|").append(appBean.getSource());
		/** 12. **/
		sb.append("|").append("");
		/** 13. **/
		sb.append("|").append("");
		/** 14. **/
		sb.append("|").append("1");
		/** 15. **/
		sb.append("|").append("");
		/** 16. **/
		sb.append("|").append("");
		/** 17. **/
		sb.append("|").append("");
		/** 18. **/
		sb.append("|").append("");
		/** 19. **/
		sb.append("|").append("").append(appBean.getDataAnalysisId());
		// Trailing separator, giving 19 pipes for 19 fields.
		sb.append("|");
		String sdata = sb.toString();
		LogUtil.log("listAppPost", sdata);
		if (APISDK.getInstance().getStManager() != null) {
			LogUtil.log("listAppPost", "listAppPost");
			APISDK.getInstance().getStManager().printLog(true);
			// Impressions use TYPE_SHOW (0), the same code as reportPageShow.
			APISDK.getInstance().getStManager().report(TYPE_SHOW, sdata);
		}
	}

	/**
	 * Detail-page impression from an AppInfo: 20 fields, with the source in field 11, 1 in field
	 * 14 and the data-analysis id in field 20, sent as TYPE_SHOW.
	 */
	public static void reportDetailAppShow(AppInfo appInfo) {
		StringBuilder sb = new StringBuilder();
		/** 1. **/
		sb.append(appInfo.getRecommendId()).append("|");
		/** 2.请求时间 **/
		sb.append(APISDK.getInstance().getServerTime(System.currentTimeMillis()));
		/** 3. **/
		sb.append("|").append(appInfo.getAppID());
		/** 4. **/
		sb.append("|").append(appInfo.getPackName());
		/** 5. **/
		sb.append("|").append("800700");
		/** 6. **/
		sb.append("|").append("");
		/** 7. 版本**/
		sb.append("|").append(appInfo.getVersionCode());
		/** 8. 渠道**/
		sb.append("|").append(appInfo.getChannelId());
		/** 9. **/
		sb.append("|").append("0");
		/** 10. apk**/
		sb.append("|").append(appInfo.getApkid());
		/** 11. **/
		sb.append("|").append(appInfo.getSource());
		/** 12. **/
		sb.append("|").append("");
		/** 13. **/
		sb.append("|").append("");
		/** 14. **/
		sb.append("|").append("1");
		/** 15. **/
		sb.append("|").append("");
		/** 16. **/
		sb.append("|").append("");
		/** 17. **/
		sb.append("|").append("");
		/** 18. **/
		sb.append("|").append("");
		/** 19. **/
		sb.append("|").append("");
		/** 20. **/
		sb.append("|").append("").append(appInfo.getDataAnalysisId());
		// No closing separator is appended here, so the record ends with the data-analysis id
		// itself, for example ...|42 rather than ...|42|.
		String sdata = sb.toString();
		LogUtil.log("detailAppPost", sdata);
		if (APISDK.getInstance().getStManager() != null) {
			LogUtil.log("detailAppPost", "in");
			APISDK.getInstance().getStManager().printLog(true);
			APISDK.getInstance().getStManager().report(TYPE_SHOW, sdata);
		}
	}

	/**
	 * 下载开始
	 */
	public static void reportDownloadStart(DownloadInfo downloadInfo){
		// Reads from a DownloadInfo, whose label goes into field 3 where the AppInfo reports put
		// the app id. The record has 27 fields: 2 in field 12, the source in 23 and the
		// data-analysis id in 27, while fields 13 to 15, which reportDownloadFinish fills, stay
		// empty.
		StringBuilder sb = new StringBuilder();
		/** 1. **/
		sb.append(downloadInfo.getRecommendId()).append("|");
		/** 2.请求时间 **/
		sb.append(APISDK.getInstance().getServerTime(System.currentTimeMillis()));
		/** 3. **/
		sb.append("|").append(downloadInfo.getLabel());
		/** 4. **/
		sb.append("|").append(downloadInfo.getPackagename());
		/** 5. **/
		sb.append("|").append("800700");
		/** 6. **/
		sb.append("|").append("");
		/** 7. 版本**/
		sb.append("|").append(downloadInfo.getVersionCode());
		/** 8. 渠道**/
		sb.append("|").append(downloadInfo.getChannelId());
		/** 9. **/
		sb.append("|").append("0");
		/** 10. apk**/
		sb.append("|").append(downloadInfo.getApkId());
		/** 11. **/
		sb.append("|").append("");
		/** 12. **/
		sb.append("|").append("2");
		/** 13. **/
		sb.append("|").append("");
		/** 14. **/
		sb.append("|").append("");
		/** 15. **/
		sb.append("|").append("");
		/** 16. **/
		sb.append("|").append("");
		/** 17. **/
		sb.append("|").append("");
		/** 18. **/
		sb.append("|").append("");
		/** 19. **/
		sb.append("|").append("");
		/** 20. **/
		sb.append("|").append("");
		/** 21. **/
		sb.append("|").append("");
		/** 22. **/
		sb.append("|").append("");
		/** 23. **/
		sb.append("|").append("").append(downloadInfo.getSource());
		/** 24. **/
		sb.append("|").append("");
		/** 25. **/
		sb.append("|").append("");
		/** 26. **/
		sb.append("|").append("");
		/** 27. **/
		sb.append("|").append("").append(downloadInfo.getDataAnalysisId());
		// Trailing separator, giving 27 pipes for 27 fields; reported as TYPE_DOWNLOAD_START (2).
		sb.append("|");
		String sdata = sb.toString();
		LogUtil.log("downStart", sdata);
		if (APISDK.getInstance().getStManager() != null) {
			Log.e("downStart", "in");
			APISDK.getInstance().getStManager().printLog(true);
			APISDK.getInstance().getStManager().report(TYPE_DOWNLOAD_START, sdata);
		}
	}
	/**
	 * 下载完成
	 */
	public static void reportDownloadFinish(DownloadInfo downloadInfo,long time){
		// Same leading fields as reportDownloadStart, but 30 in all: time is written unchanged
		// into field 13, the file length into 14 and the URL into 15, which pushes the source to
		// field 26 and the data-analysis id to field 30. Example: time 3500 and length 2048 give
		// ...|2|3500|2048|url|....
		StringBuilder sb = new StringBuilder();
		/** 1. **/
		sb.append(downloadInfo.getRecommendId()).append("|");
		/** 2.请求时间 **/
		sb.append(APISDK.getInstance().getServerTime(System.currentTimeMillis()));
		/** 3. **/
		sb.append("|").append(downloadInfo.getLabel());
		/** 4. **/
		sb.append("|").append(downloadInfo.getPackagename());
		/** 5. **/
		sb.append("|").append("800700");
		/** 6. **/
		sb.append("|").append("");
		/** 7. 版本**/
		sb.append("|").append(downloadInfo.getVersionCode());
		/** 8. 渠道**/
		sb.append("|").append(downloadInfo.getChannelId());
		/** 9. **/
		sb.append("|").append("0");
		/** 10. apk**/
		sb.append("|").append(downloadInfo.getApkId());
		/** 11. **/
		sb.append("|").append("");
		/** 12. **/
		sb.append("|").append("2");
		/** 13. 耗时**/
		sb.append("|").append(time);
		/** 14. 大小**/
		sb.append("|").append(downloadInfo.getFileLength());
		/** 15. URL**/
		sb.append("|").append(downloadInfo.getUrl());
		/** 16. **/
		sb.append("|").append("");
		/** 17. **/
		sb.append("|").append("");
		/** 18. **/
		sb.append("|").append("");
		/** 19. **/
		sb.append("|").append("");
		/** 20. **/
		sb.append("|").append("");
		/** 21. **/
		sb.append("|").append("");
		/** 22. **/
		sb.append("|").append("");
		/** 23. **/
		sb.append("|").append("");
		/** 24. **/
		sb.append("|").append("");
		/** 25. **/
		sb.append("|").append("");
		/** 26. **/
		sb.append("|").append("").append(downloadInfo.getSource());
		/** 27. **/
		sb.append("|").append("");
		/** 28. **/
		sb.append("|").append("");
		/** 29. **/
		sb.append("|").append("");
		/** 30. **/
		sb.append("|").append("").append(downloadInfo.getDataAnalysisId());
		// Trailing separator, giving 30 pipes; reported as TYPE_DOWNLOAD_FINISH (3).
		sb.append("|");
		String sdata = sb.toString();
		LogUtil.log("downFinish", sdata);
		if (APISDK.getInstance().getStManager() != null) {
			LogUtil.log("downFinish", "in");
			APISDK.getInstance().getStManager().printLog(true);
			APISDK.getInstance().getStManager().report(TYPE_DOWNLOAD_FINISH, sdata);
		}
	}

	/**
	 * 安装开始
	 */
	public static void reportInstallStart(AppInfo appInfo){
		// Install start from an AppInfo, in a 27-field layout like reportDownloadStart but with
		// the app id in field 3 and 0 in field 12 in place of 2; the source is field 23 and the
		// data-analysis id field 27.
		StringBuilder sb = new StringBuilder();
		/** 1. **/
		sb.append(appInfo.getRecommendId()).append("|");
		/** 2.请求时间 **/
		sb.append(APISDK.getInstance().getServerTime(System.currentTimeMillis()));
		/** 3. **/
		sb.append("|").append(appInfo.getAppID());
		/** 4. **/
		sb.append("|").append(appInfo.getPackName());
		/** 5. **/
		sb.append("|").append("800700");
		/** 6. **/
		sb.append("|").append("");
		/** 7. 版本**/
		sb.append("|").append(appInfo.getVersionCode());
		/** 8. 渠道**/
		sb.append("|").append(appInfo.getChannelId());
		/** 9. **/
		sb.append("|").append("0");
		/** 10. apk**/
		sb.append("|").append(appInfo.getApkid());
		/** 11. **/
		sb.append("|").append("");
		/** 12. **/
		sb.append("|").append("0");
		/** 13. **/
		sb.append("|").append("");
		/** 14. **/
		sb.append("|").append("");
		/** 15. **/
		sb.append("|").append("");
		/** 16. **/
		sb.append("|").append("");
		/** 17. **/
		sb.append("|").append("");
		/** 18. **/
		sb.append("|").append("");
		/** 19. **/
		sb.append("|").append("");
		/** 20. **/
		sb.append("|").append("");
		/** 21. **/
		sb.append("|").append("");
		/** 22. **/
		sb.append("|").append("");
		/** 23. **/
		sb.append("|").append("").append(appInfo.getSource());
		/** 24. **/
		sb.append("|").append("");
		/** 25. **/
		sb.append("|").append("");
		/** 26. **/
		sb.append("|").append("");
		/** 27. **/
		sb.append("|").append("").append(appInfo.getDataAnalysisId());
		// Trailing separator, giving 27 pipes; sent as TYPE_INSTALL_START, whose value is 8.
		sb.append("|");
		String sdata = sb.toString();
		LogUtil.log("installStart", sdata);
		if (APISDK.getInstance().getStManager() != null) {
			LogUtil.log("installStart", "in");
			APISDK.getInstance().getStManager().printLog(true);
			APISDK.getInstance().getStManager().report(TYPE_INSTALL_START, sdata);
		}
	}

	/**
	 * 安装完成
	 */
	public static void reportInstallFinish(DownloadInfo downloadInfo){
		// Same 27-field layout as reportInstallStart, but read from a DownloadInfo, so field 3
		// holds the label and not an app id; downloadInfo must be non-null.
		StringBuilder sb = new StringBuilder();
		/** 1. **/
		sb.append(downloadInfo.getRecommendId()).append("|");
		/** 2.请求时间 **/
		sb.append(APISDK.getInstance().getServerTime(System.currentTimeMillis()));
		/** 3. **/
		sb.append("|").append(downloadInfo.getLabel());
		/** 4. **/
		sb.append("|").append(downloadInfo.getPackagename());
		/** 5. **/
		sb.append("|").append("800700");
		/** 6. **/
		sb.append("|").append("");
		/** 7. 版本**/
		sb.append("|").append(downloadInfo.getVersionCode());
		/** 8. 渠道**/
		sb.append("|").append(downloadInfo.getChannelId());
		/** 9. **/
		sb.append("|").append("0");
		/** 10. apk**/
		sb.append("|").append(downloadInfo.getApkId());
		/** 11. **/
		sb.append("|").append("");
		/** 12. **/
		sb.append("|").append("0");
		/** 13. **/
		sb.append("|").append("");
		/** 14. **/
		sb.append("|").append("");
		/** 15. **/
		sb.append("|").append("");
		/** 16. **/
		sb.append("|").append("");
		/** 17. **/
		sb.append("|").append("");
		/** 18. **/
		sb.append("|").append("");
		/** 19. **/
		sb.append("|").append("");
		/** 20. **/
		sb.append("|").append("");
		/** 21. **/
		sb.append("|").append("");
		/** 22. **/
		sb.append("|").append("");
		/** 23. **/
		sb.append("|").append("").append(downloadInfo.getSource());
		/** 24. **/
		sb.append("|").append("");
		/** 25. **/
		sb.append("|").append("");
		/** 26. **/
		sb.append("|").append("");
		/** 27. **/
		sb.append("|").append("").append(downloadInfo.getDataAnalysisId());
		// Trailing separator, giving 27 pipes for 27 fields.
		sb.append("|");
		String sdata = sb.toString();
		LogUtil.log("installFinish", sdata);
		if (APISDK.getInstance().getStManager() != null) {
			LogUtil.log("installFinish", "in");
			APISDK.getInstance().getStManager().printLog(true);
			// Sent with TYPE_INSTALL_FINISH, whose value is 4.
			APISDK.getInstance().getStManager().report(TYPE_INSTALL_FINISH, sdata);
		}
	}
}
