/*
 * Derives a value from a token and a key. Eight token characters are cut into two hex slices, a
 * later part of the token chooses how BitMixer combines them, and the key, the number and the
 * token go to HashUtils.md5Hex.
 */
package com.norrifen.modifysbapp.util.cipher;

import com.norrifen.modifysbapp.util.HashUtils;

import java.math.BigInteger;
import java.util.List;

public class TokenDecoder {
    public String decode(String token,String key){
        BitMixer mixer = new BitMixer();
        String beginHex,endHex;
        String methodCode;

        BigInteger result = new BigInteger("0");

        // Characters 1..8 form the hex part and character 9 is skipped. Everything from index 10
        // drives the codes, so the token needs at least 13 characters for codes.get(2) to exist.
        String hex = token.substring(1,9);

        String verifyCode = token.substring(10);


        List<Integer> codes = mixer.toCodes(verifyCode);

        // Both slice lengths come out 3..7 and codes.get(2) is 0..3, so one switch case always
        // runs.
        beginHex = hex.substring(0,codes.get(0));
        endHex = mixer.reverseTail(hex,codes.get(1));
        methodCode = codes.get(2) + "";


        switch (methodCode){
            case "0":
                //位与开始
                result = mixer.andHex(beginHex, endHex);
                //位与结束
                break;
            case "1":
                //尾部求和开始
                result = mixer.sumHex(beginHex, endHex);
                //尾部求和结束
                break;
            case "2":
                //位异或开始
                result = mixer.xorHex(beginHex, endHex);
                //位异或结束
                break;
            case "3":

                //尾部求差开始
                result = mixer.diffHex(beginHex, endHex);
                //尾部求差结束
                break;
        }
        return
                HashUtils.md5Hex(key + result + token);
    }

}
