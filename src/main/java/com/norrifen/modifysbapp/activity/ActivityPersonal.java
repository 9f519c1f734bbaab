/*
 * Shows the signed-in user's profile screen. It reads the stored "uid" once, then on every resume
 * posts it to the user-info endpoint, parses the returned "data" into a UserInfo and fills the
 * header views from it. onClick sends taps on the header and menu rows to other activities,
 * passing either the uid or the whole UserInfo. The coins row fetches today's gain from a second
 * endpoint and shows a dialog built from a layout inflated once in initViews; that same dialog is
 * created on the first success and reused afterwards. The network callbacks write the userInfo
 * field that onClick later reads.
 */
package com.norrifen.modifysbapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.UserInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.CircleTransform;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Handles its own clicks: both the profile rows and the buttons inside the coin dialog are routed
 * to onClick by view id.
 */
public class ActivityPersonal extends BannerBaseActivity implements View.OnClickListener {
    private RelativeLayout giftLayout;
    private RelativeLayout collectionLayout;
    private RelativeLayout messageLayout;
    private RelativeLayout updatesLayout;
    private RelativeLayout coinsLayout;
    private RelativeLayout goldTaskLayout;
    private RelativeLayout settingsLayout;
    private View headerView;
    private ImageView avatarView;
    private TextView fansCountView;
    private TextView attentionCountView;
    private TextView postsCountView;
    private TextView nickNameView;
    private ImageView genderIcon;
    private ImageView honorIcon;
    private TextView signView;
    // 金币赠送
    private View goldsView;
    /**
     * Stays null until the first successful coins response creates it; later responses reuse this
     * instance instead of building a new dialog.
     */
    private Dialog goldsDialog;
    private ImageView closeButton;
    private TextView goldNameView;
    private TextView goldAmountView;
    private TextView addAmountView;
    private TextView welfareView;
    private TextView goldTaskView;

    /**
     * Chooses between creating goldsDialog and re-showing it; cleared right after the first
     * creation.
     */
    private boolean firstPopup = true;

    /**
     * Replaced on each successful profile load and left unchanged on failure, so it holds the most
     * recent good response or null if none has arrived yet.
     */
    private UserInfo userInfo;
    /**
     * Read from preferences once in onCreate and not refreshed on resume; every request and most
     * navigation below depend on it being non-empty.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content layout is added before initViews so the ids that initViews looks up on the
        // activity exist in the view tree by then.
        addContentLayout(R.layout.activity_personal_layout);
        userId = PrefsUtils.getString("uid");
        initViews();
        setTitleText("个人资料");
        setHeadStyle(View.GONE);
        resetHead();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and again each time the user returns from an activity started in
        // onClick, so the header reflects any changes made there.
        loadUserInfo();
    }

    private void loadUserInfo(){
        // With an empty uid no request is sent, userInfo stays null and the views keep their
        // layout defaults.
        if (!ValidationUtils.isEmptyValue(userId)){

            Map<String, Object> params = new HashMap<>();
            params.put("userId", userId);
            HttpUtil.post("/index.php?m=apiNew&c=user&a=info"
                    , params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject response = new JSONObject(result);
                                // The response must carry an "error" string; if it is missing,
                                // getString throws and the catch below swallows it, so nothing is
                                // updated.
                                String error = response.getString("error");
                                // Any error value other than "0" is ignored silently, leaving the
                                // previous userInfo and views as they were.
                                if ("0".equals(error)){
                                        String userData = response.getString("data");
                                        // fastjson maps the "data" object onto UserInfo,
                                        // overwriting the field that onClick passes to
                                        // UserSettingActivity.
                                        userInfo = JSON.parseObject(userData, UserInfo.class);
                                        showUserInfo();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // Network errors, cancellation and completion are not handled, so a failed
                        // refresh keeps whatever was shown before.
                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException e) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
        }
    }

    /**
     * Binds userInfo to the header views, with a fallback for each field; it runs on the request
     * callback, which the view updates here rely on being delivered on the UI thread.
     */
    private void showUserInfo() {
        // An exception on any field stops the remaining fields from being bound, but it is caught
        // so the screen stays up.
        try {

            // Only null gets the placeholder name; an empty nickname is shown as an empty label.
            if (userInfo.getNickname() == null) {
                nickNameView.setText("无名氏");
            } else {
                nickNameView.setText(userInfo.getNickname());
            }
            if (ValidationUtils.isEmptyValue(userInfo.getHonor())) {
                honorIcon.setVisibility(View.GONE);
            } else {
                // A honor value that is a URL is loaded remotely; any other value is treated as a
                // drawable resource name resolved by ListViewUtil.getDrawableId, with the gray
                // background as placeholder and on error.
                if (ListViewUtil.isUrl(userInfo.getHonor())) {
                    Glide.with(this).load(userInfo.getHonor()).asBitmap().error(R.drawable.gray_bg).placeholder(R.drawable.gray_bg).into(honorIcon);

                } else {
                    Glide.with(this).load(ListViewUtil.getDrawableId(this, userInfo.getHonor())).asBitmap().error(R.drawable.gray_bg).placeholder(R.drawable.gray_bg).into(honorIcon);

                }
            }
            if (ValidationUtils.isEmptyValue(userInfo.getSign())) {
                signView.setText("没有个性签名你能忍?");
            } else {
                signView.setText(userInfo.getSign());
            }

            // Only the exact value "boy" gets the male icon; null and every other value get the
            // female one.
            if (userInfo.getGender() == null) {
                genderIcon.setBackgroundResource(R.drawable.mine_female);
            } else {
                if ("boy".equals(userInfo.getGender())) {
                    genderIcon.setBackgroundResource(R.drawable.mine_male);
                } else {
                    genderIcon.setBackgroundResource(R.drawable.mine_female);
                }
            }
            // A null avatar leaves the current image untouched; otherwise it is loaded cropped to
            // a circle with a gray circle as placeholder and on error.
            if (userInfo.getAvatar() != null) {
                Glide.with(this).load(userInfo.getAvatar()).transform(new CircleTransform(this)).error(R.drawable.gray_circle).placeholder(R.drawable.gray_circle).into(avatarView);
            }
            // Each count is appended directly to its label, so for example a fans count of 12
            // reads as the label followed by 12.
            fansCountView.setText("粉丝" + userInfo.getFansCount());
            attentionCountView.setText("关注" + userInfo.getAttentionCount());
            postsCountView.setText("帖子" + userInfo.getCard_num());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        // The coin dialog layout is inflated once here, and its views are kept in fields so each
        // coins response can rewrite their text before the dialog is shown.
        goldsView = ViewUtil.inflateLayout(this, R.layout.my_goldslayout);
        closeButton = ViewUtil.findChildView(goldsView, R.id.im_close);
        goldNameView = ViewUtil.findChildView(goldsView, R.id.tv_name);
        goldAmountView = ViewUtil.findChildView(goldsView, R.id.tv_amount);
        addAmountView = ViewUtil.findChildView(goldsView, R.id.tv_addamount);
        welfareView = ViewUtil.findChildView(goldsView, R.id.tv_gofuli);
        goldTaskView = ViewUtil.findChildView(goldsView, R.id.tv_gold_task);
        // The dialog's close, welfare and gold-task buttons share this activity's onClick with the
        // page rows.
        ViewUtil.setClickListener(closeButton,this);
        ViewUtil.setClickListener(welfareView,this);
        ViewUtil.setClickListener(goldTaskView,this);

        // Rows and header views come from the activity content, unlike the dialog views above,
        // which come from goldsView.
        collectionLayout = ViewUtil.findActivityView(this, R.id.rl_collection);
        messageLayout = ViewUtil.findActivityView(this, R.id.rl_message);
        updatesLayout = ViewUtil.findActivityView(this, R.id.rl_updates);
        giftLayout = ViewUtil.findActivityView(this, R.id.rl_gift);
        coinsLayout = ViewUtil.findActivityView(this, R.id.rl_coins);
        goldTaskLayout = ViewUtil.findActivityView(this, R.id.rl_gold_task);
        settingsLayout = ViewUtil.findActivityView(this, R.id.llll);
        avatarView = ViewUtil.findActivityView(this, R.id.user_avatar);
        fansCountView = ViewUtil.findActivityView(this, R.id.tv_fans);
        attentionCountView = ViewUtil.findActivityView(this, R.id.tv_attention);
        postsCountView = ViewUtil.findActivityView(this, R.id.tv_posts);
        nickNameView = ViewUtil.findActivityView(this, R.id.nick_name);
        genderIcon = ViewUtil.findActivityView(this, R.id.gender);
        honorIcon = ViewUtil.findActivityView(this, R.id.honnr);
        signView = ViewUtil.findActivityView(this, R.id.sign);
        ViewUtil.setClickListener(settingsLayout,this);
        ViewUtil.setClickListener(honorIcon,this);
        ViewUtil.setClickListener(nickNameView,this);
        ViewUtil.setClickListener(signView,this);
        ViewUtil.setClickListener(avatarView,this);
        ViewUtil.setClickListener(fansCountView,this);
        ViewUtil.setClickListener(attentionCountView,this);
        ViewUtil.setClickListener(postsCountView,this);

        ViewUtil.setClickListener(collectionLayout,this);
        ViewUtil.setClickListener(messageLayout,this);
        ViewUtil.setClickListener(updatesLayout,this);
        ViewUtil.setClickListener(giftLayout,this);
        ViewUtil.setClickListener(coinsLayout,this);
        ViewUtil.setClickListener(goldTaskLayout,this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            // These profile-editing entries open UserSettingActivity with the Serializable
            // UserInfo under "info", and only do so when userInfo passes isNotEmptyValue, so they
            // depend on a completed profile load.
            case R.id.personal_nick_name:
            case R.id.nick_name:
            case R.id.honnr:
                if (ValidationUtils.isNotEmptyValue(userInfo)) {
                    intent = new Intent(this, UserSettingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", userInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.sign:
                if (ValidationUtils.isNotEmptyValue(userInfo)) {
                    intent = new Intent(this, UserSettingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", userInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.llll:
                if (ValidationUtils.isNotEmptyValue(userInfo)) {
                    intent = new Intent(this, UserSettingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", userInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.user_avatar:
                if (ValidationUtils.isNotEmptyValue(userInfo)) {
                    intent = new Intent(this, UserSettingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", userInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            // Fans and attention both open GuanzhuActivity with the uid under "id"; they differ
            // only in "extra", which is "2" here and "1" for attention.
            case R.id.tv_fans:
                intent = new Intent();
                intent.putExtra("extra", "2");
                intent.putExtra("id", userId);
                intent.setClass(this, GuanzhuActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_attention:
                try {
                    intent = new Intent();
                    intent.putExtra("extra", "1");
                    intent.putExtra("id", userId);
                    intent.setClass(this, GuanzhuActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Posts and updates both open PostTrendsActivity with "userId"; "other" is "1" for
            // posts and "4" for updates, and both require a non-empty uid.
            case R.id.tv_posts:
                if(!ValidationUtils.isEmptyValue(userId)){
                    intent = new Intent();
                    intent.putExtra("userId", userId);
                    intent.putExtra("other", "1");
                    intent.setClass(this, PostTrendsActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_message:
                if(!ValidationUtils.isEmptyValue(userId)){
                    Bundle bundleMessage = new Bundle();
                    bundleMessage.putString("uid", userId);
                    AppNavigator.startActivityWithBundle(this, MessageforMeActivity.class, bundleMessage);
                }
                break;
            case R.id.rl_updates:
                if(!ValidationUtils.isEmptyValue(userId)){
                    intent = new Intent();
                    intent.putExtra("userId", userId);
                    intent.putExtra("other", "4");
                    intent.setClass(this, PostTrendsActivity.class);
                    startActivity(intent);
                }
                break;

            // Unlike the other rows, the gift entry does not check userId and passes it on as is.
            case R.id.rl_gift:
                Bundle bundleGift = new Bundle();
                bundleGift.putString("userId", userId);
                AppNavigator.startActivityWithBundle(this, MyGiftActivity.class, bundleGift);
                break;
            case R.id.rl_collection:
                if(!ValidationUtils.isEmptyValue(userId)){
                    intent = new Intent();
                    intent.putExtra("userId", userId);
                    intent.putExtra("type", "1");
                    intent.setClass(this, GameCollectionActivity.class);
                    startActivity(intent);
                }
                break;
            // Coin details are fetched fresh on each tap; the dialog appears only after the
            // response arrives, and nothing happens when the uid is empty.
            case R.id.rl_coins:
                if(!ValidationUtils.isEmptyValue(userId)){
                    Map<String, Object> params = new HashMap<>();
                    params.put("userId", userId);
                    HttpUtil.post("/index.php?m=apiNew&c=score&a=amountLog",
                            params, new Callback.CommonCallback<String>() {

                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject response = new JSONObject(result);
                                        String error = response.getString("error");
                                        if ("0".equals(error)) {
                                            // The day's gain is read from a top-level "amount"
                                            // field, not from "data"; for example an amount of "5"
                                            // fills the sentence with 5.
                                            String amount = response.getString("amount");
                                            addAmountView.setText("今天又增加了" + amount + "枚");
                                            // Balance and nickname come from the userInfo of the
                                            // last profile load, not from this response.
                                            goldAmountView.setText(userInfo.getAmount());
                                            goldNameView.setText("嗨!" + userInfo.getNickname());
                                            if (firstPopup) {
                                                // The first success builds the dialog through
                                                // DialogUtils around goldsView, with centre gravity
                                                // and the arguments 50 and false.
                                                goldsDialog = DialogUtils.showDialog(ActivityPersonal.this, goldsView, 50, Gravity.CENTER, false);
                                                firstPopup = false;
                                            } else {
                                                // Later taps re-show the same dialog; its text views
                                                // were already updated just above, so it shows the
                                                // new values.
                                                goldsDialog.show();
                                            }
                                        } else {
                                            // A non-zero error shows a toast instead of the
                                            // dialog; a malformed body is only logged by the catch
                                            // below.
                                            ToastUtils.showToast(ActivityPersonal.this, "获取信息异常");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {

                                }

                                @Override
                                public void onCancelled(Callback.CancelledException e) {

                                }

                                @Override
                                public void onFinished() {

                                }
                            });
                }
                break;
            case R.id.rl_gold_task:
                AppNavigator.startActivity(this, GetMoneyActivity.class);
                break;
            // The three dialog buttons live in goldsView, which is shown only through goldsDialog,
            // so these clicks arrive after the dialog has been created.
            case R.id.im_close:
                if (goldsDialog.isShowing())
                    goldsDialog.dismiss();
                break;
            case R.id.tv_gofuli:
                if (goldsDialog.isShowing())
                    goldsDialog.dismiss();
                // The dialog is dismissed before navigating so it is not still open when the user
                // comes back to this screen.
                AppNavigator.startActivity(this, WelfareActivity.class);
                break;
            case R.id.tv_gold_task:
                if (goldsDialog.isShowing())
                    goldsDialog.dismiss();
                // Opens the same GetMoneyActivity as the gold-task row on the page, after closing
                // the dialog.
                AppNavigator.startActivity(this, GetMoneyActivity.class);
                break;
        }
    }
}
