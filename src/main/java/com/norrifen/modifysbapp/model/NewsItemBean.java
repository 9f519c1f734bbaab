/*
 * Holds one news item as nine private strings, from ids and title to update time and view count,
 * behind plain getters and setters. It is Serializable without a declared serialVersionUID, so
 * changing its fields changes the version Java derives and breaks reading earlier serialized
 * copies.
 */
package com.norrifen.modifysbapp.model;

import java.io.Serializable;

public class NewsItemBean implements Serializable{

	private String newsid;//资讯id
	private String catid;//分类id
	private String title;//标题
	private String icon;//图标
	/**
	 * Scores, times and counts stay strings here; nothing parses or checks them, so a null or
	 * malformed value passes straight through to whoever reads it.
	 */
	private String bianjipingfen;//编辑评分
	private String bianjidianping;//编辑点评
	private String updatetime;//更新时间
	private String relation_game;//关联的游戏
	private String views;//浏览量
	
	
	
	public String getNewsid() {
		return newsid;
	}

	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public String getBianjipingfen() {
		return bianjipingfen;
	}
	
	public void setBianjipingfen(String bianjipingfen) {
		this.bianjipingfen = bianjipingfen;
	}
	
	public String getBianjidianping() {
		return bianjidianping;
	}
	
	public void setBianjidianping(String bianjidianping) {
		this.bianjidianping = bianjidianping;
	}
	
	public String getUpdatetime() {
		return updatetime;
	}
	
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	
	public String getRelation_game() {
		return relation_game;
	}
	
	public void setRelation_game(String relation_game) {
		this.relation_game = relation_game;
	}


	public String getViews() {
		return views;
	}


	public void setViews(String views) {
		this.views = views;
	}
	
	
	
}
