/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): the SDK's wire format for structs: JSON of their public fields
 * (command-id keys written as text), shared with the replacement server.
 */
package com.tencent.assistant.protocol;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class ProtocolEncoder {
    public static String toJson(Object struct) {
        return JSON.toJSONString(struct, SerializerFeature.WriteNonStringKeyAsString);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }
}
