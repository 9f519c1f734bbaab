package com.norrifen.modifysbapp.util;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.norrifen.modifysbapp.config.AppConstants;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * App信息上报类
 */
public class AppInfoReporter {

    /**
     * The URL is fixed once at class load from AppConstants.apiHost plus the endpoint path.
     */
    public static final String REPORT_URL = AppConstants.apiHost + "/externalapp/outside";

    public static final String APP_INFO_KEY = "appinfo";
    /**
     * xorEncode cycles through these seven characters, so text character i is combined with key
     * character i % 7.
     */
    public static final char[] XOR_KEY = "appinfo".toCharArray();

    /**
     * 用制表符拼接字符串并进行 base64 编码
     *
     * @param args 值数组
     *
     * @return 拼接后的 base64 编码值
     */
    public static String joinAndEncodeBase64(String... args) {
        // Values are joined with tabs; for example ("a","b","c") becomes "a\tb\tc". An empty
        // argument list encodes to an empty string.
        String result = "";
        for (int i = 0; i < args.length; i++) {
            result = i == 0 ? args[i] : (result + '\t' + args[i]);
        }

        // getBytes uses the platform default charset, and Base64.DEFAULT wraps long output and
        // ends it with a newline, which xorEncode later encodes too.
        return Base64.encodeToString(result.getBytes(), Base64.DEFAULT);
    }

    /**
     * App信息上报
     *
     * @param context 上下文环境
     */
    public static void reportAppInfo(Context context) {
        // The channel number is the second element of the channel info list.
        String channelNum = PackageUtil.getChannelInfo(context).get(1);

        // 拼接、编码数据
        String appInfo = joinAndEncodeBase64(
                DeviceUtils.getDeviceId(context),
                "YOUR_APP_ID",
                "YOUR_APP_NAME",
                "YOUR_APP_NAME",
                PackageUtil.getVersionName(context.getPackageManager(), context.getPackageName()),
                "Android",
                "" + Build.VERSION.SDK_INT,
                DeviceUtils.getMacAddress(context),
                Build.MODEL,
                channelNum);

        Map<String, Object> params = new HashMap<>();
        // The Base64 text is XORed and hex-encoded, then sent as the single "code" form field.
        params.put("code", xorEncode(appInfo));

        // The request runs asynchronously through xUtils, and every callback is empty, so the
        // response and any failure are ignored.
        postParams(REPORT_URL, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 以 POST 方式提交参数
     *
     * @param url      请求地址
     * @param map      请求参数
     * @param callback 回调
     *
     * @return 可取消的请求
     */
    public static <T> Callback.Cancelable postParams(String url, Map<String, Object> map, Callback.CommonCallback<T> callback) {
        RequestParams params = new RequestParams(url);
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                params.addParameter(entry.getKey(), entry.getValue());
            }
            // The SSL socket factory is set only when map is non-null; a null map posts no
            // parameters with the default factory.
            params.setSslSocketFactory(SslUtils.getSslSocketFactory());
        }
        return org.xutils.x.http().post(params, callback);
    }

    /**
     * 按照一个密钥进行异或加密
     *
     * @param text 待加密值
     *
     * @return 加密后的字符串
     */
    public static String xorEncode(String text) {
        char[] textArr = text.toCharArray();
        StringBuilder builder = new StringBuilder();
        int j = 0;
        for (int i = 0; i < textArr.length; i++, j++) {
            // j returns to zero whenever it reaches the key length, which is the same as using i %
            // key length.
            if (j == XOR_KEY.length) {
                j = 0;
            }

            // Base64 characters and the key are ASCII, so each result is below 128 and gives two
            // hex digits; for example 'Q' (0x51) ^ 'a' (0x61) = 0x30 becomes "30". The output is
            // twice as long as the input.
            int a = textArr[i] ^ XOR_KEY[j];
            builder.append(toHexByte(a));
        }

        return builder.toString();
    }

    /**
     * 整数转十六进制字符串
     *
     * @param i 整形数字
     *
     * @return 转换后的十六进制字符串
     */
    public static String toHexByte(int i) {
        String text = Integer.toHexString(i);
        // Single digits are zero-padded: 10 gives "a", then "0A"; 255 gives "FF". Values above 255
        // give more than two digits, and negative values give eight.
        String result = (text.length() == 1) ? '0' + text : text;
        return result.toUpperCase();
    }

}
