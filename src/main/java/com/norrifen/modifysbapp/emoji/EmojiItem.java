/*
 * Holds one emoji's drawable resource id and name; the no-argument form leaves resId at 0 and name
 * null, which is how blank grid slots are built.
 */
package com.norrifen.modifysbapp.emoji;

public class EmojiItem {
    private int resId;
    private String name;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public EmojiItem() {
    }

    public EmojiItem(String name) {
    }
}
