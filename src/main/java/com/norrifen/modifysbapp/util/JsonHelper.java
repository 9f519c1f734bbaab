/*
 * Builds org.json objects from string varargs, either under the fixed positional keys a to g or
 * from alternating key and value arguments.
 */
package com.norrifen.modifysbapp.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
    /**
     * fromValues puts values[i] under keys[i], so at most seven values fit. An eighth throws
     * ArrayIndexOutOfBoundsException, which the JSONException catch does not handle.
     */
    public static String[] keys=new String[]{"a","b","c","d","e","f","g"};

    /**
     * fromValues快速map.<br/>
     * 注意：map存储数据使用的key为 a，b，c，d，e，f，g....<br/>
     * 所有使用此函数做序列化的地方都必须使用相同的映射表<br/>
     */
    public static JSONObject fromValues(String... values){
        JSONObject map=new JSONObject();
        try {
            map=new JSONObject();
            for(int i=0;i<values.length;i++){
                map.put(keys[i], values[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static JSONObject fromKeyValuePairs(String... param) {
        JSONObject map=new JSONObject();
        try {
            map=new JSONObject();
            // param alternates key and value. An odd count makes param[i+1] throw
            // ArrayIndexOutOfBoundsException.
            for(int i=0;i<param.length;i+=2){
                map.put(param[i], param[i+1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }

}
