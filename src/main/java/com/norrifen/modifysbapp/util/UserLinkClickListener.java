/*
 * Opens another user's profile screen when a user-name span is clicked, ignoring clicks on the
 * signed-in user's own id from preferences and on user id "1".
 */
package com.norrifen.modifysbapp.util;

import android.content.Intent;
import android.text.SpannableString;

import com.norrifen.modifysbapp.activity.OtherPersonalTrendsActivity;
import com.norrifen.modifysbapp.app.VqsApp;

/**
 * 描述: 用户链接的点击事件
 */
public class UserLinkClickListener implements CallbackClickableSpan.ClickCallback {

    private SpannableString spannable;
    private String userId;

    public UserLinkClickListener(SpannableString spannable, String userId) {
        super();

        this.spannable = spannable;
        this.userId = userId;
    }

    @Override
    public void onItemClick(int position) {

        if (userId.equals(PrefsUtils.getString("uid")) || "1".equals(userId)) {
            return;
        }

        Intent intent = new Intent(VqsApp.getAppContext(), OtherPersonalTrendsActivity.class);
        // The activity is started from the application context, which has no task of its own, so
        // FLAG_ACTIVITY_NEW_TASK is required.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("userid",userId);
        VqsApp.getAppContext().startActivity(intent);
    }
}
