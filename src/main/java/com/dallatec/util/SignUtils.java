/*
 * Turns a JSON object string into a sign string. The object's entries are copied into a TreeMap so
 * that the keys come out in ascending order, and they are then joined as key=value pairs. Input
 * that fails to parse gives an empty string.
 */
package com.dallatec.util;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import app.monitor.ExceptionReporter;
import org.json.JSONObject;

public class SignUtils {
    // Joins the key-sorted "key=value" pairs of the JSON object, separated by the given string
    public static String buildSignString(String param, String s_appKey) {
        try {
            StringBuffer sb = new StringBuffer();
            try {
                JSONObject jsonObject = new JSONObject(param);
                // toSortedMap takes a string, so the parsed object is serialized again. If that
                // map comes back null, the loop throws, the exception is caught, and the result is
                // empty.
                TreeMap<?, ?> map = toSortedMap(jsonObject.toString());


                boolean isFirst = true;
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    // The separator goes before every pair except the first. For example,
                    // {"b":2,"a":1} with "&" gives "a=1&b=2".
                    sb.append(isFirst ? "" : s_appKey);
                    sb.append((String) entry.getKey());
                    sb.append("=");
                    sb.append(entry.getValue() == null ? "" : entry.getValue());
                    isFirst = false;
                }
            } catch (Exception e) {
                Logger.logDebugException(e);
            }
            Logger.logDebug("sign&:" + sb.toString());
            return sb.toString();
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }

    }


    private static TreeMap<?, ?> toSortedMap(String json) {
        try {
            TreeMap<String, Object> map;
            try {
                JSONObject jsonObject = new JSONObject(json);
                map = new TreeMap<>();
                String tmpKey;
                // The put runs as the loop update, after next() has set tmpKey. getString gives
                // every value in string form, so numbers and nested objects become their text.
                for (Iterator<?> iterator = jsonObject.keys(); iterator.hasNext(); map.put(tmpKey, jsonObject.getString(tmpKey))) {
                    tmpKey = (String) iterator.next();
                }
            } catch (Exception e) {
                Logger.logDebugException(e);
                return null;
            }
            return map;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }

    }
}
