/*
 * Bundles a tab title with its support-library Fragment and a Bundle of arguments, set together by
 * the constructor and replaceable by setters. The Bundle is only held beside the fragment; nothing
 * here attaches it to the fragment.
 */
package com.norrifen.modifysbapp.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class TabEntry {
	private String title;
	private Fragment fragment;
	private Bundle arguments;

	public TabEntry(String title, Fragment fragment, Bundle arguments) {
		this.title = title;
		this.fragment = fragment;
		this.arguments = arguments;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	

	public Fragment getFragment() {
		return fragment;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public Bundle getArguments() {
		return arguments;
	}

	public void setArguments(Bundle args) {
		this.arguments = args;
	}

}
