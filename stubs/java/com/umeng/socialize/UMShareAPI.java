/*
 * Stand-in for Umeng share's UMShareAPI (outside share SDK, not served by any registry).
 * QQ and WeChat sign-in are sign-in services, which are not rebuilt: this stand-in never signs
 * in. Each request reports onStart and then onError (with the reason) on the main thread, as a
 * failed sign-in would. Shares report through ShareAction, so no activity result is awaited.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    private static final int ACTION_AUTH = 0;
    private static final int ACTION_INFO = 1;

    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        refuse(platform, ACTION_AUTH, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        refuse(platform, ACTION_INFO, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void refuse(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onError(platform, action,
                        new UnsupportedOperationException(platform + " sign-in is not available"));
            }
        });
    }
}
