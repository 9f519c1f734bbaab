package com.norrifen.modifysbapp.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.CommentInfo;
import com.norrifen.modifysbapp.model.PostBean;
import com.norrifen.modifysbapp.model.UserInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xutils.x;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The reply target that the post lists hand to CommentOperator. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReplyTargetTest {

    /** A reply built as the post list builds it goes to that post's comment and its author. */
    @Test
    public void replyTargetAddressesTheCommentRepliedTo() throws Exception {
        x.Ext.init(RuntimeEnvironment.getApplication());
        PrefsUtils.init(RuntimeEnvironment.getApplication());
        final Map<String, String> sent = new HashMap<String, String>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            synchronized (sent) {
                for (String pair : body.toString("UTF-8").split("&")) {
                    String[] kv = pair.split("=", 2);
                    sent.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            byte[] reply = "{\"error\":1}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        String apiHost = AppConstants.apiHost;
        AppConstants.apiHost = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            List<PostBean> posts = Arrays.asList(post("p0", comment("c0", "u0")), post("p1", comment("c1", "u1"), comment("c2", "u2")));
            ListViewUtil target = new ListViewUtil();
            target.position = 1;
            target.itemIndex = 1;
            target.actionType = ListViewUtil.ActionType.REPLY;
            target.replyUser = posts.get(1).getComments().get(1).getReplyUser();
            new CommentOperator(null).sendComment(posts, "hello", target);
            TestSupport.waitUntil("the reply request", () -> {
                synchronized (sent) {
                    return sent.containsKey("content");
                }
            });
        } finally {
            AppConstants.apiHost = apiHost;
            server.stop(0);
        }
        assertEquals("p1", sent.get("commentid"));
        assertEquals("c2", sent.get("comment_id"));
        assertEquals("u2", sent.get("com_user_id"));
    }

    private static PostBean post(String id, CommentInfo... comments) {
        PostBean post = new PostBean();
        post.setId(id);
        post.setComments(new ArrayList<CommentInfo>(Arrays.asList(comments)));
        return post;
    }

    private static CommentInfo comment(String id, String author) {
        CommentInfo comment = new CommentInfo();
        comment.setCommentId(id);
        comment.setIsHaveCommentId("0");
        comment.setReplyUser(new UserInfo(author, author));
        return comment;
    }
}
