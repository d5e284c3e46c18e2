/*
 * Static helpers that turn an untyped object holding a List into a typed list. They differ in the
 * list type they create, in how they treat elements of the wrong class, and in what they return
 * for input that is not a List.
 */
package com.tencent.tme.live.framework.tools;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ArrayUtil {

    /**
     * 安全转换列表类型
     *
     * @param o   超类型Object
     * @param c   要强转成的类型
     * @param <T> 泛型
     * @return 转换后的列表数据
     */

    public static <T, L extends List<T>> List<T> doSafeCast(Object o, Class<T> c, Class<L> cl) {

        List<T> mListResult = null;
        try {

            // cl must have an accessible no-arg constructor. If instantiation fails, the exception
            // is printed and null is returned. Input that is not a List yields an empty list, and
            // elements that are not of type c are skipped.
            mListResult = cl.newInstance();
            if (o != null && o instanceof List<?>) {
                for (Object o1 : (List<?>) o) {
                    if (c.isInstance(o1))
                        mListResult.add(c.cast(o1));
                }
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return mListResult;
    }

    /**
     * 安全转换列表类型
     *
     * @param o   超类型Object
     * @param <T> 泛型
     * @return 转换后的列表数据
     */
    public static <T> List<T> castToList(Object o, Class<T> cls) {
        List<T> list = new ArrayList<>();
        // Unlike the other two helpers, every element is cast without filtering, and input that is
        // not a List returns null.
        if (o instanceof List) {
            for (Object obj : (List<?>) o) {
                list.add(cls.cast(obj));
            }
            return list;
        }
        return null;
    }

    /**
     * 安全转换列表类型
     *
     * @param o   超类型Object
     * @param <T> 泛型
     * @return 转换后的列表数据
     */
    public static <T> List<T> castToLinkList(Object o, Class<T> cls) {
        List<T> list = new LinkedList<>();
        // Elements of other classes are skipped. Input that is not a List returns an empty list,
        // never null.
        if (o instanceof List) {
            for (Object obj : (List<?>) o) {
                if (cls.isInstance(obj)) {
                    list.add(cls.cast(obj));
                }
            }
            return list;
        }
        return list;
    }
}
