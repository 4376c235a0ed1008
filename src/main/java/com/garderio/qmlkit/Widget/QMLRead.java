/*
 * Null-tolerant readers for text and for maps decoded from JSON, returning an empty string, zero,
 * false or a new empty list when a value is missing. A null map fails the instanceof Map check and
 * gets the same defaults, while most readers cast a value of the wrong type directly and throw
 * ClassCastException.
 */
package com.garderio.qmlkit.Widget;

import android.text.Editable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QMLRead {

    public static String getStr(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        } else {
            return str;
        }
    }

    public static String getStr(Editable editable) {
        // String.valueOf turns a null Editable into the four-letter text null, which is returned
        // as is.
        return getStr(String.valueOf(editable));
    }

    public static String getStr(String key, Map<String,Object> dict) {
        if (dict instanceof Map) {
            String str = (String) dict.get(key);
            if (TextUtils.isEmpty(str)) {
                return "";
            } else {
                return str;
            }
        } else {
            return "";
        }
    }

    public static int getInt(String key, Map<String,Object> dict) {
        if (dict instanceof Map) {
            Object value = dict.get(key);
            // Numeric strings are parsed and must hold a whole number: "12" gives 12, while "12.5"
            // throws NumberFormatException.
            if (value instanceof String) {
                return Integer.parseInt((String)value);
            } else if (value instanceof  Double) {
                // Gson decodes untyped JSON numbers as Double, so this is the usual branch;
                // intValue truncates toward zero, so 12.9 becomes 12.
                return ((Double) value).intValue();
            } else if (value != null) {
                // Unboxing works only for an Integer; any other non-null type throws
                // ClassCastException.
                return (int)value;
            }
        }

        return 0;
    }

    public static double getDouble(String key, Map<String,Object> dict) {
        if (dict instanceof Map) {
            Object value = dict.get(key);
            // Only a Double is read; an Integer or a numeric string yields 0.0.
            if (value instanceof Double) {
                return (Double) value;
            }
        }
        return 0.0;
    }

    public static boolean getBool(String key, Map<String,Object> dict) {
        if (dict instanceof Map) {
            Boolean value = (Boolean) dict.get(key);
            if (value == null) {
                return false;
            } else {
                return value;
            }
        } else {
            return false;
        }
    }

    public static List<Object> getList(String key,Map<String,Object> dict) {
        if (dict instanceof Map) {
            List<Object> array = (List<Object>) dict.get(key);
            if (array == null) {
                array = new ArrayList<>();
            }
            return array;
        } else {
            return new ArrayList<>();
        }
    }

    public static List<Object> getList(List<Object> array) {
        List<Object> safeArr;
        if (array instanceof List) {
            safeArr = array;
        } else {
            safeArr = new ArrayList<>();
        }

        return safeArr;
    }
}
