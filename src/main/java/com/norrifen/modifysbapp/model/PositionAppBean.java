/*
 * Pairs a position string with a list of AppInfo entries, kept by reference; serializing it needs
 * that list and its elements to be serializable too.
 */
package com.norrifen.modifysbapp.model;

import java.io.Serializable;
import java.util.List;

public class PositionAppBean implements Serializable {

	private String position;

	private List<AppInfo> vqsAppInfos;



	public void setPosition(String position) {
		this.position = position;
	}


	public void setVqsAppInfos(List<AppInfo> vqsAppInfos) {
		this.vqsAppInfos = vqsAppInfos;
	}


	public String getPosition() {
		return position;
	}



	public List<AppInfo> getVqsAppInfos() {
		return vqsAppInfos;
	}

}
