package com.norrifen.modifysbapp.receiver;

/**
 * 评论更新回调（CommentReceiver 收到 "pinglun" 广播时调用）。
 */
public interface CommentUpdateListener {

    /**
     * @param type 广播里 "comment" 的值，发表成功时为 "1"
     */
    void onCommentUpdate(String type);
}
