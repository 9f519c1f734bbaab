/*
 * Stand-in for the video player library's VideoConfig (outside library, not served by any
 * registry): the same currentUrl as PlayerConfig, which it inherits, so both names hold one value.
 */
package com.vc.play.mylibrary;

public class VideoConfig extends PlayerConfig {
}
