/*
 * Turns two strings of hex-digit characters into a BigInteger by pairing them position by position
 * and combining each pair's character codes with a sum, an absolute difference, AND or XOR. It
 * also supplies toCodes and reverseTail, which pick and shape those strings. alignPair first makes
 * both strings the same length. Each combining method then writes every pair's result as at least
 * two hex digits and right-pads with "00" up to eight pairs before parsing base 16. No fields are
 * kept, so each combining method can build a fresh instance for alignPair.
 */
package com.norrifen.modifysbapp.util.cipher;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class BitMixer {
    /**
     * Maps each char of the input to a code: the first two chars give c % 8 (at least 3),
     * the remaining chars give c % 4.
     * @param verInput
     * @return
     */
    public List<Integer> toCodes(String verInput){
        List<Integer> codes = new ArrayList<>();
        char[] split = verInput.toCharArray();

        // Example: for "af3", 'a' (97) gives 97 % 8 = 1, which is raised to 3; 'f' (102) gives 6;
        // '3' (51) gives 51 % 4 = 3. The codes are [3, 6, 3].
        for (int i=0;i<split.length;i++){
            char c = split[i];
            if(i < 2) {
                int code = c % 8;
                if (code <= 3) {
                    code = 3;
                }
                codes.add(code);
            }else{
                codes.add(c % 4);
            }
        }
        return codes;
    }
    /**
     * Returns the last position characters in reverse order, e.g. ("12345678", 3) gives "876". A
     * position of 0 gives an empty string, and a position above the length throws
     * StringIndexOutOfBoundsException.
     */
    public String reverseTail(String inputData,int position) {
        String begin = inputData.substring(inputData.length()-position,inputData.length());
        StringBuilder stringBuilder = new StringBuilder();
        for (int k = begin.length(); k > 0; k--) {
            stringBuilder.append(begin.substring(k - 1, k));
        }
        return stringBuilder.toString();
    }
    /**
     * Splits both strings into one-character strings and lengthens the shorter list by repeating
     * its own characters from the start, so both lists end the same size. Index 0 of the result
     * holds begin and index 1 holds end.
     */
    public List<List<String>> alignPair(String beginHex,String endHex){
        List<List<String>> ret = new ArrayList<>();
        List<String>beginCells = new ArrayList<>();
        List<String>endCells = new ArrayList<>();
        List<String>tempData = new ArrayList<>();
        for(int i=0;i<beginHex.length();i++){
            String cell = beginHex.substring(i,i+1);
            beginCells.add(cell);
        }
        for (int i=0;i<endHex.length();i++){
            String cell = endHex.substring(i,i+1);
            endCells.add(cell);
        }
        int diff = beginCells.size() - endCells.size();
        // tempData holds the shorter list twice, so padding can reach twice the shorter length.
        // For example, "abcde" and "xy" give diff 3 and end becomes x, y, x, y, x. A larger diff
        // reads past tempData and throws IndexOutOfBoundsException.
        if(diff > 0){
            tempData.addAll(endCells);
            tempData.addAll(endCells);
            for(int i=0;i<diff;i++){
                String cell = tempData.get(i);
                endCells.add(cell);
            }
        }else if(diff < 0){
            diff = 0 - diff;
            tempData.addAll(beginCells);
            tempData.addAll(beginCells);
            for(int i=0;i<diff;i++){
                String cell = tempData.get(i);
                beginCells.add(cell);
            }
        }
        ret.add(beginCells);
        ret.add(endCells);
        return ret;
    }
    public BigInteger sumHex(String beginHex, String endHex){
        List<List<String>> pairs = new BitMixer().alignPair(beginHex,endHex);//make pair
        List<String> alignBegin = pairs.get(0);//get data
        List<String> alignEnd = pairs.get(1);
        StringBuilder result = new StringBuilder();
        for (int i=0;i < alignBegin.size();i++){
            char begin = alignBegin.get(i).toCharArray()[0];
            char end = alignEnd.get(i).toCharArray()[0];
            // Adds the character codes, not the digit values: '1' (49) plus 'a' (97) is 146,
            // written "92". For hex-digit input every sum lies in 96..204, so it always has two
            // hex digits.
            int verify = begin + end;
            if(Integer.toHexString(verify).length() < 2 ){
                result.append("0");
            }
            result.append(Integer.toHexString(end + begin));

        }
        // Appends one "00" for each missing pair below eight, which shifts the value left; five
        // pairs give ten digits plus six zeros. With both inputs empty the string is all zeros and
        // the result is 0.
        if(alignBegin.size() < 8){
            for(int i=0;i<8-alignBegin.size();i++){
                result.append("00");
            }
        }
        return new BigInteger(result.toString(),16);
    }
    public BigInteger diffHex(String beginHex, String endHex){
        List<List<String>> pairs = new BitMixer().alignPair(beginHex, endHex);//make pair
        List<String> alignBegin = pairs.get(0);//get data
        List<String> alignEnd = pairs.get(1);
        StringBuilder result = new StringBuilder();
        for (int i=0;i < alignBegin.size();i++){
            char begin = alignBegin.get(i).toCharArray()[0];
            char end = alignEnd.get(i).toCharArray()[0];
            // Absolute difference of character codes: 'a' (97) and '1' (49) give 48, written "30".
            // Equal characters give "00".
            int diff = begin - end;
            if(diff < 0){
                diff = 0 - diff;
            }
            if(Integer.toHexString(diff).length() < 2 ){
                result.append("0");
            }
            result.append(Integer.toHexString(diff));

        }
        if(alignBegin.size() < 8){
            for(int i=0;i<8-alignBegin.size();i++){
                result.append("00");
            }
        }
        return new BigInteger(result.toString(),16);
    }
    public BigInteger andHex(String beginHex,String endHex){
        List<List<String>> pairs = new BitMixer().alignPair(beginHex, endHex);//make pair
        List<String> alignBegin = pairs.get(0);//get data
        List<String> alignEnd = pairs.get(1);
        StringBuilder result = new StringBuilder();
        for (int i=0;i < alignBegin.size();i++){
            char begin = alignBegin.get(i).toCharArray()[0];
            char end = alignEnd.get(i).toCharArray()[0];
            int verify = begin & end;
            // '1' (49) AND 'a' (97) is 33, written "21". The leading zero for small results keeps
            // every pair two digits wide, so later pairs don't shift.
            if(Integer.toHexString(verify).length() < 2 ){
                result.append("0");
            }
            result.append(Integer.toHexString(end & begin));

        }
        if(alignBegin.size() < 8){
            for(int i=0;i<8-alignBegin.size();i++){
                result.append("00");
            }
        }
        return new BigInteger(result.toString(),16);
    }
    public BigInteger xorHex(String beginHex, String endHex) {
        List<List<String>> pairs = new BitMixer().alignPair(beginHex,endHex);//make pair
        List<String> alignBegin = pairs.get(0);//get data
        List<String> alignEnd = pairs.get(1);
        StringBuilder result = new StringBuilder();
        for (int i=0;i < alignBegin.size();i++){
            char begin = alignBegin.get(i).toCharArray()[0];
            char end = alignEnd.get(i).toCharArray()[0];
            // '1' (49) XOR 'a' (97) is 80, written "50"; identical characters give "00".
            int verify = begin ^ end;
            if(Integer.toHexString(verify).length() < 2 ){
                result.append("0");
            }
            result.append(Integer.toHexString(end ^ begin));

        }
        if(alignBegin.size() < 8){
            for(int i=0;i<8-alignBegin.size();i++){
                result.append("00");
            }
        }
        return new BigInteger(result.toString(),16);
    }

}
