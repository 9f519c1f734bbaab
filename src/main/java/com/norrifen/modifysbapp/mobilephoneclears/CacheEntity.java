/*
 * Data for one cleanable cache item: display title, icon, size, a checked flag and the file paths
 * to delete. ChildViewHolder and GroupViewHolder flip the checked flag, and the activity's
 * clearing thread deletes the paths of checked items only.
 */
package com.norrifen.modifysbapp.mobilephoneclears;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class CacheEntity {
	private String title;//标题
	private Drawable icon;//图标
	private boolean checked;//checkbox是否被选中
	private long size;//缓存数据的大小
	private List<String> paths;//文件路径
	
	public CacheEntity (){
		
	}
	public CacheEntity(String title, Drawable icon, boolean checked, long size,List<String> paths) {
		super();
		this.title = title;
		this.icon = icon;
		this.checked = checked;
		this.size = size;
		this.paths = paths;
	}

	public List<String> getPaths() {
		return paths;
	}

	public void setPaths(List<String> paths) {
		this.paths = paths;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * The list is created on first use, so an entity made with the no-arg constructor or with null
	 * paths can still collect paths; duplicate paths are added as they come.
	 */
	public void addPath(String path){
		if(paths==null){
			paths = new ArrayList<String>();
		}
		paths.add(path);
	}
	
	/**
	 * Lazily creates the list like addPath; a null argument throws NullPointerException from
	 * addAll.
	 */
	public void addPaths(List<String> list){
		if(paths==null){
			paths = new ArrayList<String>();
		}
		paths.addAll(list);
		
	}

	@Override
	public String toString() {
		// The output leaves out the paths list.
		return "CacheEntity [titleName=" + title + ", icon=" + icon
				+ ", isClear=" + checked + ", cacheSize=" + size + "]";
	}
	
	
}
