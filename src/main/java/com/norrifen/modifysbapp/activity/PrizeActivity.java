/*
 * Runs a scratch-card prize screen with a grid of recommended apps below it. onCreate picks a
 * random ad page and starts two independent requests: one for the prize state and one for the
 * apps. A successful prize reply fills the chance count, the prize codes a and b and the winner
 * logs, and only then does loadData bind the texts, the scratch listener and the marquee. The
 * first scratch sends a claim with the codes and keeps the returned token. Clearing the card opens
 * a contact form whose confirm button submits phone, QQ and that token. The change button reloads
 * the apps with a new random index.
 */
package com.norrifen.modifysbapp.activity;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.PrizeAppAdapter;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.model.PrizeItem;
import com.norrifen.modifysbapp.util.AppListUtils;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.DeviceUtils;
import com.norrifen.modifysbapp.util.DialogUtils;
import android.text.TextUtils;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.view.ScrathView;
import com.norrifen.modifysbapp.view.UpMarqueeView;
import com.wdj.ad.HttpCallBackInterface;
import com.wdj.ad.WDJmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 抽奖界面
 */
public class PrizeActivity extends BaseActivity implements View.OnClickListener {

    private TextView myPrizeText, chanceText, contentText, ruleText, sureText;
    private ImageView changeImage;
    private EditText phoneEdit, qqEdit;
    private RelativeLayout titleBackLayout;
    private View infoView;
    private UpMarqueeView marqueeView;
    private ScrathView scratchView;
    private GridView adGrid;
    private PrizeAppAdapter adapter;
    /**
     * prizeCodeA and prizeCodeB come from the prize reply, and prizeToken from the claim reply;
     * each stays null until its reply succeeds.
     */
    private String prizeCodeA, prizeCodeB, prizeToken, prizeStatus;
    private List<PrizeItem> prizeLogs;
    /**
     * Chances reported by the server. Scratching is allowed only while it is at least 1, and this
     * screen never decrements it.
     */
    private int remainingChances;
    private Dialog noChanceDialog, prizeDialog;
    /**
     * Rule text rendered as HTML into ruleText.
     */
    private String ruleHtml = "<p>1.活动是100%中奖几率，真实有效<br/> 2.奖品分实物和虚拟物品，中奖之后需要填写电话号码，请保持电话的畅通<br/> 3.中奖的玩家，客服会在3个工作日内联系你<br/>4.本次活动数量大，请各位骑士不要出现恶意刷奖的情况，否则取消参与的资格<br/> 5.本次活动最终解释权归示例应用所有</p>";
    private String claimText = "点击领取";
    private List<AppInfo> adItems;
    /**
     * Ad page index, always between 1 and 6. Math.random() is in [0,1), so 1 + r*6 lies in [1,7)
     * and the int cast gives 1 to 6.
     */
    private int randomIndex = 1;
    Random random = new Random();
    /**
     * Makes sure the claim request is sent at most once per activity instance.
     */
    private boolean prizeClaimed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize);
        initViews();
        randomIndex = (int) (1 + Math.random() * (6 - 1 + 1));
        loadPrizeInfo();
        loadAds();

    }

    @Override
    public void initViews() {
        titleBackLayout = (RelativeLayout) findViewById(R.id.title_layout_back);
        marqueeView = (UpMarqueeView) findViewById(R.id.prize_upmarqueeview);
        contentText = (TextView) findViewById(R.id.prize_content_tv);
        chanceText = (TextView) findViewById(R.id.prize_chance_tv);
        ruleText = (TextView) findViewById(R.id.prize_rule_tv);
        scratchView = (ScrathView) findViewById(R.id.prize_scrathview);
        adGrid = (GridView) findViewById(R.id.prize_down_griview);
        changeImage = (ImageView) findViewById(R.id.prize_change_iv);
        // The contact form is inflated here but not attached to the screen; onCleared shows it
        // inside a dialog.
        infoView = LayoutInflater.from(PrizeActivity.this).inflate(
                R.layout.prize_wirte_info, null);
        phoneEdit = (EditText) infoView.findViewById(R.id.prize_write_phone_et);
        qqEdit = (EditText) infoView.findViewById(R.id.prize_write_qq_et);
        sureText = (TextView) infoView.findViewById(R.id.prize_write_sure_tv);
        myPrizeText = (TextView) findViewById(R.id.prize_my_tv);
        sureText.setOnClickListener(this);
        titleBackLayout.setOnClickListener(this);
        changeImage.setOnClickListener(this);
        myPrizeText.setOnClickListener(this);
        // Html.fromHtml turns the rule markup into styled text.
        ruleText.setText(Html.fromHtml(ruleHtml));
        myPrizeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        myPrizeText.getPaint().setAntiAlias(true);
    }

    @Override
    public void loadData() {
        chanceText.setText("你的抽奖机会：" + remainingChances + "次");
        // prizeCodeB is HTML-escaped before it goes into the markup, and a null code shows only
        // the heading.
        contentText.setText(Html.fromHtml("<h1>恭喜你中奖啦！</h1>"
                + (prizeCodeB == null ? "" : TextUtils.htmlEncode(prizeCodeB)) + "<br/>"));
        scratchView.setClearListener(new ScrathView.ClearListener() {
            @Override
            public void onCleared(View view) {
                // A fully scratched card opens the contact form at the bottom. The text shows one
                // chance less (3 becomes 2), but only in the label: remainingChances itself is not
                // changed.
                prizeDialog = DialogUtils.showDialog(PrizeActivity.this,
                        infoView, 0,
                        Gravity.BOTTOM, false);
                if (remainingChances != 0)
                    chanceText.setText("你的抽奖机会："
                            + (remainingChances - 1) + "次");
            }

            @Override
            public boolean canScratch() {
                boolean canScratch = true;
                // With no chances left, scratching is refused. The dialog is built on the first
                // refusal, kept in noChanceDialog and shown again on later ones.
                if (remainingChances < 1) {
                    if (noChanceDialog == null) {
                        noChanceDialog = DialogUtils
                                .createGeneralDialog(
                                        PrizeActivity.this,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    View v) {
                                                noChanceDialog
                                                        .dismiss();
                                            }
                                        },
                                        null,
                                        "确定", "取消",
                                        getResources().getString(
                                                R.string.no_chance),
                                        true, false);
                    }
                    noChanceDialog.show();
                    canScratch = false;
                }
                return canScratch;
            }

            @Override
            public void onScratchEnd() {

            }

            @Override
            public void onScratchStart() {
                // Claims on the first scratch so the token can be ready by the time the form is
                // submitted.
                if (!prizeClaimed) {
                    claimPrize();
                    prizeClaimed = true;
                }
            }

        });
        // Needs prizeLogs, which the prize reply has just set.
        setupMarquee();
    }

    /**
     * Marquee item views. setupMarquee appends to this list and never clears it.
     */
    private List<View> views = new ArrayList<View>();

    private void setupMarquee() {
        // Builds one line per log entry in the form 恭喜:'nickname'获得prize name.
        for (int i = 0; i < prizeLogs.size(); i++) {
            View view = LayoutInflater.from(PrizeActivity.this).inflate(
                    R.layout.prize_info_layout, null);
            TextView infoText = (TextView) view.findViewById(R.id.prize_info_tv);
            infoText.setText("恭喜:'"
                    + prizeLogs.get(i).getUser_nickname() + "'获得"
                    + prizeLogs.get(i).getPrize_name());
            views.add(view);
        }
        marqueeView.setViews(views);
    }

    @Override
    protected void onResume() {
        // Redraws the app grid with its current data when the screen comes back.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_layout_back:
                finish();
                break;
            case R.id.prize_my_tv:
                AppNavigator.startActivity(PrizeActivity.this,
                        PrizeListActivity.class);
                break;
            case R.id.prize_change_iv:
                // Drops the adapter so onResume skips it. The grid keeps showing the old one until
                // loadAds sets a new adapter.
                adapter = null;
                randomIndex = (int) (1 + Math.random() * (6 - 1 + 1));
                loadAds();
                break;
            case R.id.prize_write_sure_tv:
                // Submits only when both phone and QQ are non-empty after trimming; otherwise the
                // tap does nothing.
                if (!ValidationUtils.isEmptyValue(phoneEdit
                        .getText().toString().trim())
                        && !ValidationUtils.isEmptyValue(qqEdit
                        .getText().toString().trim())) {
                    submitContactInfo();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 得到奖品信息列表
     */
    private void loadPrizeInfo() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", PrefsUtils.getString("uid"));
        // The device value is the encoded concatenation of IMEI and Android ID, and all three
        // prize requests send it the same way.
        map.put("imie", PackageUtil.encode(DeviceUtils.getImei(PrizeActivity.this) +
                DeviceUtils.getAndroidId(PrizeActivity.this)));
        map.put("crc", PrefsUtils.getString("crc"));
        HttpUtil.postRequest(AppConstants.prizePath, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("error");
                    // Any non-zero error, network failure or JSON error leaves the screen unbound:
                    // loadData runs only here.
                    if (code == 0) {
                        String prizeList = object.getString("prize_log");
                        prizeLogs = JSON.parseArray(prizeList, PrizeItem.class);
                        remainingChances = object.getInt("num");
                        prizeStatus = object.getString("status");
                        String prizeStr = object.getString("prize");
                        // The prize field may be empty, in which case codes a and b stay null and
                        // are sent as such by claimPrize.
                        if (ValidationUtils.isNotEmptyValue(prizeStr)) {
                            JSONObject prizeObject = new JSONObject(prizeStr);
                            prizeCodeA = prizeObject.getString("a");
                            prizeCodeB = prizeObject.getString("b");
                        }
                        loadData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 领取奖品
     */
    private void claimPrize() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", PrefsUtils.getString("uid"));
        map.put("imie", PackageUtil.encode(DeviceUtils.getImei(PrizeActivity.this) +
                DeviceUtils.getAndroidId(PrizeActivity.this)));
        map.put("crc", PrefsUtils.getString("crc"));
        // Sends back the codes from the prize reply; the server returns the token that
        // submitContactInfo needs.
        map.put("a", prizeCodeA);
        map.put("b", prizeCodeB);
        HttpUtil.postRequest(AppConstants.getPrizePath, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("error");
                    if (code == 0) {
                        // Kept for submitContactInfo. If this reply has not arrived or failed, the
                        // token stays null.
                        prizeToken = object.getString("a");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 提交联系方式
     */
    private void submitContactInfo() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", PrefsUtils.getString("uid"));
        map.put("imie", PackageUtil.encode(DeviceUtils.getImei(PrizeActivity.this) +
                DeviceUtils.getAndroidId(PrizeActivity.this)));
        map.put("crc", PrefsUtils.getString("crc"));
        map.put("phone", phoneEdit.getText().toString().trim());
        map.put("qq", qqEdit.getText().toString().trim());
        // The token from claimPrize ties this contact info to the claimed prize.
        map.put("a", prizeToken);
        HttpUtil.postRequest(AppConstants.prizeUserMsgPath, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("error");
                    if (code == 0) {
                        ToastUtils.showToast(PrizeActivity.this, "信息提交成功");
                        // prizeDialog was set in onCleared, which is the only way to reach this
                        // form.
                        prizeDialog.dismiss();
                    } else
                        ToastUtils.showToast(PrizeActivity.this, "信息提交失败，请稍后再试");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Rebuilt as a new LinkedList on each parse and returned as the ad list.
     */
    private List<AppInfo> linkedAds = new ArrayList<AppInfo>();
    List<AppInfo> adList = new ArrayList<AppInfo>();

    /**
     * 加载推荐应用列表
     */
    public void loadAds() {
        // randomIndex and 10 are passed through to getAds unchanged.
        WDJmanager.getInstance().getAds(new HttpCallBackInterface() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray ads = new JSONArray(result);
                    adList = parseAds(ads);
                    // An empty result or any parse exception leaves the grid's current adapter in
                    // place.
                    if (ValidationUtils.isNonEmptyList(adList)) {
                        // Installed apps are filtered out before the grid shows the list.
                        adItems = AppListUtils.removeInstalledApps(PrizeActivity.this, adList);
                        adapter = new PrizeAppAdapter(PrizeActivity.this, adItems,
                                PrizeActivity.this);
                        adGrid.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
            }

            private List<AppInfo> parseAds(JSONArray json) throws JSONException {
                JSONObject obj;
                AppInfo app;
                linkedAds = new LinkedList<AppInfo>();
                for (int i = 1; i < json.length(); i++) {
                    // Each element is read as a string and parsed again as an object.
                    obj = new JSONObject(json.getString(i));
                    app = new AppInfo();
                    app.setIcon(obj.getString("icon"));
                    app.setPojie("0");
                    app.setDownUrl(obj.getString("url"));
                    app.setDownSize(obj.getString("downloadCount"));
                    app.setShowFileSize(formatFileSize(obj.getString("FileSize")));
                    app.setTitle(obj.getString("title"));
                    app.setBriefContent(obj.getString("description"));
                    app.setAppID(obj.getString("id"));
                    app.setIntro(obj.getString("description"));
                    app.setImg(obj.getString("img"));
                    // Fixed model id and apk id give every entry from this source the same
                    // markers.
                    app.setModelid("12");
                    app.setApkid("wandou");
                    app.setPackName(obj.getString("packageName"));
                    // An empty md5 is replaced with a fixed default value.
                    if (ValidationUtils.isEmptyValue(obj.getString("md5")))
                        app.setMd5Wan("0096738ac3e24909aaa70f85c9b86542");
                    else app.setMd5Wan(obj.getString("md5"));
                    app.setApkid("wandou");
                    app.setPojie("0");
                    // Wraps the single URL as a JSON array string, so "u" becomes ["u"].
                    app.setDownUrl_arr("[\"" + obj.getString("url") + "\"]");
                    try {
                        String detailParam = obj.getString("detailParam");
                        // Takes the text after the last "bid=" up to the next "&", so
                        // "x?bid=123&y=1" yields "123". With no "&" after it, substring(0, -1)
                        // throws and the catch stores the whole detailParam instead.
                        String substring = detailParam.substring(detailParam.lastIndexOf("bid=") + 4);
                        substring = substring.substring(0, substring.indexOf("&"));
                        app.setDetailParam(substring);
                    } catch (Exception e) {
                        app.setDetailParam(obj.getString("detailParam"));
                    }
                    linkedAds.add(app);
                }
                return linkedAds;
            }
        }, randomIndex, 10);
    }

    /**
     * Converts a byte count to whole megabytes by integer division: "5242880" gives "5M" and
     * "1000000" gives "0M". Text that is not a number keeps the "10M" default.
     */
    private String formatFileSize(String str) {
        String fileSize = "10M";
        try {
            fileSize = (Integer.valueOf(str) / 1024 / 1024) + "M";
        } catch (Exception ignored) {
        }
        return fileSize;
    }

}
