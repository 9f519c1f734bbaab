/*
 * Logs the device in and loads the user profile. A device fingerprint, a root flag, the model and
 * the app version are POSTed to the login path. A successful reply fills the process-wide
 * VqsApp.appState, stores uid and crc in preferences and registers the user id with Xiaomi push.
 * The request is asynchronous, so appState changes only when onSuccess runs.
 */
package com.norrifen.modifysbapp.util;

import android.content.Context;

import com.norrifen.modifysbapp.app.VqsApp;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.UserInfo;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description ToDo: 加载用户信息
 */
public class UserInfoLoader {

    public static void loadUserInfo(final Context context) {
        // Root status is sent as 1 or 0.
        int isRoot = (PackageUtil.isRooted() == true ? 1:0);
        Map<String,Object> params = new HashMap<>();
        // The device id is the IMEI and the Android ID joined together, passed through
        // PackageUtil.encode and then md5.
        params.put("imie",PackageUtil.md5(PackageUtil.encode(DeviceUtils.getImei(context) + DeviceUtils.getAndroidId(context))));
        params.put("isRoot",isRoot);
        params.put("models",DeviceUtils.getBrand() + DeviceUtils.getModel());
        params.put("version", AppConstants.appVersion);
        HttpUtils.post(AppConstants.loginPath,params, new LoadErrorCallback<String>(context,null) {
            @Override
            public void onSuccess(String s) {
                try {
                    if (!ValidationUtils.isEmptyValue(s)) {
                        JSONObject mainObject = new JSONObject(s);
                        // Only an error field of "0" counts as success. For any other value, or
                        // for JSON that fails to parse, nothing is changed.
                        if("0".equals(mainObject.getString("error"))) {
                            JSONObject dataObject = (JSONObject) mainObject.get("data");
                            // appState is replaced before the fields are read. A missing key
                            // therefore throws partway through and leaves a partly filled
                            // UserInfo, and the uid, crc and push steps are skipped.
                            VqsApp.appState = new UserInfo();
                            VqsApp.appState.setUserid(dataObject.getString("userid"));
                            VqsApp.appState.setNickname(dataObject.getString("nickname"));
                            VqsApp.appState.setGender(dataObject.getString("gender"));
                            VqsApp.appState.setAvatar(dataObject.getString("avatar"));
                            VqsApp.appState.setPoint(dataObject.getString("point"));
                            VqsApp.appState.setAmount(dataObject.getString("amount"));
                            VqsApp.appState.setMobile(dataObject.getString("mobile"));
                            VqsApp.appState.setAttentionCount(dataObject.getString("attentionCount"));
                            VqsApp.appState.setFansCount(dataObject.getString("fansCount"));
                            VqsApp.appState.setCollectionGames(dataObject.getString("CollectionGames"));
                            VqsApp.appState.setSign(dataObject.getString("sign"));
                            VqsApp.appState.setBackpic(dataObject.getString("backpic"));
                            VqsApp.appState.setHonor(dataObject.getString("honor"));
                            PrefsUtils.putString2("uid",dataObject.getString("userid"));
                            PrefsUtils.putString2("crc",dataObject.getString("crc"));
                            // Registers the user id with push both as an alias and as a topic,
                            // each under the "vqsuser" category.
                            MiPushClient.setAlias(context, VqsApp.appState.getUserid(),"vqsuser");
                            MiPushClient.subscribe(context, VqsApp.appState.getUserid(), "vqsuser");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
