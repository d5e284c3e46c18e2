/*
 * Small collection helpers: mapping a list, joining a collection into a string, building an
 * ArrayList from arguments, and turning a map into a URL query string.
 */
package com.tencent.tme.live.framework.tools;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CollectionsUtil {

    public interface Transform<T> {
        String transform(T val);
    }

    public interface Transform2<P, V> {
        V transform(P val);
    }

    public static <P, V> List<V> map(List<P> source, Transform2<P, V> t) {
        // Returns null for a null list; otherwise returns a new ArrayList with each element
        // transformed, in iteration order.
        if (source == null) {
            return null;
        }
        Iterator<P> iterator = source.iterator();
        List<V> copies = new ArrayList<>();
        while (iterator.hasNext()) {
            P src = iterator.next();
            copies.add(t.transform(src));
        }

        return copies;
    }

    public static <T> String joinToString(Collection<T> data, String separator, Transform<T> transform) {
        if (data == null) {
            return null;
        }
        Iterator<T> iterator = data.iterator();
        int i = 0;
        int length = data.size();
        StringBuffer stringBuffer = new StringBuffer();
        while (iterator.hasNext()) {
            T obj = iterator.next();
            if (transform != null) {
                stringBuffer.append(transform.transform(obj));
            } else {
                stringBuffer.append(obj.toString());
            }
            // The separator goes between elements but not after the last one, decided by counting
            // against size; ["a","b","c"] with "," gives "a,b,c". A null transform falls back to
            // toString, and a null separator concatenates the elements.
            if (i < length - 1) {
                if(separator != null) {
                    stringBuffer.append(separator);
                }
            }
            i++;
        }
        return stringBuffer.toString();
    }

    @SafeVarargs
    public static <T> List<T> arrayListOf(T... args) {
        // The result is a fresh, mutable ArrayList copied from the arguments.
        List<T> list = new ArrayList<>();
        for (T t : args) {
            list.add(t);
        }
        return list;
    }

    public static String mapToQuery(Map<String, Object> map) {
        // A null map gives an empty string.
        if(map == null) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        int i = -1;
        // Keys and values are URL-encoded, a null value becomes an empty string, and empty keys
        // are skipped. {a=1, b="x y"} gives "a=1&b=x+y", in the map's iteration order.
        for (Map.Entry<String, Object> p : map.entrySet()) {
            i++;
            String name = p.getKey();
            Object value = p.getValue();
            String valueStr = "";
            if(value != null) {
                valueStr = value.toString();
            }
            if (!TextUtils.isEmpty(name)) {
                stringBuffer.append(URLEncoder.encode(name));
                stringBuffer.append("=");
                stringBuffer.append(URLEncoder.encode(valueStr));
                if(i < map.size() - 1) {
                    stringBuffer.append("&");
                }
            }
        }
        return stringBuffer.toString();
    }
}
