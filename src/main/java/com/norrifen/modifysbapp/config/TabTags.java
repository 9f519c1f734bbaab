package com.norrifen.modifysbapp.config;

/**
 * Tags of the home page's tabs (TabHost specs).
 */
public class TabTags {
    public static final String tabOne = "tabOne";
    public static final String tabTwo = "tabTwo";
    public static final String tabThree = "tabThree";
    public static final String tabFour = "tabFour";
}
