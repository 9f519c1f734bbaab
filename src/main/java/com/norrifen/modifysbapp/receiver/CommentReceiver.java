package com.norrifen.modifysbapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 评论更新（"pinglun"，CommentActivity 发表成功后发出，额外值 "comment"）：转告评论列表重新加载。
 */
public class CommentReceiver extends BroadcastReceiver {

    private CommentUpdateListener listener;

    public void setCommentUpdateListener(CommentUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onCommentUpdate(intent.getStringExtra("comment"));
        }
    }
}
