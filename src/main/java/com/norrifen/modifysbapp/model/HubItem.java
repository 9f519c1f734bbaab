/*
 * Holds one hub's id, name, image, card count and today count as serializable Strings, each read
 * and written through a plain getter and setter with no checks.
 */
package com.norrifen.modifysbapp.model;

import java.io.Serializable;

public class HubItem implements Serializable{

	/**
	 * Changing this value makes previously serialized HubItem data fail to deserialize.
	 */
	private static final long serialVersionUID = 3500369345907903817L;
    
	private String id;
	private String hub_name;

	/**
	 * Counts are kept as Strings, so callers must parse them before doing arithmetic.
	 */
	private String card_num;
	private String hub_img;
	private String today_count;

	public String getToday_count() {
		return today_count;
	}

	public void setToday_count(String today_count) {
		this.today_count = today_count;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHub_name() {
		return hub_name;
	}

	public void setHub_name(String hub_name) {
		this.hub_name = hub_name;
	}

	public String getCard_num() {
		return card_num;
	}

	public void setCard_num(String card_num) {
		this.card_num = card_num;
	}

	public String getHub_img() {
		return hub_img;
	}

	public void setHub_img(String hub_img) {
		this.hub_img = hub_img;
	}
	
}
