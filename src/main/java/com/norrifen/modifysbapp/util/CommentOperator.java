/*
 * Sends new comments, replies and delete requests for cards to the server, then turns each JSON
 * response into a listener callback or a toast. sendComment and sendReply pick target ids from the
 * tapped position held in a ListViewUtil, fill a common parameter map and hand it to postComment.
 * The delete methods post to one shared endpoint, which tells a card from a comment by is_delete.
 * Success goes to the IconCallback listener, and other outcomes post a numbered message to the
 * handler, which shows a matching toast.
 */
package com.norrifen.modifysbapp.util;

import android.os.Handler;
import android.os.Message;

import com.norrifen.modifysbapp.app.VqsApp;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.CommentInfo;
import com.norrifen.modifysbapp.model.PostBean;
import com.norrifen.modifysbapp.model.ReplyBean;
import com.norrifen.modifysbapp.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class CommentOperator {
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs this object, and that thread must have one. Message codes: 0 busy, 2 reply
     * failed, 3 delete failed, 4 account locked, 5 activity ended, 6 reply succeeded; 1 and 9 show
     * the text carried in msg.obj.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    ToastUtils.showToast(VqsApp.getAppContext(), "系统繁忙，请稍后再试");
                    break;
                case 1:
                    ToastUtils.showToast(VqsApp.getAppContext(), msg.obj.toString());
                    break;
                case 2:
                    ToastUtils.showToast(VqsApp.getAppContext(), "回复失败");
                    break;
                case 3:
                    ToastUtils.showToast(VqsApp.getAppContext(), "删除失败");
                    break;
                case 4:
                    ToastUtils.showToast(VqsApp.getAppContext(), "您的账户已被锁定，请联系管理员恢复此功能");
                    break;
                case 5:
                    ToastUtils.showToast(VqsApp.getAppContext(), "感谢您的参与,该活动已经结束");
                    break;
                case 6:
                    ToastUtils.showToast(VqsApp.getAppContext(), "回复成功");
                    break;
                case 9:
                    String message = (String) msg.obj;
                    ToastUtils.showToast(VqsApp.getAppContext(), message);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Every success path calls this directly, so it must be set before any request completes.
     */
    public IconCallback listener;
    private String userName;
    /**
     * Set from the "msg" field of postComment responses and kept between requests, so a code-9
     * response without "msg" shows the previous request's text, or null on the first one.
     */
    private String serverMessage;

    public CommentOperator(IconCallback iconCallback) {
        this.listener = iconCallback;
        // The display name is read only once, here. It labels comments inserted locally after a
        // post, so a later name change isn't reflected until a new instance is made.
        userName = PrefsUtils.getString("un");
    }


    /**
     * 发送评论
     */
    public void sendComment(List<PostBean> posts, String content, ListViewUtil listViewTools) {
        // A null ListViewUtil makes the call do nothing, with no request and no toast.
        if (null != listViewTools) {
            String replyUserId = "";
            String commentId = "";
            // position must be a valid index into posts. When the post has no comments yet, both
            // ids stay empty and the request goes out as a top-level comment, whatever the action
            // type.
            if (ValidationUtils.isNonEmptyList(posts.get(listViewTools.position).getComments())) {
                // 如果点击发布文字的事件
                if (listViewTools.actionType == ListViewUtil.ActionType.PUBLIC) {
                    // A post to the card itself sends empty reply ids even when comments exist.
                    replyUserId = "";
                    commentId = "";
                } else {
                    // When replying to a comment, itemIndex must be a valid index into that post's
                    // comments, and the target user is that comment's author. The comment id is
                    // the comment's own id when getIsHaveCommentId is "0", and otherwise the value
                    // of getIsHaveCommentId itself.
                    replyUserId = posts.get(listViewTools.position).getComments().get(listViewTools.itemIndex).getReplyUser().getUserid();
                    if ("0".equals(posts.get(listViewTools.position).getComments().get(listViewTools.itemIndex).getIsHaveCommentId())) {
                        commentId = posts.get(listViewTools.position).getComments().get(listViewTools.itemIndex).getCommentId();
                    } else {
                        commentId = posts.get(listViewTools.position).getComments().get(listViewTools.itemIndex).getIsHaveCommentId();
                    }
                }
            }

            String cardId = posts.get(listViewTools.position).getId();
            String cardUserId = posts.get(listViewTools.position).getUser_id();

            Map<String, Object> commentParams = new HashMap<String, Object>();
            commentParams.put("userid", PrefsUtils.getString("uid"));
            commentParams.put("content", content);
            // The key "commentid" carries the card id, while "comment_id" carries the id of the
            // comment being answered.
            commentParams.put("commentid", cardId);
            commentParams.put("com_user_id", replyUserId);
            commentParams.put("comment_id", commentId);
            commentParams.put("qudao", AppConstants.channelId);
            commentParams.put("card_user_id", cardUserId);
            commentParams.put("version", AppConstants.appVersion);
            commentParams.put("crc", PrefsUtils.getString("crc"));
            postComment(commentParams, listViewTools);
        }
    }

    /**
     * 发送回复
     */
    public void sendReply(List<ReplyBean> posts, String parentId, String
            content, ListViewUtil listViewTools) {
        if (null != listViewTools) {
            String commentId;
            String replyUserId;

            // When the reply has nested comments, the target user is the one held in
            // ListViewUtil.replyUser; otherwise it is the reply's own author. Either way the
            // comment id is the reply id.
            if (ValidationUtils.isNonEmptyList(posts.get(listViewTools.position).getCommentBeans())) {
                replyUserId = listViewTools.replyUser.getUserid();
                commentId = posts.get(listViewTools.position).getReplyid();
            } else {
                replyUserId = posts.get(listViewTools.position).getReplyUserid();
                commentId = posts.get(listViewTools.position).getReplyid();
            }

            // card_user_id here is the reply's author, and parentId is sent under "commentid".
            String cardUserId = posts.get(listViewTools.position).getReplyUserid();

            Map<String, Object> commentParams = new HashMap<String, Object>();
            commentParams.put("userid", PrefsUtils.getString("uid"));
            commentParams.put("content", content);
            commentParams.put("commentid", parentId);
            commentParams.put("com_user_id", replyUserId);
            commentParams.put("comment_id", commentId);
            commentParams.put("qudao", AppConstants.channelId);
            commentParams.put("card_user_id", cardUserId);
            commentParams.put("version", AppConstants.appVersion);
            commentParams.put("crc", PrefsUtils.getString("crc"));
            postComment(commentParams, listViewTools);
        }
    }


    /**
     * comUserId is sent as the comment_id field and is handed back to onNameChanged on success.
     */
    public void deleteComment(int groupIndex, String cardId, String comUserId) {
        requestDeleteComment(groupIndex, cardId, comUserId);
    }

    public void deleteCard(String cardId) {
        requestDeleteCard(cardId);
    }


    public void notifyResult(ListViewUtil listViewUtil) {
        // Only reports an addition at index 0 with the given ListViewUtil; no request is made.
        listener.onItemAdded(0, listViewUtil);
    }


    /**
     * 回复或发表评论
     */
    private void postComment(Map<String, Object> commentParams, final ListViewUtil listViewTools) {

        // Response handling: error 0 updates the list and shows the success toast, 3 shows account
        // locked, 4 shows activity ended and 9 shows the server text. Any other code, an empty
        // body or a transport error shows the reply-failed toast. A cancelled request shows
        // nothing.
        HttpUtils.sendRequest(AppConstants.cardReplyPath, commentParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                if (ValidationUtils.isNotEmptyValue(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing or non-numeric "error" throws JSONException, which is logged
                        // and shows toast 2, with no list update.
                        int errorCode = jsonObject.getInt("error");
                        if (!jsonObject.isNull("msg"))
                            serverMessage = jsonObject.getString("msg");
                        if (errorCode == 0) {
                            CommentInfo commentInfo = null;

                            // The new CommentInfo is built locally from the sent content, the
                            // current user id and the cached display name; only its id comes from
                            // the response.
                            if (listViewTools.actionType == ListViewUtil.ActionType.PUBLIC) {
                                commentInfo = new CommentInfo();
                                // A success response without "commentid" throws here, so nothing
                                // is added and toast 2 shows.
                                if (ValidationUtils.isNotEmptyValue(jsonObject.getString("commentid")))
                                    commentInfo.setCommentId(jsonObject.getString("commentid"));
                                commentInfo.setCommentContent(commentParams.get("content").toString());
                                commentInfo.setReplyUser(new UserInfo(commentParams.get("userid").toString(), userName));

                            } else if (listViewTools.actionType == ListViewUtil.ActionType.REPLY) {
                                commentInfo = new CommentInfo();
                                if (ValidationUtils.isNotEmptyValue(jsonObject.getString("commentid")))
                                    commentInfo.setCommentId(jsonObject.getString("commentid"));
                                commentInfo.setCommentContent(commentParams.get("content").toString());
                                commentInfo.setReplyUser(new UserInfo(commentParams.get("userid").toString(), userName));
                                // Only replies record whom they answer, taken from
                                // ListViewUtil.replyUser.
                                commentInfo.setReplyToUser(listViewTools.replyUser);
                            }
                            // The row at the tapped position is updated before the success toast
                            // is queued.
                            listener.onItemUpdated(listViewTools.position, commentInfo);
                            messageHandler.sendEmptyMessage(6);
                        } else if (3 == errorCode) {
                            messageHandler.sendEmptyMessage(4);
                        } else if (4 == errorCode) {
                            messageHandler.sendEmptyMessage(5);
                        } else if (9 == errorCode) {
                            HandlerUtils.sendMessage(messageHandler, 9, serverMessage);
                        } else {
                            messageHandler.sendEmptyMessage(2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        messageHandler.sendEmptyMessage(2);
                    }
                } else {
                    messageHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                messageHandler.sendEmptyMessage(2);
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
     * 删除评论
     */
    private void requestDeleteComment(final int groupIndex, final String cardId, final String comUserId) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Uses the same endpoint as card deletion; is_delete "2" marks a comment deletion.
        params.put("card_id", cardId);
        params.put("comment_id", comUserId);
        params.put("crc", PrefsUtils.getString("crc"));
        params.put("is_delete", "2");
        params.put("user_id", PrefsUtils.getString("uid"));
        HttpUtils.sendRequest(AppConstants.deleteCardCommentPath, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (ValidationUtils.isNotEmptyValue(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        int errorCode = jsonObject.getInt("error");
                        if (errorCode == 0) {
                            // The success toast is shown directly, not through the handler.
                            listener.onNameChanged(groupIndex, comUserId);
                            ToastUtils.showToast(VqsApp.getAppContext(), "删除成功");
                        } else {
                            messageHandler.sendEmptyMessage(3);
                        }
                    } else {
                        messageHandler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged and shows no toast, unlike in postComment.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                messageHandler.sendEmptyMessage(0);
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
     * 删除帖子
     */
    private void requestDeleteCard(final String cardId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("card_id", cardId);
        params.put("user_id", PrefsUtils.getString("uid"));
        // is_delete "1" marks deletion of the whole card.
        params.put("is_delete", "1");
        params.put("crc", PrefsUtils.getString("crc"));
        HttpUtils.sendRequest(AppConstants.deleteCardCommentPath, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (ValidationUtils.isNotEmptyValue(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        int errorCode = jsonObject.getInt("error");
                        if (errorCode == 0) {
                            // Success removes the card through the listener and shows no toast.
                            listener.onItemRemoved(cardId);
                        } else {
                            messageHandler.sendEmptyMessage(3);
                        }
                    } else {
                        messageHandler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                messageHandler.sendEmptyMessage(0);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
