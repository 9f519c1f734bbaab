/*
 * Carries the details of one game in private fields behind plain getters and setters, with no
 * logic between them. Dates, size, version and the like stay strings as given, rating is an int,
 * and the two lists are kept by reference.
 */
package com.norrifen.modifysbapp.model;

import java.util.List;

public class GameDetailBean {

	private String name;//游戏名字
	private String subtitle;//副标题
	private List<String>tags;//标签
	private List<String> screenshots;// 游戏截图
	private String releaseDate;// 发布日期
	private String developer;//开发商
	private String publisher;//发行商
	private String category;//分类
	private String version;//版本
	private String size;//大小
	private String language;//语言
	/**
	 * An int, so it reads 0 until setRating is called; an unset rating cannot be told apart from a
	 * rating of 0.
	 */
	private int rating;//评分
	
	
	
	
	public List<String> getScreenshots() {
		return screenshots;
	}




	/**
	 * Keeps the caller's list object itself, null included, so later changes the caller makes to
	 * that list show through getScreenshots.
	 */
	public void setScreenshots(List<String> screenshots) {
		this.screenshots = screenshots;
	}




	public int getRating() {
		return rating;
	}




	public void setRating(int rating) {
		this.rating = rating;
	}




	public String getLanguage() {
		return language;
	}




	public void setLanguage(String language) {
		this.language = language;
	}




	public String getSize() {
		return size;
	}




	public void setSize(String size) {
		this.size = size;
	}




	public String getVersion() {
		return version;
	}




	public void setVersion(String version) {
		this.version = version;
	}




	public String getCategory() {
		return category;
	}




	public void setCategory(String category) {
		this.category = category;
	}




	public String getDeveloper() {
		return developer;
	}




	public void setDeveloper(String developer) {
		this.developer = developer;
	}




	public String getPublisher() {
		return publisher;
	}




	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}




	public String getReleaseDate() {
		return releaseDate;
	}




	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}




	public String getName() {
		return name;
	}




	public void setName(String name) {
		this.name = name;
	}




	public String getSubtitle() {
		return subtitle;
	}




	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}




	public List<String> getTags() {
		return tags;
	}




	/**
	 * Same rule as for screenshots: the list is stored as passed, not copied.
	 */
	public void setTags(List<String> tags) {
		this.tags = tags;
	}

}
