/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): checks a response body against the MD5 the server gives in its
 * Content-Type ("...; md5=HEX"); a body without one can't be checked.
 */
package com.tencent.assistant.protocol;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

public class Md5Utils {
    public static boolean isCorrupted(HttpResponse response) {
        Header type = response.getFirstHeader("Content-Type");
        int at = type == null ? -1 : type.getValue().indexOf("md5=");
        if (at < 0 || response.getEntity() == null) {
            return false;
        }
        try {
            byte[] body = EntityUtils.toByteArray(response.getEntity());
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
            return !md5.equals(type.getValue().substring(at + 4).trim().toLowerCase(Locale.US));
        } catch (Exception e) {
            return true;
        }
    }
}
