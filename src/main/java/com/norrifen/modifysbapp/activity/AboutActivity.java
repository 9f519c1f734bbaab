/*
 * Shows an about screen with a link to a web page and a contact row whose number is cached in
 * preferences together with the time it was fetched. onCreate shows the cached number. It calls
 * loadServiceQq when nothing is cached, or when the cache is older than twelve hours, in both
 * cases only if some network is available. loadServiceQq posts the app version; when the
 * response's error value is 0, it stores the returned number and the current time and updates the
 * text view. Tapping the contact row opens a chat with the cached number if a particular package
 * is installed, and otherwise shows a toast.
 */
package com.norrifen.modifysbapp.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.NetworkUtil;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AboutActivity extends BannerBaseActivity {


    TextView qqText;
    RelativeLayout kefuLayout;
    private LoadDataErrorLayout errorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_about);
        setTitleRes(R.string.app_name);
        // setupViews must run before the cache check, because it looks up qqText, which the code
        // below writes to.
        setupViews();
        // the cached QQ number is refreshed from the server after 12 hours
        if (!ValidationUtils.isEmptyValue(PrefsUtils.getString("qq"))) {
            // 12 * 60 * 60 * 1000 = 43,200,000 ms. A number fetched 13 hours ago (46,800,000 ms)
            // is stale and gets refreshed.
            if ((System.currentTimeMillis() - PrefsUtils.getLong("lastTime")) > 12 * 60 * 60 * 1000) {
                // The stale number is shown right away, so the view is filled while the refresh
                // request is in flight.
                ViewUtil.setTextIfChanged(qqText, PrefsUtils.getString("qq"));

                NetworkUtil.NetType type = NetworkUtil.getNetType(this);
                // When the cache is stale and there is no network, nothing is requested and the
                // stale cached value stays shown.
                if (type != NetworkUtil.NetType.NET_NO) {
                    try {
                        // loadServiceQq posts the request that refreshes the cached number and
                        // its timestamp.
                        loadServiceQq();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                // A fresh cache is shown without any request.
                ViewUtil.setTextIfChanged(qqText, PrefsUtils.getString("qq"));
            }
        } else {
            // With nothing cached, only the network request can fill the view; without a network
            // connection the layout's own text stays.
            NetworkUtil.NetType type = NetworkUtil.getNetType(this);
            if (type != NetworkUtil.NetType.NET_NO) {
                try {
                    loadServiceQq();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }


    /**
     * API 11 and later use ClipData with the fixed label "label"; older versions fall back to the
     * text-only clipboard service.
     */
    @SuppressWarnings("deprecation")
    public void copyToClipboard(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", text);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
    }

    public void loadServiceQq() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("version", com.norrifen.modifysbapp.config.AppConstants.version);
        HttpUtil.post(com.norrifen.modifysbapp.config.AppConstants.customServicePath, param, new LoadErrorCallback<String>(this, errorLayout) {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws JSONException when "error" is missing or not a number; the
                    // catch below then leaves the cache untouched.
                    int error = jsonObject.getInt("error");
                    if (error == 0) {
                        long time = System.currentTimeMillis();
                        String qq = jsonObject.getString("qq");
                        // The number and the time are saved even when the number is empty; only
                        // the text view update below is skipped in that case.
                        PrefsUtils.putString2("qq", qq);
                        PrefsUtils.putLong2("lastTime", time);
                        if (!ValidationUtils.isEmptyValue(qq)) {
                            ViewUtil.setTextIfChanged(qqText, qq);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }


    public void setupViews() {
        ViewUtil.setActivityClickListenerById(this, R.id.relative_add, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The page address is the API host plus "/web/home", passed to the web view
                // activity under the key "url".
                bundle.putString("url", com.norrifen.modifysbapp.config.AppConstants.apiHost + "/web/home");
                AppNavigator.startActivityWithBundle(AboutActivity.this, MyWebViewActivity.class, bundle);

            }
        });

        qqText = (TextView) ViewUtil.findActivityView(this,R.id.textView_num);
        kefuLayout = (RelativeLayout) ViewUtil.findActivityView(this,R.id.relative_kefu);

        kefuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The chat URL is launched only when that package is installed; otherwise a
                    // toast is shown. Either way the number comes from preferences, not from the
                    // text view.
                    if(PackageUtil.isPackageInstalled(getPackageManager(), "com.tencent.mobileqq")){
                        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + PrefsUtils.getString("qq");
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        ToastUtils.showToast(AboutActivity.this, "要先加妹子好友哦");
                    }else{
                        ToastUtils.showToast(AboutActivity.this, "QQ未安装,不能找妹子哦");
                    }

                } catch (Exception e) {
                    // Swallows failures from parsing the URL or from startActivity, so a tap never
                    // crashes the screen.
                    e.printStackTrace();
                }
            }
        });
    }
}
