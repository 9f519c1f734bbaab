/*
 * Turns bytes into lowercase hex and computes MD5 digests of strings and files as hex text. Each
 * routine writes two hex characters per byte, padding values below 16 with a leading zero, so a
 * 16-byte MD5 digest becomes 32 characters; they differ in how they encode input and report
 * failure.
 */
package com.norrifen.modifysbapp.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {


    static final String HEX_DIGITS = "0123456789abcdef";

    public static String encodeHex(byte[] bytes) {
        StringBuilder sb = null;
        if (bytes != null) {
            sb = new StringBuilder(bytes.length * 2);

            for (byte b : bytes) {
                // High nibble first: byte 0x3C masked with 0xF0 and shifted gives 3, masked with
                // 0x0F gives 12, writing "3c"; masking before shifting keeps negative bytes in the
                // 0 to 15 range.
                sb.append(HEX_DIGITS.charAt((b & 0xF0) >> 4))
                        .append(HEX_DIGITS.charAt((b & 0x0F)));
            }
        }

        return sb != null ? sb.toString() : null;
    }

    public static String md5Hex(String data) {
        MessageDigest md = null;

        try {
            md = MessageDigest.getInstance("MD5");
            md.reset();
            // The text is encoded as UTF-8, so the digest does not depend on the device's default
            // charset.
            md.update(data.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
        }

        byte[] buffer = md.digest();
        StringBuffer strBuf = new StringBuffer();
        for (final byte h : buffer) {
            if (Integer.toHexString(0xFF & h).length() == 1) {
                strBuf.append("0").append(Integer.toHexString(0xFF & h));
            } else {
                strBuf.append(Integer.toHexString(0xFF & h));
            }
        }
        return strBuf.toString();
    }

    public static String md5HexSimple(String pwd) {
        String sign = "";

        try {

            MessageDigest md = MessageDigest.getInstance("MD5");

            // Uses the platform default charset, unlike md5Hex, so non-ASCII input can hash
            // differently between the two methods.
            md.update(pwd.getBytes());

            StringBuffer buf = new StringBuffer();

            byte[] bits = md.digest();

            for (int i = 0; i < bits.length; i++) {

                int value = bits[i];

                // Bytes are signed, so -1 becomes 255 here and is written as "ff", while 10 is
                // written as "0a"; if MD5 is unavailable the method returns "".
                if (value < 0) {
                    value += 256;
                }

                if (value < 16) {
                    buf.append("0");
                }

                buf.append(Integer.toHexString(value));

            }
            sign = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sign;
    }


    /**
     * 计算文件的md5值
     */
    public static  String fileMd5(File file){
        String digestString=null;
        // Directories and missing paths skip hashing and return null; any read failure closes the
        // stream and also returns null, so null never stands for an empty file.
        if(file.isFile()){
            byte[] buffer = new byte[1024];
            int len;
            MessageDigest digest;
            FileInputStream stream=null;
            try {
                digest = MessageDigest.getInstance("MD5");
                stream=new FileInputStream(file);

                // Reads in 1024-byte chunks, so a large file is hashed without being loaded whole.
                while ((len=stream.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                stream.close();

            } catch (Exception e) {
                e.printStackTrace();
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception ignored) {
                    }
                }
                return null;
            }

            byte[] bytes = digest.digest();
            digestString= bytesToHex(bytes);
        }
        return digestString;
    }

    public static String bytesToHex(byte[] bytes){
        StringBuilder builder=new StringBuilder("");
        // Null or zero-length input returns null, not an empty string.
        if(bytes==null||bytes.length<=0){
            return null;
        }
        for(int i=0;i<bytes.length;i++){
            int byteToInt = bytes[i]&0xff;
            String hexString=Integer.toHexString(byteToInt);
            if(hexString.length()<2){
                builder.append(0);
            }
            builder.append(hexString);
        }
        return  builder.toString();
    }
}
