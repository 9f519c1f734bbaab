/*
 * Holds one post or reply card as mutable data: author fields, content, counts, linked game and
 * hub fields, media lists, display flags and nested CommentInfo replies. Nearly every field is a
 * string set and read through plain accessors with no checks, including ids, counts, scores and
 * dimensions, so parsing is left to callers. The only logic is hasComment, which reports whether
 * any nested reply is present. Lists are stored by reference, and serializing a post needs every
 * element of them to be serializable as well.
 */
package com.norrifen.modifysbapp.model;

import java.io.Serializable;
import java.util.List;

public class PostBean implements Serializable {

	/**
	 * Fixed at 1 so the serialized form keeps the same version when fields are added; instances
	 * written earlier still deserialize, with the new fields left null or false.
	 */
	private static final long serialVersionUID = 1L;
	private String id; // 回帖id
	private String user_id; // 用户id
	private List<String> xunzhang;
	
	public List<String> getXunzhang() {
		return xunzhang;
	}

	public void setXunzhang(List<String> xunzhang) {
		this.xunzhang = xunzhang;
	}

	private String content; // 回帖的内容
	/**
	 * The score stays a string; a value such as "4" must be parsed by whoever reads it, and
	 * anything else passes through unchecked.
	 */
	private String score; // 回帖打分 有几颗星星

	private String support; // 支持数
	private String creat_at; // 发布时间
	private String pic;// 用户图像
	private String user_nickname; // 用户昵称
	private String user_avatar; // 用户头像
	private String user_honor; // 用户头衔
	private String equipment;// 用户用什么平台回帖
	private String replyCount;// 回复的数量
	private String title;// 回帖的标题
	private String murl;// 回帖的分享地址
	/**
	 * The field is named comment but its accessors are getComments and setComments. Tools that map
	 * by accessor therefore see a property called comments, while field-based tools see comment.
	 */
	private List<CommentInfo> comment;// 回复详情
	private List<String> imageUrls;
	/**
	 * Two image forms are kept side by side: plain URL strings in imageUrls and ImageInfo objects
	 * here. The setters fill them independently, and nothing keeps them in step.
	 */
	private List<ImageInfo> images;

	private String gameid;// 游戏的id
	private String game_icon;// 游戏图标
	private String game_title;// 游戏标题
	private String game_briefContent;// 游戏简介
	private String hub_id;// 游戏库的id
	private String content_url;
	private String hub_name;// 游戏库的名字
	private String hub_img;// 游戏库的图标
	private String card_style;// 回帖的类型

	/**
	 * Starts false; its accessors are isClicked and setClicked, so convention-based bean tools see
	 * a boolean property named clicked rather than isClicked.
	 */
	private boolean isClicked = false;
	/**
	 * Starts false and uses the same naming pattern, appearing to accessor-based tools as a
	 * property named systemMsg.
	 */
	private boolean isSystemMsg = false;// 区分系统消息和普通的消息

	private String vedioUrl;// 视频的url
	private String description;
	private String back_img;
	private String card_num;
	private String is_post;// 楼主或是楼层
	private String master;// 是否是楼主
	private String master_name;// 楼主名字
	private String user_level; // 用户等级
	private String user_level_icon; // 用户等级图片
	private String user_honor_icon;// 用户头衔图片
	private String toptype;//是否置顶
	private String user_gender;//用户性别

	private String from;//用户从哪个平台评论
	private String video_height;//视频的高度
	/**
	 * Both video sizes stay strings, so turning them into numbers for layout falls to the caller,
	 * who must cope with null or non-numeric text.
	 */
	private String video_weight;//视频的宽度
	
	
	private String pinglunkuang;//帖子评论框是否能评论
	


	public String getPinglunkuang() {
		return pinglunkuang;
	}

	public void setPinglunkuang(String pinglunkuang) {
		this.pinglunkuang = pinglunkuang;
	}

	public String getUser_level() {
		return user_level;
	}

	public void setUser_level(String user_level) {
		this.user_level = user_level;
	}

	public String getUser_gender() {
		return user_gender;
	}

	public void setUser_gender(String user_gender) {
		this.user_gender = user_gender;
	}

	public String getUser_level_icon() {
		return user_level_icon;
	}

	public void setUser_level_icon(String user_level_icon) {
		this.user_level_icon = user_level_icon;
	}

	public String getUser_honor_icon() {
		return user_honor_icon;
	}

	public void setUser_honor_icon(String user_honor_icon) {
		this.user_honor_icon = user_honor_icon;
	}

	public String getToptype() {
		return toptype;
	}

	public void setToptype(String toptype) {
		this.toptype = toptype;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getVideo_height() {
		return video_height;
	}

	public void setVideo_height(String video_height) {
		this.video_height = video_height;
	}

	public String getVideo_weight() {
		return video_weight;
	}

	public void setVideo_weight(String video_weight) {
		this.video_weight = video_weight;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBack_img() {
		return back_img;
	}

	public void setBack_img(String back_img) {
		this.back_img = back_img;
	}

	public String getIs_post() {
		return is_post;
	}

	public void setIs_post(String is_post) {
		this.is_post = is_post;
	}

	public String getMaster() {
		return master;
	}

	public void setMaster(String master) {
		this.master = master;
	}

	public String getMaster_name() {
		return master_name;
	}

	public void setMaster_name(String master_name) {
		this.master_name = master_name;
	}

	public String getCard_num() {
		return card_num;
	}

	public void setCard_num(String card_num) {
		this.card_num = card_num;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getSupport() {
		return support;
	}

	public void setSupport(String support) {
		this.support = support;
	}

	public String getCreat_at() {
		return creat_at;
	}

	public void setCreat_at(String creat_at) {
		this.creat_at = creat_at;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(String replyCount) {
		this.replyCount = replyCount;
	}

	public String getUser_nickname() {
		return user_nickname;
	}

	public void setUser_nickname(String user_nickname) {
		this.user_nickname = user_nickname;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}

	public String getUser_honor() {
		return user_honor;
	}

	public void setUser_honor(String user_honor) {
		this.user_honor = user_honor;
	}

	public String getEquipment() {
		return equipment;
	}

	public void setEquipment(String equipment) {
		this.equipment = equipment;
	}

	public String getGameid() {
		return gameid;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public String getGame_icon() {
		return game_icon;
	}

	public void setGame_icon(String game_icon) {
		this.game_icon = game_icon;
	}

	public String getGame_title() {
		return game_title;
	}

	public void setGame_title(String game_title) {
		this.game_title = game_title;
	}

	public String getGame_briefContent() {
		return game_briefContent;
	}

	public void setGame_briefContent(String game_briefContent) {
		this.game_briefContent = game_briefContent;
	}

	public String getHub_id() {
		return hub_id;
	}

	public void setHub_id(String hub_id) {
		this.hub_id = hub_id;
	}

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public String getHub_name() {
		return hub_name;
	}

	public void setHub_name(String hub_name) {
		this.hub_name = hub_name;
	}

	public String getHub_img() {
		return hub_img;
	}

	public void setHub_img(String hub_img) {
		this.hub_img = hub_img;
	}

	public String getCard_style() {
		return card_style;
	}

	public void setCard_style(String card_style) {
		this.card_style = card_style;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMurl() {
		return murl;
	}

	public void setMurl(String murl) {
		this.murl = murl;
	}

	public List<CommentInfo> getComments() {
		return comment;
	}

	public void setComments(List<CommentInfo> comment) {
		this.comment = comment;
	}

	public List<String> getImageUrls() {
		return imageUrls;
	}

	/**
	 * Stores the caller's list as given; a null list is kept as null, so readers must check before
	 * iterating.
	 */
	public void setImageUrls(List<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public boolean isClicked() {
		return isClicked;
	}

	public void setClicked(boolean isClicked) {
		this.isClicked = isClicked;
	}

	/**
	 * Returns true only when the reply list exists and has at least one element: null gives false,
	 * an empty list gives false, and a list of one reply gives true. It reads the same list object
	 * that setComments stores, so a caller's later edits to that list change the answer.
	 */
	public boolean hasComment() {
		return comment != null && comment.size() > 0;
	}

	public boolean isSystemMsg() {
		return isSystemMsg;
	}

	public void setSystemMsg(boolean isSystemMsg) {
		this.isSystemMsg = isSystemMsg;
	}

	public String getVedioUrl() {
		return vedioUrl;
	}

	/**
	 * The URL is stored as given; nothing checks that it is present or well formed.
	 */
	public void setVedioUrl(String vedioUrl) {
		this.vedioUrl = vedioUrl;
	}

	public List<ImageInfo> getImages() {
		return images;
	}

	public void setImages(List<ImageInfo> images) {
		this.images = images;
	}

}
