/*
 * Profile tab that reloads the current user's info every time it becomes visible, fills the header
 * views, and routes taps to the related screens. loadUserInfo parses the data field into userInfo,
 * and fillUserInfo copies it into the views. The click handlers read that object and the uid
 * field. The coins row asks the server for today's gain and shows a gold-coin dialog. That
 * dialog's layout is inflated once in initViews, and the dialog itself is built on the first
 * successful request and reused afterwards, so the dialog buttons depend on that request having
 * succeeded.
 */
package com.norrifen.modifysbapp.fragment.check;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.GameCollectionActivity;
import com.norrifen.modifysbapp.activity.GetMoneyActivity;
import com.norrifen.modifysbapp.activity.GuanzhuActivity;
import com.norrifen.modifysbapp.activity.MessageforMeActivity;
import com.norrifen.modifysbapp.activity.MyGiftActivity;
import com.norrifen.modifysbapp.activity.PostTrendsActivity;
import com.norrifen.modifysbapp.activity.UserSettingActivity;
import com.norrifen.modifysbapp.activity.WelfareActivity;
import com.norrifen.modifysbapp.model.UserInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.HttpUtils;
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

public class PersonFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private RelativeLayout rlCollection, rlMessage, rlUpdates, rlGift, rlCoins, rlGoldTask, rlUserInfo;
    /**
     * Null until the first successful info request; the profile click cases and the coins dialog
     * check it before use.
     */
    private UserInfo userInfo;
    /**
     * Re-read from preferences each time the tab becomes visible; the list-style screens opened
     * from onClick receive it as their user id.
     */
    private String uid;
    private View headerView;
    private ImageView avatarView;
    private TextView fansText, attentionText, postsText, nickNameText;
    private ImageView genderView, honorView;
    private TextView signText;
    /**
     * Inflated once in initViews and reused as the content of goldsDialog every time it is shown.
     */
    private View goldsView;
    private ImageView closeView;
    private TextView nameText, amountText, addAmountText, welfareText, goldTaskText;
    /**
     * Created on the first successful coins request and shown again on later ones rather than
     * rebuilt.
     */
    private Dialog goldsDialog;
    /**
     * Here marks whether the coins dialog still needs building, not whether data was loaded.
     */
    private boolean firstLoad = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_person_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Unlike the other tabs, there is no first-load guard, so each time the tab is shown the
        // uid is re-read and the profile fetched again, picking up edits made elsewhere.
        if (getUserVisibleHint()) {
            uid = PrefsUtils.getString("uid");
            loadUserInfo();
        }
    }

    private void fillUserInfo() {
        try {

            // Only a null nickname gets the placeholder name; an empty string is shown as is.
            if (userInfo.getNickname() == null) {
                nickNameText.setText("无名氏");
            } else {
                nickNameText.setText(userInfo.getNickname());
            }
            // The honor value is either empty (badge hidden), a URL loaded directly, or otherwise
            // treated as a drawable resource name that is resolved to an id before loading.
            if (ValidationUtils.isEmptyValue(userInfo.getHonor())) {
                honorView.setVisibility(View.GONE);
            } else if (ListViewUtil.isUrl(userInfo.getHonor())) {
                Glide.with(this).load(userInfo.getHonor()).asBitmap().error(R.drawable.gray_bg).placeholder(R.drawable.gray_bg).into(honorView);
            } else {
                Glide.with(this).load(ListViewUtil.getDrawableId(getActivity(), userInfo.getHonor())).asBitmap().error(R.drawable.gray_bg).placeholder(R.drawable.gray_bg).into(honorView);
            }
            if (ValidationUtils.isEmptyValue(userInfo.getSign())) {
                signText.setText("没有个性签名你能忍?");
            } else {
                signText.setText(userInfo.getSign());
            }
            // Only the exact value "boy" gets the male icon; null or any other value shows the
            // female one.
            if (userInfo.getGender() == null) {
                genderView.setBackgroundResource(R.drawable.mine_female);
            } else {
                if ("boy".equals(userInfo.getGender())) {
                    genderView.setBackgroundResource(R.drawable.mine_male);
                } else {
                    genderView.setBackgroundResource(R.drawable.mine_female);
                }
            }
            // With no avatar URL, the image view keeps whatever it showed before.
            if (userInfo.getAvatar() != null) {
                Glide.with(this).load(userInfo.getAvatar()).transform(new CircleTransform(getActivity())).error(R.drawable.gray_circle).placeholder(R.drawable.gray_circle).into(avatarView);
            }
            // Each count is prefixed with its label (fans, following, posts) straight from the
            // model.
            fansText.setText("粉丝" + userInfo.getFansCount());
            attentionText.setText("关注" + userInfo.getAttentionCount());
            postsText.setText("帖子" + userInfo.getCard_num());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        //init金币弹窗布局
        goldsView = ViewUtil.inflateLayout(getActivity(), R.layout.my_goldslayout);
        closeView = (ImageView) ViewUtil.findChildView(goldsView, R.id.im_close);
        nameText = (TextView) ViewUtil.findChildView(goldsView, R.id.tv_name);
        amountText = (TextView) ViewUtil.findChildView(goldsView, R.id.tv_amount);
        addAmountText = (TextView) ViewUtil.findChildView(goldsView, R.id.tv_addamount);
        welfareText = (TextView) ViewUtil.findChildView(goldsView, R.id.tv_gofuli);
        goldTaskText = (TextView) ViewUtil.findChildView(goldsView, R.id.tv_gold_task);

        ViewUtil.setClickListener(closeView, this);

        ViewUtil.setClickListener(welfareText, this);
        ViewUtil.setClickListener(goldTaskText, this);

        rlCollection = (RelativeLayout) ViewUtil.findChildView(rootView, R.id.rl_collection);
        rlMessage = (RelativeLayout) ViewUtil.findChildView(rootView, R.id.rl_message);
        rlUpdates = (RelativeLayout) ViewUtil.findChildView(rootView, R.id.rl_updates);
        rlGift = (RelativeLayout) ViewUtil.findChildView(rootView, R.id.rl_gift);
        rlCoins = (RelativeLayout) ViewUtil.findChildView(rootView, R.id.rl_coins);
        rlGoldTask = (RelativeLayout) ViewUtil.findChildView(rootView, R.id.rl_gold_task);
        // Row wrapping the user header; it opens the same settings screen as the avatar, nickname,
        // honor badge and signature.
        rlUserInfo = (RelativeLayout) ViewUtil.findChildView(rootView, R.id.llll);
        avatarView = (ImageView) ViewUtil.findChildView(rootView, R.id.user_avatar);
        fansText = (TextView) ViewUtil.findChildView(rootView, R.id.tv_fans);
        attentionText = (TextView) ViewUtil.findChildView(rootView, R.id.tv_attention);
        postsText = (TextView) ViewUtil.findChildView(rootView, R.id.tv_posts);
        nickNameText = (TextView) ViewUtil.findChildView(rootView, R.id.nick_name);
        genderView = (ImageView) ViewUtil.findChildView(rootView, R.id.gender);
        honorView = (ImageView) ViewUtil.findChildView(rootView, R.id.honnr);
        signText = (TextView) ViewUtil.findChildView(rootView, R.id.sign);
        ViewUtil.setClickListener(rlUserInfo, this);
        ViewUtil.setClickListener(honorView, this);
        ViewUtil.setClickListener(nickNameText, this);
        ViewUtil.setClickListener(signText, this);
        ViewUtil.setClickListener(avatarView, this);
        ViewUtil.setClickListener(fansText, this);
        ViewUtil.setClickListener(attentionText, this);
        ViewUtil.setClickListener(postsText, this);
        ViewUtil.setClickListener(rlCollection, this);
        ViewUtil.setClickListener(rlMessage, this);
        ViewUtil.setClickListener(rlUpdates, this);
        ViewUtil.setClickListener(rlGift, this);
        ViewUtil.setClickListener(rlCoins, this);
        ViewUtil.setClickListener(rlGoldTask, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Profile parts open UserSettingActivity with the whole UserInfo serialized under
            // "info", and only after the profile has loaded.
            case R.id.personal_nick_name:
            case R.id.nick_name:
            case R.id.honnr:
                if (ValidationUtils.isNotEmptyValue(userInfo)) {
                    Intent intent = new Intent(getActivity(), UserSettingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", userInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.sign:
                if (ValidationUtils.isNotEmptyValue(userInfo)) {
                    Intent intent = new Intent(getActivity(), UserSettingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", userInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.llll:
                if (ValidationUtils.isNotEmptyValue(userInfo)) {
                    Intent intent = new Intent(getActivity(), UserSettingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", userInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.user_avatar:
                if (ValidationUtils.isNotEmptyValue(userInfo)) {
                    Intent intent = new Intent(getActivity(), UserSettingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", userInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.tv_fans:
                // Fans and following open the same screen and differ only by the "extra" value:
                // "2" for fans, "1" for following.
                Intent fansIntent = new Intent();
                fansIntent.putExtra("extra", "2");
                fansIntent.putExtra("id", uid);
                fansIntent.setClass(getActivity(), GuanzhuActivity.class);
                startActivity(fansIntent);
                break;
            case R.id.tv_attention:
                try {
                    Intent attentionIntent = new Intent();
                    attentionIntent.putExtra("extra", "1");
                    attentionIntent.putExtra("id", uid);
                    attentionIntent.setClass(getActivity(), GuanzhuActivity.class);
                    startActivity(attentionIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_posts:
                // Posts and updates both open PostTrendsActivity for this user; the "other" value
                // ("1" here, "4" for updates) picks the list.
                if (!ValidationUtils.isEmptyValue(uid)) {
                    Intent postIntent = new Intent();
                    postIntent.putExtra("userId", uid);
                    postIntent.putExtra("other", "1");
                    postIntent.setClass(getActivity(), PostTrendsActivity.class);
                    startActivity(postIntent);
                }
                break;
            case R.id.rl_message:
                if (!ValidationUtils.isEmptyValue(uid)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", uid);
                    AppNavigator.startActivityWithBundle(getActivity(), MessageforMeActivity.class, bundle);
                }
                break;
            case R.id.rl_updates:
                if (!ValidationUtils.isEmptyValue(uid)) {
                    Intent updatesIntent = new Intent();
                    updatesIntent.putExtra("userId", uid);
                    updatesIntent.putExtra("other", "4");
                    updatesIntent.setClass(getActivity(), PostTrendsActivity.class);
                    startActivity(updatesIntent);
                }
                break;
            case R.id.rl_gift:
                // Unlike the neighbouring rows, this opens even when uid is empty.
                Bundle bundle = new Bundle();
                bundle.putString("userId", uid);
                AppNavigator.startActivityWithBundle(getActivity(), MyGiftActivity.class, bundle);
                break;
            case R.id.rl_collection:

                if (!ValidationUtils.isEmptyValue(uid)) {
                    Intent collectionIntent = new Intent();
                    collectionIntent.putExtra("userId", uid);
                    collectionIntent.putExtra("type", "1");
                    collectionIntent.setClass(getActivity(), GameCollectionActivity.class);
                    startActivity(collectionIntent);
                }
                break;
            case R.id.rl_coins:
                if (!ValidationUtils.isEmptyValue(uid)) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("userId", uid);
                    // Network failures and cancellations are ignored, so a failed request just
                    // leaves the tap without visible effect.
                    HttpUtils.request("/index.php?m=apiNew&c=score&a=amountLog", params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                        }

                        @Override
                        public void onFinished() {
                        }

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // org.json's getString returns a numeric error code as text, so a
                                // numeric 0 still matches "0".
                                String errorCode = jsonObject.getString("error");
                                // Needs the loaded profile for the balance and name; a non-zero
                                // code or missing profile shows the error toast instead.
                                if ("0".equals(errorCode) && userInfo != null) {
                                    String amount = jsonObject.getString("amount");
                                    addAmountText.setText("今天又增加了" + amount + "枚");
                                    amountText.setText(userInfo.getAmount());
                                    nameText.setText("嗨!" + userInfo.getNickname());
                                    // The first success builds the dialog around goldsView, and
                                    // later successes re-show the same dialog with the refreshed
                                    // texts.
                                    if (firstLoad) {
                                        goldsDialog = DialogUtils.showDialog(getActivity(), goldsView, 50, Gravity.CENTER, false);
                                        firstLoad = false;
                                    } else {
                                        goldsDialog.show();
                                    }
                                } else {
                                    ToastUtils.showToast(getActivity(), "获取信息异常");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
            case R.id.rl_gold_task:
                AppNavigator.startActivity(getActivity(), GetMoneyActivity.class);
                break;
            // These three ids belong to goldsView, which only reaches the screen through
            // goldsDialog, so the dialog exists by the time they are tapped.
            case R.id.im_close:
                if (goldsDialog.isShowing()) {
                    goldsDialog.dismiss();
                }
                break;
            //去福利
            case R.id.tv_gofuli:
                if (goldsDialog.isShowing()) {
                    goldsDialog.dismiss();
                }
                AppNavigator.startActivity(getActivity(), WelfareActivity.class);
                break;
            //金币
            case R.id.tv_gold_task:
                if (goldsDialog.isShowing()) {
                    goldsDialog.dismiss();
                }
                AppNavigator.startActivity(getActivity(), GetMoneyActivity.class);
                break;
        }
    }

    private void loadUserInfo() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Reads the uid from preferences directly rather than from the uid field.
        params.put("userId", PrefsUtils.getString("uid"));
        HttpUtils.request("/index.php?m=apiNew&c=user&a=info", params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String errorCode = jsonObject.getString("error");
                    // Only a "0" code replaces userInfo; other codes and network errors leave the
                    // previous profile and views unchanged.
                    if ("0".equals(errorCode)) {
                        String userInfoStr = jsonObject.getString("data");
                        // The data field is parsed with fastjson into the model, while the outer
                        // envelope is read with org.json.
                        userInfo = JSON.parseObject(userInfoStr, UserInfo.class);
                        fillUserInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
