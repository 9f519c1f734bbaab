/*
 * Stand-in for the video player library's PlayerConfig (an outside library that no registry
 * serves): the URL of the video the app last handed to a player. VideoConfig is the same field
 * under the library's other class name.
 */
package com.vc.play.mylibrary;

public class PlayerConfig {

    public static String currentUrl;
}
