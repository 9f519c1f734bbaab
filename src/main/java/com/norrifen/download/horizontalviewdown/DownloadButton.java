/*
 * Contract for a row button: show a state value, and attach click handling to a download.
 */
package com.norrifen.download.horizontalviewdown;

import com.norrifen.download.DownloadInfo;

public interface DownloadButton
{
	public void setUpdateState(int StateValue,DownloadInfo downloadInfo);
	public void setOnClick(DownloadInfo item,DownloadRowHolder down);
}
