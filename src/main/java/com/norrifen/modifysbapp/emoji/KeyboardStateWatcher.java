/*
 * Detects the soft keyboard by comparing the root view's height with the visible window frame on
 * every global layout pass, and notifies listeners only when the inferred state flips. The
 * constructor registers with the view tree observer at once, so a watcher starts reporting as soon
 * as it is built. keyboardVisible holds the last reported state and can be overwritten through
 * setKeyboardVisible to resync the edge detection.
 */
package com.norrifen.modifysbapp.emoji;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * 键盘状态监听
 */
public class KeyboardStateWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * 高度差 用来判断键盘是否显示的临界值
     */
    private static final int HEIGHT_DIFF = 100;
    /**
     * 上一次键盘的状态
     */
    private boolean keyboardVisible;
    /**
     * 监听的rootView
     */
    private final View rootView;
    /**
     * Listeners are called in the order they were added; null entries are skipped at dispatch.
     */
    private final List<KeyboardStateListener> listeners;
    /**
     * The last height passed to onKeyboardShown. It stays 0 until the keyboard is first detected
     * and is not reset on hide.
     */
    private int keyboardHeight;

    public KeyboardStateWatcher(View rootView, boolean keyboardVisible) {
        this.listeners = new LinkedList<KeyboardStateListener>();
        this.rootView = rootView;
        this.keyboardVisible = keyboardVisible;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public KeyboardStateWatcher(View rootView) {
        this(rootView, false);
    }


    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        // 获取当前可视的屏幕的高度
        int visibleHeight = r.bottom - r.top;
        int screenHeight = rootView.getRootView().getHeight();
        // 当前键盘的高度
        int heightDifference = screenHeight - visibleHeight;

        if (!keyboardVisible && heightDifference > HEIGHT_DIFF) {//表示显示
            keyboardVisible = true;
            dispatchKeyboardShown(heightDifference);
        } else if (keyboardVisible && heightDifference < HEIGHT_DIFF) {
            keyboardVisible = false;
            dispatchKeyboardHidden();
        }
    }

    public void setKeyboardVisible(boolean visible){
        this.keyboardVisible = visible;
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public void addListener(KeyboardStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(KeyboardStateListener listener) {
        listeners.remove(listener);
    }

    private void dispatchKeyboardShown(int height){
        this.keyboardHeight = height;
        for (KeyboardStateListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardShown(height);
            }
        }
    }

    private void dispatchKeyboardHidden(){
        for (KeyboardStateListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }

    public interface KeyboardStateListener {

        void onKeyboardShown(int height);
        void onKeyboardHidden();
    }
}
