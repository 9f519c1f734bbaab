package com.norrifen.modifysbapp.util.cipher;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The token arithmetic that the news key decoding rests on. */
public class BitMixerTest {

    private final BitMixer mixer = new BitMixer();

    @Test
    public void codesRaiseTheFirstTwoToThreeAndKeepTheRestBelowFour() {
        // 'a' = 97: 97 % 8 = 1 -> 3; 'g' = 103: 103 % 8 = 7; 'f' = 102: 102 % 4 = 2
        assertEquals(Arrays.asList(3, 7, 2), mixer.toCodes("agf"));
    }

    @Test
    public void shorterSideIsPaddedWithItsOwnCells() {
        List<List<String>> pairs = mixer.alignPair("abcde", "xy");
        assertEquals(Arrays.asList("x", "y", "x", "y", "x"), pairs.get(1));
        assertEquals("fed", mixer.reverseTail("abcdef", 3));
    }

    @Test
    public void pairsArePaddedToEightBytes() {
        assertEquals(new BigInteger("c300000000000000", 16), mixer.sumHex("a", "b"));
        assertEquals(new BigInteger("0100000000000000", 16), mixer.diffHex("a", "b"));
        assertEquals(new BigInteger("0000000000000000", 16), mixer.xorHex("ab", "ab"));
        assertEquals(new BigInteger("6000000000000000", 16), mixer.andHex("a", "b"));
    }
}
