/*
 * Holds one game reservation entry as private strings, plus a list of image strings, set and read
 * through plain accessors with no checks. The class is Serializable and declares no
 * serialVersionUID, so Java derives one from the class structure. Adding, removing or retyping a
 * field therefore changes it and makes earlier serialized instances unreadable.
 */
package com.norrifen.modifysbapp.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GameReservationBean implements Serializable{

	private String icon;//图标
	private String title;//标题
	private String kaice_time;//开测时间
	private String ruanjianzhuangtai_name;//游戏状态
	private String user_yuyue;//用户是否预约
	private String youxileixing_name;//游戏类型
	/**
	 * Counts and flags such as this one are held as strings, so any null or non-numeric text is
	 * stored unchanged and callers must parse it.
	 */
	private String yuyue_num;//预约人数
	
	private String pic_shiping;
	private String briefContent;//简介
	private String gift;//是否有礼包
	/**
	 * Typed as ArrayList rather than List, so setImg accepts only an ArrayList; that class is
	 * Serializable, which lets the bean serialize with its images.
	 */
	private ArrayList<String> img;//游戏大图片
	
	
	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setKaice_time(String kaice_time) {
		this.kaice_time = kaice_time;
	}

	public void setRuanjianzhuangtai_name(String ruanjianzhuangtai_name) {
		this.ruanjianzhuangtai_name = ruanjianzhuangtai_name;
	}

	public void setUser_yuyue(String user_yuyue) {
		this.user_yuyue = user_yuyue;
	}

	public void setYouxileixing_name(String youxileixing_name) {
		this.youxileixing_name = youxileixing_name;
	}

	public void setYuyue_num(String yuyue_num) {
		this.yuyue_num = yuyue_num;
	}

	

	public void setBriefContent(String briefContent) {
		this.briefContent = briefContent;
	}

	public void setGift(String gift) {
		this.gift = gift;
	}

	

	

	public void setImg(ArrayList<String> img) {
		this.img = img;
	}

	

	public void setPic_shiping(String pic_shiping) {
		this.pic_shiping = pic_shiping;
	}

	
	public String getTitle() {
		return title;
	}

	

	public String getIcon() {
		return icon;
	}

	

	public String getKaice_time() {
		return kaice_time;
	}

	

	public String getRuanjianzhuangtai_name() {
		return ruanjianzhuangtai_name;
	}

	

	public String getUser_yuyue() {
		return user_yuyue;
	}

	

	public String getYouxileixing_name() {
		return youxileixing_name;
	}

	

	public String getYuyue_num() {
		return yuyue_num;
	}


	public String getBriefContent() {
		return briefContent;
	}


	public String getGift() {
		return gift;
	}

	public String getPic_shiping() {
		return pic_shiping;
	}

	public ArrayList<String> getImg() {
		return img;
	}

}
