/*
 * Turns server JSON into feed posts and their comments. parseFeedItems walks an array of post
 * objects, copying each field into a PostBean when its text is not empty or "null". It derives a
 * top-type label from the caller's type and the "from" field, and splits the comma-separated "pic"
 * field into image and thumbnail lists or a video URL. The nested "comment" text goes to
 * parseComments, which builds CommentInfo objects with the author and the replied-to user. Both
 * methods catch failures and return what they have built so far.
 */
package com.norrifen.modifysbapp.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.norrifen.modifysbapp.model.CommentInfo;
import com.norrifen.modifysbapp.model.ImageInfo;
import com.norrifen.modifysbapp.model.PostBean;
import com.norrifen.modifysbapp.model.UserInfo;

public class JsonParser {


    /**
     * 解析json数据
     */
    public static List<PostBean> parseFeedItems(JSONArray result, int type) {

        // A post is added only after all its fields are read, so a failure ends the loop and the
        // list holds the posts before the failing one; exceptions are caught, not thrown.
        List<PostBean> posts = new ArrayList<>();

        try {
            for (int i = 0; i < result.length(); i++) {

                // Each element must be a JSON object; anything else fails the cast and ends
                // parsing through the outer catch.
                JSONObject obj = (JSONObject) result.get(i);

                PostBean item = new PostBean();

                // Only id, from, video_height and video_weight are guarded with isNull; every
                // other key is read with getString, which throws JSONException when the key is
                // absent, so a post missing any of them ends the whole parse.
                if (!obj.isNull("id")) {
                    if (ValidationUtils.isNotEmptyValue(obj.getString("id"))) {
                        item.setId(obj.getString("id"));
                    }

                }

                if (!obj.isNull("from")) {
                    if (ValidationUtils.isNotEmptyValue(obj.getString("from"))) {
                        item.setFrom(obj.getString("from"));
                        // Type 1 gives topType1 when from is "0" and topType2 otherwise, type 2
                        // gives topType3 and type 3 gives topType4; other types leave the label
                        // unset, and a from that is empty or "null" sets it to "" whatever the
                        // type.
                        if (type == 1) {
                            if ("0".equals(item.getFrom())) {
                                item.setToptype("topType1");
                            } else {
                                item.setToptype("topType2");
                            }
                        } else if (type == 2) {
                            item.setToptype("topType3");
                        } else if (type == 3) {
                            item.setToptype("topType4");
                        }
                    } else {
                        item.setToptype("");
                    }
                }

                if (ValidationUtils.isNotEmptyValue(obj.getString("hub_id"))) {
                    item.setHub_id(obj.getString("hub_id"));
                }

                if (ValidationUtils.isNotEmptyValue(obj.getString("support"))) {
                    item.setSupport(obj.getString("support"));
                }

                if (ValidationUtils.isNotEmptyValue(obj.getString("content"))) {
                    item.setContent(obj.getString("content"));
                }
                if (ValidationUtils.isNotEmptyValue(obj.getString("creat_at"))) {
                    item.setCreat_at(obj.getString("creat_at"));
                }

                if (ValidationUtils.isNotEmptyValue(obj.getString("user_id"))) {
                    item.setUser_id(obj.getString("user_id"));
                }

                if (ValidationUtils.isNotEmptyValue(obj.getString("user_avatar"))) {
                    item.setUser_avatar(obj.getString("user_avatar"));
                }

                if (ValidationUtils.isNotEmptyValue(obj.getString("user_nickname"))) {
                    item.setUser_nickname(obj.getString("user_nickname"));
                }

                if (ValidationUtils.isNotEmptyValue(obj.getString("user_honor"))) {
                    item.setUser_honor(obj.getString("user_honor"));
                }

                // A non-empty content_url marks a post whose pic is stored whole as the video URL;
                // otherwise pic is treated as a comma-separated list of image URLs.
                if (ValidationUtils.isNotEmptyValue(obj.getString("content_url"))) {

                    item.setContent_url(obj.getString("content_url"));
                    item.setVedioUrl(obj.getString("pic"));

                } else {
                    if (!ValidationUtils.isEmptyValue(obj.getString("pic"))) {
                        // The path depends on from: "0", like an unset or empty from, gets 200x200
                        // thumbnails, and any other value uses the full URLs directly. hub_id "5"
                        // stores pic as the video URL in the first two cases, while the third sets
                        // an empty image list.
                        if (ValidationUtils.isNotEmptyValue(item.getFrom())) {

                            List<ImageInfo> images = new ArrayList<>();
                            if ("0".equals(item.getFrom())) {

                                String pic = obj.getString("pic");

                                String[] split = pic.split(",");
                                if (split.length > 0 && !"5".equals(obj.getString("hub_id"))) {

                                    List<String> list = Arrays.asList(split);
                                    List<String> pics_suolue = new ArrayList<>();

                                    for (int j = 0; j < list.size(); j++) {
                                        //生成200x200缩略图地址

                                        String oldimageurl = list.get(j);
                                        // Everything from the last dot is replaced with
                                        // "200x200.jpg", so "img/p1.png" becomes
                                        // "img/p1200x200.jpg"; a URL without a dot throws here and
                                        // ends the parse, and imageUrls keeps the full URLs in the
                                        // same order.
                                        String houzui = oldimageurl.substring(oldimageurl.lastIndexOf("."));
                                        String newimageurl = oldimageurl.substring(0, oldimageurl.lastIndexOf(".")) + "200x200.jpg";
                                        pics_suolue.add(newimageurl);
                                    }

                                    item.setImageUrls(list);
                                    for (int j = 0; j < pics_suolue.size(); j++) {
                                        images.add(new ImageInfo(pics_suolue.get(j)));
                                    }
                                    item.setImages(images);
                                } else if ("5".equals(obj.getString("hub_id"))) {

                                    item.setVedioUrl(pic);
                                }
                            } else {
                                // The full URLs serve as both imageUrls and the ImageInfo list
                                // with no thumbnail step; hub_id "5" leaves the image list empty
                                // and sets no video URL.
                                String pic = obj.getString("pic");

                                String[] split = pic.split(",");
                                if (split.length > 0 && !"5".equals(obj.getString("hub_id"))) {

                                    List<String> list = Arrays.asList(split);
                                    item.setImageUrls(list);
                                    for (int j = 0; j < list.size(); j++) {
                                        images.add(new ImageInfo(list.get(j)));
                                    }
                                }

                                item.setImages(images);
                            }

                        } else {

                            // Reached when from is unset or empty; repeats the thumbnail logic of
                            // the "0" case.
                            List<ImageInfo> images = new ArrayList<>();

                            String pic = obj.getString("pic");

                            String[] split = pic.split(",");
                            if (split.length > 0 && !"5".equals(obj.getString("hub_id"))) {

                                List<String> list = Arrays.asList(split);
                                List<String> pics_suolue = new ArrayList<>();

                                for (int j = 0; j < list.size(); j++) {
                                    //生成200x200缩略图地址

                                    String oldimageurl = list.get(j);
                                    String houzui = oldimageurl.substring(oldimageurl.lastIndexOf("."));
                                    String newimageurl = oldimageurl.substring(0, oldimageurl.lastIndexOf(".")) + "200x200.jpg";

                                    pics_suolue.add(newimageurl);
                                }

                                item.setImageUrls(list);

                                for (int j = 0; j < pics_suolue.size(); j++) {
                                    images.add(new ImageInfo(pics_suolue.get(j)));
                                }

                                item.setImages(images);
                            } else if ("5".equals(obj.getString("hub_id"))) {

                                item.setVedioUrl(pic);
                            }

                        }
                    }
                }
                if (!obj.isNull("video_height")) {
                    if (ValidationUtils.isNotEmptyValue(obj.getString("video_height"))) {
                        item.setVideo_height(obj.getString("video_height"));
                    }
                }

                if (!obj.isNull("video_weight")) {
                    if (ValidationUtils.isNotEmptyValue(obj.getString("video_weight"))) {
                        item.setVideo_weight(obj.getString("video_weight"));
                    }
                }
                if (ValidationUtils.isNotEmptyValue(obj.getString("replyCount"))) {
                    item.setReplyCount(obj.getString("replyCount"));
                }

                if (ValidationUtils.isNotEmptyValue(obj.getString("murl"))) {
                    item.setMurl(obj.getString("murl"));
                }

                if (ValidationUtils.isNotEmptyValue(obj.getString("equipment"))) {
                    item.setEquipment(obj.getString("equipment"));
                }
                // These five fields are stored as read, without the empty check used for the
                // fields above.
                item.setUser_gender(obj.getString("user_gender"));
                item.setUser_honor_icon(obj.getString("user_honor_icon"));
                item.setUser_level_icon(obj.getString("user_level_icon"));
                item.setUser_level(obj.getString("user_level"));
                item.setPinglunkuang(obj.getString("pinglunkuang"));

                try {
                    // xunzhang is read as text only to test it for emptiness, then read again as
                    // an array of objects whose url values form the badge list; a JSONException is
                    // caught here, so a bad badge list drops only the badges, not the post.
                    String xunzhangurl = obj.getString("xunzhang");

                    if (!ValidationUtils.isEmptyValue(xunzhangurl)) {

                        JSONArray badges = obj.getJSONArray("xunzhang");
                        ArrayList<String> badgeUrls = new ArrayList<String>();

                        for (int k = 0; k < badges.length(); k++) {

                            JSONObject badge = badges.getJSONObject(k);
                            badgeUrls.add(badge.getString("url"));

                        }

                        item.setXunzhang(badgeUrls);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // The comment field holds the comment array as text, which parseComments
                    // parses again; failures are caught here too, so the post is still added.
                    if (ValidationUtils.isNotEmptyValue(obj.getString("comment"))) {
                        item.setComments(parseComments(obj.getString("comment")));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                posts.add(item);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return posts;
    }


    /**
     * 解析用户的底下的评论
     */
    public static List<CommentInfo> parseComments(String data) {

        // Empty or "null" data gives an empty list; a malformed array, or a comment missing any
        // key read below, ends the loop and returns the comments before it.
        List<CommentInfo> comments = new ArrayList<>();

        try {
            if (ValidationUtils.isNotEmptyValue(data)) {
                JSONArray jsonArray = new JSONArray(data);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject comm = (JSONObject) jsonArray.get(i);

                    CommentInfo info = new CommentInfo();
                    UserInfo customer = new UserInfo();
                    UserInfo replyed = new UserInfo();

                    // A user is attached only when its name is non-empty: an id without a name is
                    // set on a UserInfo that is never stored, so replyUser or replyToUser stays
                    // unset.
                    if (ValidationUtils.isNotEmptyValue(comm.getString("user_id"))) {
                        customer.setUserid(comm.getString("user_id"));
                    }
                    if (ValidationUtils.isNotEmptyValue(comm.getString("user_name"))) {
                        customer.setNickname(comm.getString("user_name"));

                        info.setReplyUser(customer);
                    }

                    if (ValidationUtils.isNotEmptyValue(comm.getString("content"))) {
                        info.setCommentContent(comm.getString("content"));
                    }

                    if (ValidationUtils.isNotEmptyValue(comm.getString("com_user_id"))) {
                        replyed.setUserid(comm.getString("com_user_id"));
                    }

                    if (ValidationUtils.isNotEmptyValue(comm.getString("com_user_name"))) {
                        replyed.setNickname(comm.getString("com_user_name"));

                        info.setReplyToUser(replyed);
                    }

                    if (ValidationUtils.isNotEmptyValue(comm.getString("id"))) {
                        info.setCommentId(comm.getString("id"));//这是自己的iD
                    }

                    if (ValidationUtils.isNotEmptyValue(comm.getString("comment_id"))) {
                        info.setIsHaveCommentId(comm.getString("comment_id"));// 这个是 被评论的评论的ID
                    }

                    comments.add(info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return comments;
    }
}
