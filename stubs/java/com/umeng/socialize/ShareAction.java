/*
 * Stand-in for Umeng share's ShareAction (outside share SDK, not served by any registry).
 * share() hands the title, text and link to Android's own share (an ACTION_SEND chooser) and then
 * reports the result to the callback on the main thread: onResult once the chooser is opened,
 * onError when nothing can open it.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private String text;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        StringBuilder body = new StringBuilder();
        append(body, text);
        String title = null;
        if (web != null) {
            title = web.getTitle();
            append(body, web.getDescription());
            append(body, web.getUrl());
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        Throwable error = null;
        try {
            activity.startActivity(Intent.createChooser(send, platform == null ? null : platform.toString()));
        } catch (ActivityNotFoundException e) {
            error = e;
        }
        report(error);
    }

    private static void append(StringBuilder body, String part) {
        if (part != null && part.length() > 0) {
            if (body.length() > 0) {
                body.append('\n');
            }
            body.append(part);
        }
    }

    private void report(final Throwable error) {
        if (listener == null) {
            return;
        }
        final UMShareListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    target.onResult(platform);
                } else {
                    target.onError(platform, error);
                }
            }
        });
    }
}
