/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): struct field values,
 * with null read as 0 or "".
 */
package com.tencent.assistant.util;

public class ValueUtil {
    public static int intValue(Integer value) {
        return value == null ? 0 : value;
    }

    public static String stringValue(String value) {
        return value == null ? "" : value;
    }
}
