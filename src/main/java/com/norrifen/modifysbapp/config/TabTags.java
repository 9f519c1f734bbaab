package com.norrifen.modifysbapp.config;

/**
 * Tags of the home page's tabs (TabHost specs). TopTabsAdapter reads a tag as its tab's pager
 * index, so each is the tab's position.
 */
public class TabTags {
    public static final String tabOne = "0";
    public static final String tabTwo = "1";
    public static final String tabThree = "2";
    public static final String tabFour = "3";
}
