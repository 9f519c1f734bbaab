/*
 * Receives the result of the MID request started by AppSdkManager and forwards it to APISDKImpl:
 * success triggers init-state handling with the manager's context, and failure reports that
 * initialisation failed.
 */
package com.tencent.assistant;

import android.util.Log;

import com.oem.superapp.mid.api.MidRequestCallback;

class MidCallback implements MidRequestCallback {

	final AppSdkManager owner;
	
	MidCallback(AppSdkManager sdk){
		owner = sdk;
	}
	
	@Override
	public void onSuccess(Object mid) {
		Log.d("MID", "get mid from midService:" + mid);
		com.tencent.assistant.supersdk.impl.APISDKImpl.getInstance2().handleInitState(AppSdkManager.getInstance().getContext());
	}

	@Override
	public void onFailure(int code, String msg) {
		Log.e("MID", "get mid failed, error code:" + code + " ,msg:" + msg);
		com.tencent.assistant.supersdk.impl.APISDKImpl.getInstance2().notifyInitFailed();
	}

}
