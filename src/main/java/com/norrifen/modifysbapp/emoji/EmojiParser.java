package com.norrifen.modifysbapp.emoji;

import android.content.Context;

/**
 * Turns the emoji characters of a text into the app's own tags, [e]name[/e], so that
 * EmojiUtils.buildEmojiText draws them with the app's pictures (R.drawable.emoji_name). Text
 * that already holds tags, and characters without a picture, stay as they are.
 */
public class EmojiParser {

    /** The app's emoji: the names of their tags and pictures, and the character each stands for. */
    public static final String[] EMOJI_NAMES = {
            "smile", "laugh", "grin", "wink", "shy", "love", "kiss", "tongue",
            "cool", "sweat", "cry", "angry", "surprise", "sleep", "like", "heart"};
    static final String[] EMOJI_CHARS = {
            "\uD83D\uDE04", "\uD83D\uDE02", "\uD83D\uDE01", "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0D",
            "\uD83D\uDE18", "\uD83D\uDE1C", "\uD83D\uDE0E", "\uD83D\uDE13", "\uD83D\uDE2D", "\uD83D\uDE20",
            "\uD83D\uDE2E", "\uD83D\uDE34", "\uD83D\uDC4D", "\u2764"};

    private static EmojiParser instance;

    private EmojiParser() {
    }

    public static synchronized EmojiParser getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiParser();
        }
        return instance;
    }

    public String parse(String text) {
        if (text == null) {
            return null;
        }
        String result = text;
        for (int i = 0; i < EMOJI_CHARS.length; i++) {
            // A heart may carry the emoji variation selector after it; it goes with the heart.
            result = result.replace(EMOJI_CHARS[i] + "\uFE0F", EMOJI_CHARS[i])
                    .replace(EMOJI_CHARS[i], "[e]" + EMOJI_NAMES[i] + "[/e]");
        }
        return result;
    }

    public String parseEmoji(String text) {
        return parse(text);
    }
}
