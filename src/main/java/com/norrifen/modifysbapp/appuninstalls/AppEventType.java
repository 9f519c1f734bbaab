/*
 * Lists event kinds, each tied to a numeric code and an action string. Only the code is stored, so
 * value() and valueOf(int) convert between a constant and its code. The constructor accepts the
 * string but does not keep it.
 */
package com.norrifen.modifysbapp.appuninstalls;

public enum AppEventType {
	/**
	 * 下载成功的广播通知
	 */
	DOWNSUCCESS(1030702,"com.norrifen.modifysbapp.downLoadSuccess"),
	
	/**
	 * 添加新的下载任务广播通知
	 */
	ADDNEWDOWNLOAD(1050504,"com.norrifen.modifysbapp.addNewDownLoad"),
	
	/**
	 * 安装成功广播通知
	 */
	INSTALLSUC(1060405,"com.norrifen.modifysbapp.installSuc"),
	
	/**
	 * 卸载成功广播通知
	 */
	UNINSTALLSUC(1070306,"com.norrifen.modifysbapp.uninstallSuc"),
	
	/**
	 * 更改app状态
	 */
	CHANGEAPPSTATE(1080207,"com.norrifen.modifysbapp.change_app_state"),

	/**
	 * 网络连接变化广播通知
	 */
	CONNECTIVITY_CHANGE(1090108,"com.norrifen.modifysbapp.CONNECTIVITY_CHANGE"),

	/**
	 * 升级应用广播通知
	 */
	UPDATA_APP(10110012,"com.norrifen.modifysbapp.update_app"),
	
	/**
	 * 可升级应用数量
	 */
	UPDATA_APP_COUNT(10110013,"com.norrifen.modifysbapp.update_app_count"),
	
	REMOVEDOWNLOADTASK(10110014,"com.norrifen.modifysbapp.removedownloadtast"),;
	private int mValue;

	AppEventType(int _mInt, String enumString) {
		this.mValue = _mInt;
	}

	/**
	 * Gives the code as a decimal string, for example "1030702" for DOWNSUCCESS.
	 */
	public String value() {
		return String.valueOf(mValue);
	}

	/**
	 * Maps a code back to its constant through the switch below. A code with no case yields null,
	 * so callers must check the result.
	 */
	public static AppEventType valueOf(int _mInt) {
		AppEventType resultEnum = null;
		switch (_mInt) {
		case 1030702:
			resultEnum = DOWNSUCCESS;
			break;
		case 1050504:
			resultEnum = ADDNEWDOWNLOAD;
			break;
		case 1060405:
			resultEnum = INSTALLSUC;
			break;
		case 1070306:
			resultEnum = UNINSTALLSUC;
			break;
		case 1080207: 
			resultEnum = CHANGEAPPSTATE;
			break;
		case 1090108: 
			resultEnum = CONNECTIVITY_CHANGE;
			break;
			
		case 10110012: 
			resultEnum= UPDATA_APP;
			break;
		case 10110013: 
			resultEnum= UPDATA_APP_COUNT;
			break;
		default:
			break;
		}
		return resultEnum;
	}
}
