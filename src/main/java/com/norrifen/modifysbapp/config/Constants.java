package com.norrifen.modifysbapp.config;

/**
 * Values of the home page (SelectFragment) under the names it uses.
 */
public class Constants {
    /** The home page's blocks (banner, menu, broadcast, ad, positions). */
    public static String pIndexPath = AppConstants.indexPath;
    public static final String userCatTag = AppConstants.userCatTag;
}
