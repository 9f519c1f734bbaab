/*
 * Binds one row of a followed-users list and sends follow or unfollow requests. The constructor
 * caches the views and reads the current user's id from preferences; bind loads a circular avatar,
 * name, gender icon, liked-app count and a follow label that reflects is_attention. Tapping the
 * label, at most once per two seconds, posts both user ids to the follow or unfollow endpoint. On
 * a reply whose error field is "0" the requested user's record is updated, and the label changes
 * only if the holder still shows that user.
 */
package com.norrifen.modifysbapp.adapter.holder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.UserInfo;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.CircleTransform;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFollowHolder {
    UserInfo data;
    private Context context;
    private TextView nameText;
    ImageView avatarView, genderView;
    private TextView numText;
    private TextView followText;
    private String userId;
    /**
     * Time of the last accepted tap in milliseconds; starting at 0 lets the first tap through.
     */
    long lastClickTime = 0;
    private boolean enabled = true;


    public void bind(UserInfo userInfo, int position, Context context) {
        this.data = userInfo;
        bindData(this.data, position, context);

    }

    public UserFollowHolder(View view) {
        nameText = ViewUtil.findChildView(view, R.id.tv_guan_name);
        numText = ViewUtil.findChildView(view, R.id.tv_guan_num);
        followText = ViewUtil.findChildView(view, R.id.tv_guan);
        avatarView = ViewUtil.findChildView(view, R.id.touxiang);
        genderView = ViewUtil.findChildView(view, R.id.tv_guan_gender);

        // Read once here, so every request from this holder carries the id stored when it was
        // created.
        this.userId = PrefsUtils.getString("uid");

    }

    /**
     * Messages with what 1 or 2 set the bound user's is_attention to "1" or "0"; other codes do
     * nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    data.setIs_attention("1");
                    break;
                case 2:
                    data.setIs_attention("0");
                    break;
            }

        }
    };

    private void bindData(final UserInfo data, final int position, final Context context) {
        Glide.with(context).load(data.getAvatar()).placeholder(R.drawable.gray_circle).error(R.drawable.gray_circle)
                .transform(new CircleTransform(context)).crossFade().into(avatarView);

        ViewUtil.setTextIfChanged(nameText, data.getNickname());
        if ("1".equals(data.getIs_attention())) {
            ViewUtil.setTextIfChanged(followText, "√已关注");
        } else {
            ViewUtil.setTextIfChanged(followText, "+关注");

        }
        // "girl" and any value other than "boy" both show the female icon; only "boy" shows the
        // male one.
        if ("girl".equals(data.getGender())) {
            genderView.setBackgroundResource(R.drawable.ico_female);
        } else if ("boy".equals(data.getGender())) {
            genderView.setBackgroundResource(R.drawable.ico_male);
        } else {
            genderView.setBackgroundResource(R.drawable.ico_female);

        }
        ViewUtil.setTextIfChanged(numText, "喜欢" + data.getCollectionGames() + "款应用");

        // A new listener is set on every bind and captures that bind's user, so a reused row acts
        // on the user it now shows; since the success handlers update is_attention, the next tap
        // picks the opposite request.
        followText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After an accepted tap at time t, a tap at t+1500 ms is dropped and one at t+2500
                // ms goes through; the time is only updated for accepted taps.
                if ((System.currentTimeMillis() - lastClickTime) > 2000) {
                    if ("1".equals(data.getIs_attention())) {
                        unfollow();
                    } else {
                        follow();
                    }
                    lastClickTime = System.currentTimeMillis();
                }

            }
        });


    }

    private void follow() {
        // The user is captured before the request so the reply updates the record it was sent for
        // even if the holder has been rebound meanwhile; the label is changed only when the holder
        // still shows that record.
        final UserInfo target = data;
        Map<String, Object> stringObjectMap = new HashMap<String, Object>();
        stringObjectMap.put("userId", userId);
        stringObjectMap.put("attention_userId", data.getUserid());
        HttpUtil.postRequest(AppConstants.FOLLOW_USER_URL, stringObjectMap, new LoadErrorCallback<String>(context, null) {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only a parsed reply with error "0" changes state; other replies, a reply
                    // without an error field or malformed JSON, whose exception is printed, leave
                    // the flag and label as they were.
                    if ("0".equals(jsonObject.getString("error"))) {
                        target.setIs_attention("1");
                        if (data == target) {
                            followText.setText("√已关注");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void unfollow() {
        // Mirrors follow: on success the captured user's is_attention becomes "0" and, if that
        // user is still shown, the label returns to "+关注".
        final UserInfo target = data;
        Map<String, Object> stringObjectMap = new HashMap<String, Object>();
        stringObjectMap.put("userId", userId);
        stringObjectMap.put("attention_userId", data.getUserid());
        HttpUtil.postRequest(AppConstants.UNFOLLOW_USER_URL, stringObjectMap, new LoadErrorCallback<String>(context, null) {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if ("0".equals(jsonObject.getString("error"))) {
                        target.setIs_attention("0");
                        if (data == target) {
                            followText.setText("+关注");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


}
