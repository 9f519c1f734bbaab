package com.norrifen.modifysbapp.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannableString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's emoji: characters become tags to draw, and the keyboard's emoji stay out of inputs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmojiRulesTest {

    @Test
    public void emojiCharactersBecomeTagsAndTagsStay() {
        EmojiParser parser = EmojiParser.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("hi [e]smile[/e] [e]heart[/e]", parser.parse("hi \uD83D\uDE04 \u2764\uFE0F"));
        assertEquals("[e]like[/e] ok", parser.parse("[e]like[/e] ok"));
    }

    @Test
    public void keyboardEmojiAreDroppedAndTextAndTagsPass() {
        EmojiInputFilter filter = new EmojiInputFilter();
        CharSequence typed = "ab\uD83D\uDE00c\u2600";
        assertEquals("abc", filter.filter(typed, 0, typed.length(), new SpannableString(""), 0, 0).toString());
        CharSequence tag = "[e]smile[/e]";
        assertNull(filter.filter(tag, 0, tag.length(), new SpannableString(""), 0, 0));
    }
}
