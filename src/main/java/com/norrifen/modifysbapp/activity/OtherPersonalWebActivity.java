/*
 * Shows a user's profile page in a WebView inside the PersonalBaseActivity frame, and lets the
 * user post comments or replies from a native emoji send bar. Script on the page reaches the app
 * through the bridge registered as "Personal". Posting runs from onSend to postComment, which
 * sends fields held in this activity's state to the card reply path. The network callback does not
 * touch views itself: it only sends message codes to messageHandler, which shows toasts, hides the
 * bar and keyboard, and calls saveCall or saveCallback on the page with the text kept in
 * pendingText.
 */
package com.norrifen.modifysbapp.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.emoji.EmojiLayout;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 他人的个人主页
 *
 */
public class OtherPersonalWebActivity extends PersonalBaseActivity implements EmojiLayout.OnSendListener {

    private LoadDataErrorLayout loadErrorLayout;
    private WebView webView;
    private String url;
    private String userId;
    private EmojiLayout emojiLayout; // 表情栏
    private String cardUserId; // 被评论卡片的userId
    private String commentId; // 被评论卡片的commentId
    /**
     * Sent as the userid field of the comment post.
     */
    private String ownerUserId;
    /**
     * Whether this is empty decides the success code in postComment: empty means a top-level
     * comment (code 7), otherwise a reply (code 6).
     */
    private String replyCommentId; // 二级回复的评论id
    private String comUserId; // 二级回复的创建用户的id
    private String replyUserName; // 二级评论待回复的用户名, 子级评论时存在
    /**
     * Set by onSend before the request starts, so the success cases can pass the exact sent text
     * back to the page after the server accepts it.
     */
    private String pendingText;// 正在回复的文本

    // 消息处理类
    private Handler messageHandler = new Handler() {
        // The Handler is created while the activity is constructed on the main thread, so this
        // runs on the main thread and may touch views. Codes with no case here fall through the
        // switch and do nothing.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 回复
                case 1: {
                    // Codes 1 and 2 open the bar the same way and differ only in the hint; a reply
                    // names the user being answered.
                    emojiLayout.setVisibility(View.VISIBLE);
                    emojiLayout.getSendContentEt().requestFocus();
                    emojiLayout.getSendContentEt().setHint("回复：" + replyUserName);
                    // Focus is requested first so the soft keyboard attaches to this field.
                    ListViewUtil.showSoftInput(emojiLayout.getSendContentEt());
                    break;
                }
                // 评论
                case 2: {
                    emojiLayout.setVisibility(View.VISIBLE);
                    emojiLayout.getSendContentEt().requestFocus();
                    emojiLayout.getSendContentEt().setHint(getResources().getString(R.string.write_discuss));
                    ListViewUtil.showSoftInput(emojiLayout.getSendContentEt());
                    break;
                }
                // 网络异常
                case 3: {
                    ToastUtils.showToast(OtherPersonalWebActivity.this, "系统繁忙,请稍后");
                    break;
                }
                // 回复成功
                case 6: {
                    ToastUtils.showToast(OtherPersonalWebActivity.this, "回复成功");
                    // The field is cleared and the bar hidden only on success, not in onSend, so
                    // the typed text stays on screen when the post fails.
                    emojiLayout.setVisibility(View.GONE);
                    emojiLayout.getSendContentEt().setText("");
                    ListViewUtil.hideSoftInput(emojiLayout.getSendContentEt());
                    // commentId is put in unquoted, so it reaches the page as a bare JS value. The
                    // text and user name are quoted and escaped. pendingText is the text stored by
                    // onSend before the post.
                    webView.loadUrl("javascript:saveCall(" + commentId + ",'" + escapeJs(pendingText) + "','"
                            + escapeJs(PrefsUtils.getString("un")) + "')");
                    break;
                }
                // 评论成功
                case 7: {
                    ToastUtils.showToast(OtherPersonalWebActivity.this, "评论成功");
                    emojiLayout.setVisibility(View.GONE);
                    emojiLayout.getSendContentEt().setText("");
                    ListViewUtil.hideSoftInput(emojiLayout.getSendContentEt());

                    // Besides the text and user name, saveCallback also gets replyUserName.
                    // escapeJs returns null for null, and string concatenation then writes the
                    // four letters null between the quotes.
                    webView.loadUrl("javascript:saveCallback(" + commentId + ",'" + escapeJs(pendingText) + "','"
                            + escapeJs(PrefsUtils.getString("un")) + "','" + escapeJs(replyUserName) + "')");
                    break;
                }
            }

        }



    };

    /**
     * 转义放入js单引号字符串中的文本
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again. Example: a'b becomes a\'b, and a\'b becomes a\\\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * js交互类
     */
    class PersonalJsBridge {

        /**
         * Page script calls this on a WebView background thread rather than the UI thread, so it
         * only posts codes: type 5 sends 11, type 2 sends 8, type 3 sends 9 and type 4 sends 10.
         * Other types, and content in every case, are ignored.
         */
        @JavascriptInterface
        public void goToOther(String type, String content) {

            if ("5".equals(type)) {

                messageHandler.sendEmptyMessage(11);

            }
            else if ("2".equals(type)) {

                messageHandler.sendEmptyMessage(8);
            }
            else if ("3".equals(type)) {

                messageHandler.sendEmptyMessage(9);
            }
            else if ("4".equals(type)) {

                messageHandler.sendEmptyMessage(10);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Base onCreate must run first, because it creates the frame that inflateContent adds to;
        // initWebView then looks up views from that inflated content.
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_personal_web);
        userId = PrefsUtils.getString("uid");
        initWebView();
        setTitleText("个人资料");
        setDownVisible(false);
        setSearchVisible(false);

    }

    /**
     * Sets up the WebView, the send bar and the script bridge.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        loadErrorLayout = (LoadDataErrorLayout) findViewById(R.id.load_data_error_layout);
        emojiLayout = (EmojiLayout) findViewById(R.id.postdetail_emojilayout);
        // Routes the bar's send action to onSend.
        emojiLayout.setSendDataListener(this);
        webView = (WebView) findViewById(R.id.webview);

        WebSettings settings = webView.getSettings();
        // Script must be enabled for both the Personal bridge and the javascript: calls made from
        // messageHandler.
        settings.setJavaScriptEnabled(true);

        settings.setSupportZoom(false);
        settings.setUseWideViewPort(false);
        // 设置加载的页面自适屏幕,图片如果大了也不能超出画面,就是解决图片拉伸
        settings.setLoadWithOverviewMode(true);

        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(true);
        settings.setSaveFormData(true);
        settings.setGeolocationEnabled(true);// 启用地理定位
        settings.setDomStorageEnabled(true);// 启用DOM存储
        settings.setAllowFileAccess(true);

        settings.setNeedInitialFocus(true);

        webView.setWebViewClient(new PersonalWebViewClient());
        // Returning true consumes every long press, so the WebView's own long-press handling, such
        // as text selection, does not start.
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Added before loadUrl because an interface becomes visible to page script only on the
        // next page load.
        webView.addJavascriptInterface(new PersonalJsBridge(), "Personal");
        webView.loadUrl(url);

    }

    /**
     * web相关
     */
    class PersonalWebViewClient extends WebViewClient {

        /**
         * Returning false lets the WebView load each link itself instead of handing it to another
         * app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            webView.loadUrl("");
            // The error layout is hidden whenever any page finishes loading.
            loadErrorLayout.hide();
            super.onPageFinished(view, url);
        }

    }

    @Override
    public void onSend(EditText et, String content) {
        pendingText = content;
        postComment(content);
    }

    /**
     * 评论
     */
    private void postComment(final String content) {
        // Null fields are still put into the map as entries, since HashMap accepts null values.
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", ownerUserId);
        maps.put("content", content);
        maps.put("commentid", commentId);
        maps.put("com_user_id", comUserId);
        maps.put("comment_id", replyCommentId);
        maps.put("qudao", AppConstants.channelId);
        maps.put("card_user_id", cardUserId);
        maps.put("version", AppConstants.appVersion);
        maps.put("crc", PrefsUtils.getString("crc"));

        HttpUtils.post(AppConstants.cardReplyPath, maps, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String response) {

                if (ValidationUtils.isNotEmptyValue(response)) {
                    try {
                        // Maps the error field to a message code: 0 is success, 3 sends 4, 4 sends
                        // 5, and any other value sends 3, the busy toast.
                        int result = new JSONObject(response).getInt("error");
                        if (result == 0) {
                            // Example: with replyCommentId empty, code 7 runs and calls
                            // saveCallback; with it set, code 6 runs and calls saveCall.
                            if (ValidationUtils.isEmptyValue(replyCommentId)) {
                                messageHandler.sendEmptyMessage(7);
                            } else {
                                messageHandler.sendEmptyMessage(6);
                            }
                        }
                        else if (3 == result) {
                            messageHandler.sendEmptyMessage(4);
                        }
                        else if (4 == result) {
                            messageHandler.sendEmptyMessage(5);
                        }
                        // 异常
                        else {
                            messageHandler.sendEmptyMessage(3);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        messageHandler.sendEmptyMessage(3);
                    }
                } else {
                    messageHandler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport failures share code 3 with bad responses, so the user sees one message
                // for both.
                messageHandler.sendEmptyMessage(3);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });
    }

}
