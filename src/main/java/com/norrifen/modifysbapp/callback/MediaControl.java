/*
 * Lets callers toggle translucency, set volume and query fullscreen and playback state.
 */
package com.norrifen.modifysbapp.callback;

public interface MediaControl {
    void setTranslucentFlag(boolean value);
    void setVolume(float value);
    boolean isFullScreen();
    boolean isPlaying();
}
