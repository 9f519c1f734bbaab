/*
 * Shows another user's profile page. onCreate reads the viewer's id from preferences and the
 * profile owner's id from the launching Intent, binds the views, then requests the profile from
 * the server. When the reply's error field is "0", the parsed UserInfo is kept in a field and
 * loadData fills the header, counts, gender and follow button from it. Tapping the follow button
 * changes the button and the stored is_attention flag at once, then sends a follow or unfollow
 * request: success adjusts the fan count, and a request error restores the flag and button. The
 * other rows open list screens for the profile owner.
 */
package com.norrifen.modifysbapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.UserInfo;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.NetworkUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.CircleTransform;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for its own views and as the reload listener of the error layout.
 */
public class OtherPersonalActivity extends BaseActivity implements View.OnClickListener, LoadDataErrorLayout.ReloadListener {


    private ImageView userIconView;
    private TextView nickNameView;
    private TextView pointView;
    private TextView signView;
    private ImageView genderView;
    private ImageView honorView;
    private ImageView backgroundView;
    private TextView followNumView;
    private TextView fansNumView;
    private TextView returnView;
    /**
     * Profile owner's id, taken from the "userid" Intent extra and sent with every request and
     * every screen opened from here.
     */
    private String otherUserId;
    /**
     * Viewing user's id, read from the "uid" preference and sent as "userId" in the profile,
     * follow and unfollow requests.
     */
    private String currentUserId;
    private RelativeLayout fansLayout;
    private RelativeLayout followLayout;
    private RelativeLayout postLayout;
    private RelativeLayout spareLayout;
    private RelativeLayout followQuanziLayout;
    /**
     * Stays null until the first profile reply with error "0" is parsed, so follow taps are
     * ignored until then.
     */
    private UserInfo userInfo;
    private TextView attentionButton;
    private LoadDataErrorLayout errorLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_personal_center );
        // Both ids are read before loadUserInfo, because its request parameters are built from
        // them.
        currentUserId = PrefsUtils.getString("uid");
        otherUserId=getIntent().getStringExtra("userid");
        // initViews must run first: loadUserInfo builds its callback with errorLayout, and
        // loadData writes into the views found there.
        initViews();
        loadUserInfo();
    }
    @Override
    public void initViews() {
        errorLayout = (LoadDataErrorLayout) findViewById(R.id.load_data_error_layout);
        userIconView = ViewUtil.findActivityView(this, R.id.other_centre_usericon);
        nickNameView = ViewUtil.findActivityView(this, R.id.other_nick_name);
        pointView = ViewUtil.findActivityView(this, R.id.other_point);
        signView = ViewUtil.findActivityView(this, R.id.other_sign);
        genderView = ViewUtil.findActivityView(this, R.id.other_gender);
        honorView = ViewUtil.findActivityView(this, R.id.other_honnr);
        returnView = ViewUtil.findActivityView(this, R.id.return_tv);
        backgroundView = ViewUtil.findActivityView(this, R.id.other_centre_userbg);
        followNumView = ViewUtil.findActivityView(this, R.id.personal_other_followNum);
        fansNumView = ViewUtil.findActivityView(this, R.id.personal_other_fansNum);
        // Only this button and the views passed to ViewUtil.setClickListener below reach onClick,
        // which tells them apart by view id.
        attentionButton = (TextView)ViewUtil.findActivityView(this, R.id.other_guanzhu_bt);
        attentionButton.setOnClickListener(this);

        fansLayout = ViewUtil.findActivityView(this, R.id.personal_other_fans);
        followLayout = ViewUtil.findActivityView(this, R.id.personal_other_follow);
        postLayout = ViewUtil.findActivityView(this, R.id.personal_other_tiezi);
        followQuanziLayout = ViewUtil.findActivityView(this,R.id.personal_other_follow_quanzi);



        ViewUtil.setClickListener(returnView,this);

        ViewUtil.setClickListener(fansLayout,this);
        ViewUtil.setClickListener(followLayout,this);
        ViewUtil.setClickListener(postLayout,this);
        ViewUtil.setClickListener(followQuanziLayout,this);


        errorLayout = (LoadDataErrorLayout) findViewById(R.id.load_data_error_layout);
    }

    /**
     * Runs only from the profile request's success callback, after userInfo has been set. Any
     * exception stops the remaining steps, leaving later views at their layout defaults, and is
     * only printed.
     */
    @Override
    public void loadData() {


        try{
            // An empty avatar skips the load and keeps the layout's image. Otherwise the URL is
            // cropped to a circle, and a gray circle is shown while loading and on failure.
            if (ValidationUtils.isNotEmptyValue(userInfo.getAvatar())) {
                Glide
                        .with(this)
                        .load(userInfo.getAvatar())
                        .bitmapTransform(new CircleTransform(this))
                        .placeholder(R.drawable.gray_circle)
                        .error(R.drawable.gray_circle)
                        .into(userIconView);
            }
            if (ValidationUtils.isNotEmptyValue(userInfo.getBackpic())) {
                Glide
                        .with(this)
                        .load(userInfo.getBackpic())
                        .asBitmap()
                        .placeholder(R.drawable.gray_bg)
                        .error(R.drawable.gray_bg)
                        .into(backgroundView);

            }

            if (ValidationUtils.isNotEmptyValue(userInfo.getNickname())) {
                nickNameView.setText(userInfo.getNickname());
            } else {
                // An empty nickname is replaced by a fixed placeholder name instead of leaving the
                // view blank.
                nickNameView.setText("无名氏");
            }

            if (ValidationUtils.isEmptyValue(userInfo.getHonor())) {
                honorView.setVisibility(View.GONE);
            } else {


                // The honor value is either a URL, loaded directly, or a name that
                // ListViewUtil.getDrawableId turns into a drawable resource id.
                if (ListViewUtil.isUrl(userInfo.getHonor())) {
                    Glide.with(this).load(userInfo.getHonor()).asBitmap().error(R.drawable.gray_bg).placeholder(R.drawable.gray_bg).into(honorView);
                } else {
                    Glide.with(this).load(ListViewUtil.getDrawableId(this,userInfo.getHonor())).asBitmap().error(R.drawable.gray_bg).placeholder(R.drawable.gray_bg).into(honorView);

                }


            }

            if (ValidationUtils.isEmptyValue(userInfo.getSign())) {
                signView.setText("TA很懒什么也没留下");
            } else {
                signView.setText(userInfo.getSign());
            }
            // The counts arrive as strings and are shown unchanged. An empty value is shown as
            // "0".
            if (ValidationUtils.isEmptyValue(userInfo.getAttentionCount())) {
                followNumView.setText("0");
            } else {
                followNumView.setText(userInfo.getAttentionCount());
            }

            if (ValidationUtils.isEmptyValue(userInfo.getFansCount())) {
                fansNumView.setText("0");
                // Writing "0" back gives addAttention a non-empty count to increment, so following
                // here turns the shown "0" into "1".
                userInfo.setFansCount("0");
            } else {
                fansNumView.setText(userInfo.getFansCount());
            }
            if (ValidationUtils.isEmptyValue(userInfo.getPoint())) {
                pointView.setText("0");
            } else {
                pointView.setText(userInfo.getPoint());
            }
            // An empty gender, or any value other than "boy", shows the female icon.
            if (ValidationUtils.isEmptyValue(userInfo.getGender())) {
                genderView.setBackgroundResource(R.drawable.mine_female);
            } else if ("boy".equals(userInfo.getGender())) {
                genderView.setBackgroundResource(R.drawable.mine_male);
            } else {
                genderView.setBackgroundResource(R.drawable.mine_female);
            }
            // "0" shows the follow style. Any other value, null included, shows the cancel style.
            // The same two backgrounds are swapped in onClick and the request callbacks.
            if ("0".equals(userInfo.getIs_attention())){
                attentionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.otherperson_guanzhu_sl));
            }else {
                attentionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.otherperson_cancel_sl));
            }


        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Sends the viewer id, the owner id and the stored "crc" value. The callback gets errorLayout
     * so that LoadErrorCallback can use it.
     */
    private void loadUserInfo() {
        Map<String,Object> params = new HashMap<String,Object>();

        params.put("userId",currentUserId);
        params.put("otherUserId",otherUserId);
        params.put("crc", PrefsUtils.getString("crc"));
        HttpUtils.request(AppConstants.userInfoPath, params, new LoadErrorCallback<String>(this,errorLayout){
            @Override
            public void onSuccess(String results) {
                // The error view is hidden on any successful HTTP reply, even when the error code
                // turns out not to be "0".
                errorLayout.hideError();

                JSONObject parseObject = JSON.parseObject(results);
                String error = parseObject.getString("error");
                // Only error "0" parses the data. Any other code leaves userInfo null and the
                // views unfilled.
                if ("0".equals(error)){

                    String jsonData = parseObject.getString("data");
                    userInfo = JSON.parseObject(jsonData, UserInfo.class);
                    loadData();
                }

            }
        });
    }

    /**
     * Time of the last accepted follow-button tap, 0 at start, so the first tap always passes the
     * 3000 ms check.
     */
    private long lastClickTime;
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case  R.id.return_tv:
                finish();
                break;
            case  R.id.other_guanzhu_bt:
                // ignore repeated taps within 3 seconds
                if (userInfo != null && System.currentTimeMillis() - lastClickTime > 3000) {
                    // Optimistic update: the button and flag change before the request is sent,
                    // and only the request's onError puts them back. For example, a tap at time t
                    // is accepted, one at t+2000 is dropped, and one at t+3001 is accepted again.
                    if ("0".equals(userInfo.getIs_attention())) {
                        attentionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.otherperson_cancel_sl));
                        userInfo.setIs_attention("1");
                        addAttention();
                        // The timestamp is set only when a request is actually sent, so taps made
                        // before the profile loads do not start the 3-second window.
                        lastClickTime = System.currentTimeMillis();
                    } else {
                        attentionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.otherperson_guanzhu_sl));
                        userInfo.setIs_attention("0");
                        cancelAttention();
                        lastClickTime = System.currentTimeMillis();
                    }
                }
                break;
            case R.id.personal_other_fans:
                // The fans and follow rows open the same GuanzhuActivity and differ only in the
                // "extra" value. Both are skipped when NetworkUtil reports no network.
                if(!NetworkUtil.NetType.NET_NO.equals(NetworkUtil.getNetworkType(this))){
                    Intent intent = new Intent();
                    intent.putExtra("extra","4");
                    intent.putExtra("id",otherUserId);
                    intent.setClass(this,GuanzhuActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.personal_other_follow:
                if(!NetworkUtil.NetType.NET_NO.equals(NetworkUtil.getNetworkType(this))){
                    try {
                        Intent intent = new Intent();
                        intent.putExtra("extra","3");
                        intent.putExtra("id",otherUserId);
                        intent.setClass(this,GuanzhuActivity.class);
                        startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.personal_other_tiezi:
                // Opens the owner's posts with "userId" and "other" extras, again only when a
                // network is present.
                if(!NetworkUtil.NetType.NET_NO.equals(NetworkUtil.getNetworkType(this))){
                    try {
                        Intent intent = new Intent();
                        intent.putExtra("userId",otherUserId);
                        intent.putExtra("other","2");
                        intent.setClass(this,PostTrendsActivity.class);
                        startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.personal_other_follow_quanzi:
                // Unlike the three rows above, this one opens GameCollectionActivity without
                // checking the network.
                Intent intent = new Intent();
                intent.putExtra("userId",otherUserId);
                intent.putExtra("type","2");
                intent.setClass(this,GameCollectionActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }

    }

    /**
     * Asks the server to unfollow the owner. The viewer's flag has already been set to "0" by
     * onClick.
     */
    private void cancelAttention() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", currentUserId);
        params.put("attention_userId", otherUserId);
        HttpUtils.request(AppConstants.attentionNoCarePath, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject resultJson = JSONObject.parseObject(result);

                if ("0".equals(resultJson.getString("error"))) {


                        // The fan count is lowered by one but never below zero: "5" becomes "4",
                        // while "0" stays "0". An empty count leaves the view unchanged.
                        if (ValidationUtils.isNotEmptyValue(userInfo.getFansCount())) {
                            if (Integer.valueOf(userInfo.getFansCount()) > 0) {
                                String fansCount = (Integer.valueOf(userInfo.getFansCount()) - 1) + "";
                                userInfo.setFansCount(fansCount);
                                fansNumView.setText(fansCount);
                            } else {
                                fansNumView.setText("0");
                            }
                        }


                } else {

                    // A non-"0" code only shows the toast. The optimistic state set in onClick
                    // stays as it is.
                    ToastUtils.showToast(OtherPersonalActivity.this, "取消失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A request error restores the followed state that onClick cleared, so the button
                // again offers to cancel.
                attentionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.otherperson_cancel_sl));
                userInfo.setIs_attention("1");
                ToastUtils.showToast(OtherPersonalActivity.this, "取消失败");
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
     * Asks the server to follow the owner. The flag has already been set to "1" by onClick.
     */
    private void addAttention() {

        Map<String, Object> params = new HashMap<>();
        params.put("userId", currentUserId);
        params.put("attention_userId", otherUserId);

        HttpUtils.request(AppConstants.attentionConcernPath, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The try catches failures to parse the reply or the count, such as a non-numeric
                // fan count, and prints them without changing the view.
                try {
                    JSONObject resultJson = JSONObject.parseObject(result);
                    if ("0".equals(resultJson.getString("error"))) {

                            // The fan count rises by one, for example "5" to "6". An empty count
                            // is left as it is, which loadData prevents by storing "0".
                            if (ValidationUtils.isNotEmptyValue(userInfo.getFansCount())) {
                                String fansCount = (Integer.valueOf(userInfo.getFansCount()) + 1) + "";
                                userInfo.setFansCount(fansCount);
                                fansNumView.setText(fansCount);
                            }

                    } else {

                        ToastUtils.showToast(OtherPersonalActivity.this, "关注失败");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A request error restores the not-followed state that onClick replaced.
                attentionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.otherperson_guanzhu_sl));
                userInfo.setIs_attention("0");
                ToastUtils.showToast(OtherPersonalActivity.this, "关注失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onReload() {

    }
}
