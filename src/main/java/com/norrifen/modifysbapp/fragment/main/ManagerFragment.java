/*
 * Builds the account management page: a user header (avatar, nickname, counts, level and honor
 * badges, experience bar), a horizontal row of at most five of the user's games, and a set of
 * shortcut entries that each open another screen. Views are looked up in onActivityCreated after
 * onCreateView has inflated the layout, and a single click handler dispatches on the view id. User
 * info and games are fetched each time the page becomes visible and again when a "login" broadcast
 * arrives. The user info callback stores the parsed UserInfo so the avatar click can pass it on,
 * and stored preferences supply the uid, token and crc used by requests and links.
 */
package com.norrifen.modifysbapp.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.AppDownManagerActivity;
import com.norrifen.modifysbapp.activity.GameCollectionActivity;
import com.norrifen.modifysbapp.activity.GetMoneyActivity;
import com.norrifen.modifysbapp.activity.GuanzhuActivity;
import com.norrifen.modifysbapp.activity.MessageforMeActivity;
import com.norrifen.modifysbapp.activity.MyGameActivity;
import com.norrifen.modifysbapp.activity.MyGiftActivity;
import com.norrifen.modifysbapp.activity.MyWebViewActivity;
import com.norrifen.modifysbapp.activity.PostTrendsActivity;
import com.norrifen.modifysbapp.activity.SettingActivity;
import com.norrifen.modifysbapp.activity.UpdateAppActivity;
import com.norrifen.modifysbapp.activity.UserSettingActivity;
import com.norrifen.modifysbapp.activity.WelfareActivity;
import com.norrifen.modifysbapp.adapter.ManagerGameAdapter;
import com.norrifen.modifysbapp.appuninstalls.AppUnInstallManagerActivity;
import com.norrifen.modifysbapp.applist.AppReporter;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.mobilephoneclears.MobilePhoneCacheClearActivity;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.model.UserInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ReceiverUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.CircleTransform;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.weixinhb.WeiXinHongBaoActivity;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 管理页
 */
public class ManagerFragment extends Fragment implements View.OnClickListener, LoadDataErrorLayout.ReloadListener {
    /**
     * Games shown in the horizontal row, holding at most five entries; kept across refreshes so a
     * failed reload can leave the previous row visible.
     */
    List<AppInfo> games;
    /**
     * Inflated layout root; initViews searches it, so it must be set by onCreateView first.
     */
    private View rootView;
    private LinearLayout collectionLayout, messageLayout, giftLayout, speedLayout, downManagerLayout, fansLayout,
            attentionLayout, postsLayout, coinLayout, unInstallLayout, redBagLayout, reserveLayout, updateLayout,
            taskLayout, shareLayout, shopLayout;
    private ImageView userIcon, settingIcon, genderIcon, progressIcon, levelIcon, honorIcon;
    private TextView nickNameText, bindText, fansCountText, attentionCountText, postsCountText, coinCountText,
            experienceText;
    private RelativeLayout titleLayout;
    private RecyclerView gameRecyclerView;

    /**
     * Last user info parsed from the server; stays null until a successful load, and the avatar
     * click only opens the editor once it is set.
     */
    private UserInfo userInfo;

    /**
     * Created and registered once per fragment instance, then unregistered in onDestroy.
     */
    private LoginReceiver loginReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.main_managerf_layout, container, false);
        // Detaches the view from any parent it may already have, since a view handed back to the
        // fragment manager must not have one.
        ViewGroup vg = (ViewGroup) rootView.getParent();
        if (vg != null) {
            vg.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rootView is ready for the lookups inside initViews.
        initViews();

        // The null check keeps a second onActivityCreated on the same instance from registering
        // another receiver for the same action.
        if (loginReceiver == null) {
            loginReceiver = new LoginReceiver();
            ReceiverUtils.registerActions(getActivity(), loginReceiver, "login");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            loadUserInfo();
            loadGames();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onActivityCreated so the receiver does not outlive the
        // fragment.
        ReceiverUtils.unregister(getActivity(), loginReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported to both analytics services under matching names, so
        // onPause must stay symmetric with onResume.
        MobclickAgent.onPageStart("ManagerFragment");
        TCAgent.onPageStart(getActivity(), getClass().toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ManagerFragment");
        TCAgent.onPageEnd(getActivity(), getClass().toString());
    }

    /**
     * Binds every view from rootView, routes clicks on the entry views to onClick, and gives the
     * game list a horizontal layout manager. The casts assume the layout types match the ids; a
     * mismatch throws ClassCastException here.
     */
    private void initViews() {
        collectionLayout = (LinearLayout) ViewUtil.findChildView(rootView, R.id.manager_cat_collection_ly);
        messageLayout = (LinearLayout) ViewUtil.findChildView(rootView, R.id.manager_cat_msg_ly);
        giftLayout = (LinearLayout) ViewUtil.findChildView(rootView, R.id.manager_cat_gift_ly);
        speedLayout = (LinearLayout) ViewUtil.findChildView(rootView, R.id.manager_cat_speed_ly);
        downManagerLayout = (LinearLayout) ViewUtil.findChildView(rootView, R.id.manager_cat_downmanager_ly);
        fansLayout = (LinearLayout) ViewUtil.findChildView(rootView, R.id.main_managerf_fans_layout);
        attentionLayout = (LinearLayout) ViewUtil.findChildView(rootView, R.id.main_managerf_attention_layout);
        postsLayout = (LinearLayout) ViewUtil.findChildView(rootView, R.id.main_managerf_posts_layout);
        coinLayout = (LinearLayout) ViewUtil.findChildView(rootView, R.id.main_managerf_coin_layout);
        unInstallLayout = (LinearLayout) ViewUtil.findChildView(rootView, R.id.manager_cat_un_installly);
        redBagLayout = (LinearLayout) ViewUtil.findChildView(rootView, R.id.manager_cat_red_bag_ly);
        reserveLayout = (LinearLayout) ViewUtil.findChildView(rootView, R.id.manager_cat_yuyue_ly);
        taskLayout = (LinearLayout) ViewUtil.findChildView(rootView, R.id.manager_cat_my_renwu_ly);
        shareLayout = (LinearLayout) ViewUtil.findChildView(rootView, R.id.manager_cat_share_ly);
        titleLayout = (RelativeLayout) ViewUtil.findChildView(rootView, R.id.main_managerf_title_layout);
        gameRecyclerView = (RecyclerView) ViewUtil.findChildView(rootView, R.id.main_managerf_one_recyclerview);
        userIcon = (ImageView) ViewUtil.findChildView(rootView, R.id.posts_item_userIcon);
        settingIcon = (ImageView) ViewUtil.findChildView(rootView, R.id.main_managerf_setting_iv);
        genderIcon = (ImageView) ViewUtil.findChildView(rootView, R.id.posts_item_gender_iv);
        progressIcon = (ImageView) ViewUtil.findChildView(rootView, R.id.main_managerf_progress_iv);
        levelIcon = (ImageView) ViewUtil.findChildView(rootView, R.id.main_managerf_level_iv);
        honorIcon = (ImageView) ViewUtil.findChildView(rootView, R.id.main_managerf_honor_iv);
        nickNameText = (TextView) ViewUtil.findChildView(rootView, R.id.main_managerf_nick_name_tv);
        bindText = (TextView) ViewUtil.findChildView(rootView, R.id.main_manager_isbind_tv);
        fansCountText = (TextView) ViewUtil.findChildView(rootView, R.id.main_managerf_fans_count_tv);
        attentionCountText = (TextView) ViewUtil.findChildView(rootView, R.id.main_managerf_attention_count_tv);
        postsCountText = (TextView) ViewUtil.findChildView(rootView, R.id.main_managerf_posts_count_tv);
        coinCountText = (TextView) ViewUtil.findChildView(rootView, R.id.main_managerf_coin_count_tv);
        experienceText = (TextView) ViewUtil.findChildView(rootView, R.id.main_managerf_experience_tv);
        shopLayout = (LinearLayout) ViewUtil.findChildView(rootView, R.id.manager_cat_shop_layout);
        updateLayout = (LinearLayout) ViewUtil.findChildView(rootView, R.id.manager_updata_layouts);


        // Every clickable view shares this fragment as its listener; onClick tells them apart by
        // id, so a new entry needs both a listener here and a case there.
        collectionLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        speedLayout.setOnClickListener(this);
        downManagerLayout.setOnClickListener(this);

        fansLayout.setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        postsLayout.setOnClickListener(this);
        coinLayout.setOnClickListener(this);

        unInstallLayout.setOnClickListener(this);
        redBagLayout.setOnClickListener(this);
        reserveLayout.setOnClickListener(this);
        taskLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        bindText.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);

        // A horizontal manager makes the game row scroll sideways instead of stacking.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        gameRecyclerView.setLayoutManager(layoutManager);

    }


    // 更新用户信息
    private void updateUserInfo(UserInfo info) {
        try {
            nickNameText.setText(info.getNickname());
            if (info.getAvatar() != null) {
                // The avatar is cropped to a circle and falls back to a gray circle while loading
                // or on error; a null avatar leaves the current image unchanged.
                Glide.with(this).load(info.getAvatar()).transform(new CircleTransform(getActivity())).error(R.drawable
                        .gray_circle).placeholder(R.drawable.gray_circle).into(userIcon);
            }
            // Counts are passed to setText exactly as the model returns them.
            fansCountText.setText(info.getFansCount());
            attentionCountText.setText(info.getAttentionCount());
            postsCountText.setText(info.getCard_num());
            coinCountText.setText(info.getAmount());
            // Shows current and next-level points, for example "经验值：30/120".
            experienceText.setText("经验值：" + info.getPoint() + "/" + info.getPoint_next());

            // An empty icon hides the view. The load branch sets it visible again.
            if (ValidationUtils.isNotEmptyValue(info.getLevel_icon())) {
                // 等级
                levelIcon.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(info.getLevel_icon()).into(levelIcon);
            } else {
                levelIcon.setVisibility(View.GONE);
            }
            if (ValidationUtils.isNotEmptyValue(info.getHonor_icon())) {
                // 称号
                honorIcon.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(info.getHonor_icon()).into(honorIcon);
            } else {
                honorIcon.setVisibility(View.GONE);
            }
            if (ValidationUtils.isNotEmptyValue(info.getGender())) {
                // 性别
                genderIcon.setVisibility(View.VISIBLE);
                // Only the exact value "boy" selects the boy icon; any other non-empty gender
                // shows the girl icon.
                if ("boy".equals(info.getGender())) {
                    genderIcon.setImageResource(R.drawable.sexy_boy);
                } else {
                    genderIcon.setImageResource(R.drawable.sexy_girl);
                }
            } else {
                genderIcon.setVisibility(View.GONE);
            }


            // The cast requires the progress image to be a ClipDrawable; any other drawable
            // throws, and the catch then skips the progress update.
            ClipDrawable drawable = (ClipDrawable) progressIcon.getDrawable();
            // 进度等级 = 当前积分 / 下级所需积分 * 10000
            double level = (Double.valueOf(info.getPoint()) / Double.valueOf(info.getPoint_next()) * 10000);
            progressIcon.setImageLevel((int) level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Login state is judged only by a non-empty stored token, not by whether user info loaded.
        if (ValidationUtils.isNotEmptyValue(PrefsUtils.getString("token"))) {
            // 已登录
            bindText.setVisibility(View.INVISIBLE);
        } else {
            // The same literal is used for the text and the span length, so the underline covers
            // the whole label.
            SpannableString sp = new SpannableString("登 陆");
            sp.setSpan(new UnderlineSpan(), 0, "登 陆".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            bindText.setText(sp);
            bindText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReload() {

    }

    @Override
    public void onClick(View v) {
        // Read once per click; the collection, message and posts entries open their screens only
        // when it is non-empty, while the other entries start regardless.
        String userId = PrefsUtils.getString("uid");
        switch (v.getId()) {
            case R.id.main_managerf_setting_iv:
                // 系统设置
                // 计数
                MobclickAgent.onEvent(getActivity(), "manager_seting");
                AppNavigator.startActivity(getActivity(), SettingActivity.class);
                break;
            case R.id.posts_item_userIcon:
                // 修改用户信息
                if (ValidationUtils.isNotEmptyValue(userInfo)) {
                    // 计数
                    MobclickAgent.onEvent(getActivity(), "manager_icon");
                    Intent intent = new Intent(getActivity(), UserSettingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", userInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.main_manager_isbind_tv:
                // 状态
                MobclickAgent.onEvent(getActivity(), "manager_bind");
                ToastUtils.showToast(getActivity(), "功能开发中...");
                break;
            case R.id.main_managerf_fans_layout:
                // 粉丝列表
                MobclickAgent.onEvent(getActivity(), "manager_fans");
                Intent intent = new Intent();
                // Fans and attention open the same screen and differ only by "extra": "2" for
                // fans, "1" for attention.
                intent.putExtra("extra", "2");
                // Reads the uid from preferences again; it is the same stored value as userId.
                intent.putExtra("id", PrefsUtils.getString("uid"));
                intent.setClass(getActivity(), GuanzhuActivity.class);
                startActivity(intent);
                break;
            case R.id.main_managerf_attention_layout:
                // 关注列表
                try {
                    MobclickAgent.onEvent(getActivity(), "manager_attention");
                    Intent attentionIntent = new Intent();
                    attentionIntent.putExtra("extra", "1");
                    attentionIntent.putExtra("id", userId);
                    attentionIntent.setClass(getActivity(), GuanzhuActivity.class);
                    startActivity(attentionIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.main_managerf_posts_layout:
                // 发布动态列表
                if (!ValidationUtils.isEmptyValue(userId)) {
                    MobclickAgent.onEvent(getActivity(), "manager_posts");
                    Intent postIntent = new Intent();
                    postIntent.putExtra("userId", userId);
                    // "other" is set to "1" together with the user id for the posts list screen.
                    postIntent.putExtra("other", "1");
                    postIntent.setClass(getActivity(), PostTrendsActivity.class);
                    startActivity(postIntent);
                }
                break;
            case R.id.main_managerf_coin_layout:
                // 赚金币
                MobclickAgent.onEvent(getActivity(), "manager_renwu");
                AppNavigator.startActivity(getActivity(), GetMoneyActivity.class);
                break;
            case R.id.main_managerf_title_layout:
                // 查看更多游戏
                MobclickAgent.onEvent(getActivity(), "manager_myagme");
                // The title bar above the game row opens the full game list; the reserve entry
                // below opens the same screen with a "my_reserve" extra.
                AppNavigator.startActivity(getActivity(), MyGameActivity.class);
                break;
            case R.id.manager_cat_collection_ly:
                // 我的收藏
                if (!ValidationUtils.isEmptyValue(userId)) {
                    MobclickAgent.onEvent(getActivity(), "manager_collection");
                    Intent collectionIntent = new Intent();
                    collectionIntent.putExtra("userId", userId);
                    // "type" is set to "1" together with the user id for the collection screen.
                    collectionIntent.putExtra("type", "1");
                    collectionIntent.setClass(getActivity(), GameCollectionActivity.class);
                    startActivity(collectionIntent);
                }

                break;
            case R.id.manager_cat_msg_ly:
                // 我的消息
                if (!ValidationUtils.isEmptyValue(userId)) {
                    MobclickAgent.onEvent(getActivity(), "manager_mymsg");
                    Bundle messageBundle = new Bundle();
                    messageBundle.putString("uid", userId);
                    AppNavigator.startActivityWithBundle(getActivity(), MessageforMeActivity.class, messageBundle);
                }

                break;
            case R.id.manager_cat_gift_ly:
                // 我的礼包
                MobclickAgent.onEvent(getActivity(), "manager_gift");
                Bundle giftBundle = new Bundle();
                // Unlike the collection and message entries, this passes userId even when it is
                // empty.
                giftBundle.putString("userId", userId);
                AppNavigator.startActivityWithBundle(getActivity(), MyGiftActivity.class, giftBundle);
                break;
            case R.id.manager_cat_yuyue_ly:
                // 预约游戏
                MobclickAgent.onEvent(getActivity(), "manager_myagme");
                Bundle reserveBundle = new Bundle();
                // The presence of this extra is what distinguishes the reserve list from the plain
                // game list opened by the title bar.
                reserveBundle.putString("my_reserve", "my_reserve");
                AppNavigator.startActivityWithBundle(getActivity(), MyGameActivity.class, reserveBundle);
                break;
            case R.id.manager_cat_downmanager_ly:
                // 下载管理
                MobclickAgent.onEvent(getActivity(), "manager_dowmanager");
                AppNavigator.startActivity(getActivity(), AppDownManagerActivity.class);
                break;
            case R.id.manager_cat_un_installly:
                //卸载清理
                MobclickAgent.onEvent(getActivity(), "manager_uninstall");
                AppNavigator.startActivity(getActivity(), AppUnInstallManagerActivity.class);
                TCAgent.onEvent(getContext(), "unInstall");
                break;
            case R.id.manager_cat_speed_ly:
                // 手机清理加速
                MobclickAgent.onEvent(getActivity(), "manager_speed");
                AppNavigator.startActivity(getActivity(), MobilePhoneCacheClearActivity.class);

                break;
            case R.id.manager_cat_red_bag_ly:
                // 微信红包
                MobclickAgent.onEvent(getActivity(), "manager_redbag");
                AppNavigator.startActivity(getActivity(), WeiXinHongBaoActivity.class);
                TCAgent.onEvent(getContext(), "hongBao");
                break;
            case R.id.manager_cat_share_ly:
                // 分享接口
                MobclickAgent.onEvent(getActivity(), "manager_share");
                Bundle shareBundle = new Bundle();
                // The share link is shareUrl followed directly by the uid and then "&crc=" plus
                // the stored crc, so shareUrl must end where the uid value belongs.
                shareBundle.putString("url", AppConstants.shareUrl + PrefsUtils.getString("uid") + "&crc=" + PrefsUtils
                        .getString("crc"));
                // "type" is set to "2" for the web view that opens the share link.
                shareBundle.putString("type", "2");
                AppNavigator.startActivityWithBundle(getActivity(), MyWebViewActivity.class, shareBundle);

                TCAgent.onEvent(getActivity(), "share");
                break;
            case R.id.manager_cat_my_renwu_ly:
                // 我的任务
                MobclickAgent.onEvent(getActivity(), "manager_renwu");
                // Shares its destination and analytics event with the coin entry above.
                AppNavigator.startActivity(getActivity(), GetMoneyActivity.class);
                break;

            case R.id.manager_cat_shop_layout:
                // 福利
                AppNavigator.startActivity(getActivity(), WelfareActivity.class);
                break;
            case R.id.manager_updata_layouts:
                // 应用更新
                AppNavigator.startActivity(getActivity(), UpdateAppActivity.class);
                break;

            default:
                break;
        }
    }

    // 获取用户信息
    private void loadUserInfo() {
        if (ValidationUtils.isEmptyValue(PrefsUtils.getString("uid"))) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PrefsUtils.getString("uid"));
        HttpUtil.sendRequest(AppConstants.userInfoQueryPath, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.log("getuserinfo", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // "error" is compared as text here, while loadGames reads the same field as an
                    // int.
                    if ("0".equals(jsonObject.getString("error"))) {
                        String data = jsonObject.getString("data");
                        // Stored before the header update so the avatar click can use it even if
                        // updateUserInfo stops part way.
                        userInfo = JSON.parseObject(data, UserInfo.class);
                        // 更新用户信息
                        updateUserInfo(userInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.log("getuserinfo", ex.getMessage());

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
     * Fetches the first page of the user's games, sending the uid along with the installed app
     * names as JSON, and shows up to five of them in the horizontal row. Unlike loadUserInfo it
     * does not check for a stored uid first.
     */
    private void loadGames() {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("param", AppReporter.installedNamesJson(getActivity()));
        params.put("page", 1);
        HttpUtil.fetch(AppConstants.myGameQueryPath, params, new BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // An empty response leaves the row exactly as it was.
                    if (ValidationUtils.isEmptyValue(result)) {
                        return;
                    }

                    JSONObject response = new JSONObject(result);
                    if (response.getInt("error") == 0) {
                        String appInfoList = response.getString("data");

                        List<AppInfo> list = JSON.parseArray(appInfoList, AppInfo.class);
                        // An empty or missing list leaves games at its previous value, which the
                        // row below still shows and hands to the adapter.
                        if (ValidationUtils.isNonEmptyList(list)) {
                            if (list.size() > 5) {
                                // subList keeps only the first five entries, for example 12
                                // results become the entries at indexes 0 to 4.
                                games = list.subList(0, 5);
                            } else {
                                games = list;
                            }
                        }
                        gameRecyclerView.setVisibility(View.VISIBLE);
                        titleLayout.setVisibility(View.VISIBLE);
                        // A new adapter is built on every successful response rather than updating
                        // the old one.
                        ManagerGameAdapter adapter = new ManagerGameAdapter(getActivity(), games);
                        gameRecyclerView.setAdapter(adapter);
                    } else {
                        // 失败 未取得东西
                        if (!ValidationUtils.isNonEmptyList(games)) { // 为空才隐藏
                            gameRecyclerView.setVisibility(View.GONE);
                            titleLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    /**
     * Refreshes the profile and the game row when the "login" broadcast registered in
     * onActivityCreated arrives, so the page reflects the new account without waiting to become
     * visible again.
     */
    class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again in case the receiver is delivered any other action.
            if ("login".equals(intent.getAction())) {
                loadUserInfo();
                loadGames();
            }
        }
    }

}
