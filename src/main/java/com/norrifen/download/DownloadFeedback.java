/*
 * Checks a finished download against the expected size and MD5 held in its DownloadInfo and
 * reports any mismatch to the server. checkPackageSize and checkMd5 each call sendFeedback when
 * their check fails. Each passes only the pair of values it compared, with empty strings for the
 * other pair. sendFeedback posts the stored uid, the game label, package name, URL, both pairs and
 * a stored crc value to feedbackUrl, and ignores the response.
 */
package com.norrifen.download;

import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

/**
 * 下载后反馈消息
 */
public class DownloadFeedback {
    // 反馈地址
    public static String feedbackUrl = "/index.php?m=vqsNew&c=discover&a=down_feedback";

    /**
     * 检测大小核对
     * @return 大小不符且开关为 "1" 时返回 false，否则返回 true
     */
    public static boolean checkPackageSize(DownloadInfo info, long totalLength){
        boolean flag=true;
        // The expected size is a string, so empty or "0" skips the check. Example: package_size
        // "1024" and totalLength 1000 compares "1024" with "1000", sends feedback, and returns
        // false only when DownloadManager.defaultValue is "1".
        if(!ValidationUtils.isEmptyValue(info.getPackage_size())
            && !info.getPackage_size().equals("0")
                &&!info.getPackage_size().equals("" + totalLength)){
            // The mismatch is reported whether or not the switch makes the check fail.
            sendFeedback(info, info.getPackage_size(), "" + totalLength, "", "");
            //包大小与下载大小不符时，开关为 "1" 则不通过
            if (DownloadManager.defaultValue.equals("1")) {
                flag= false;
            }
        }
        return flag;
    }

    /**
     * 检测MD5
     */
    public static boolean checkMd5(DownloadInfo info, String fileMd5){
        boolean flag = true;
        // An empty expected MD5 skips the check. fileMd5 must be non-null, and the comparison is
        // case-sensitive.
        if(!ValidationUtils.isEmptyValue(info.getMd5())
                && !fileMd5.equals(info.getMd5())){
            // Here the computed file MD5 fills package_md5 and the expected MD5 fills down_md5,
            // while both size fields stay empty.
            sendFeedback(info, "", "", fileMd5, info.getMd5());
            //MD5 与下载文件不符则不通过
            flag =false;
        }
        return flag;
    }
    // 发送下载反馈
    public static void sendFeedback(DownloadInfo info,  String fsize, String lsize, String fmd5, String lmd5){
        String crc = PrefsUtils.getString("crc");
        // 发送包名
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", PrefsUtils.getString("uid"));
        map.put("gameid", info.getLabel());
        map.put("package", info.getPackagename());
        map.put("down_url", info.getUrl());
        map.put("package_size", fsize);
        map.put("down_size", lsize);
        map.put("package_md5", fmd5);
        map.put("down_md5", lmd5);
        map.put("crc", crc);
        // Every callback is empty, so a failed post is neither retried nor surfaced, and callers
        // get no result back.
        HttpUtil.postRequest(feedbackUrl, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {}

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {}

            @Override
            public void onCancelled(CancelledException cex) {}

            @Override
            public void onFinished() {}
        });
    }
}
