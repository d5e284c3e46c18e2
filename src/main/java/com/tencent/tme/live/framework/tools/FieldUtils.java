/*
 * Looks up a field declared directly on a class by reflection. It treats a field as accessible
 * only if the field is public and not synthetic. A field that fails this test is either opened
 * with setAccessible or rejected, depending on the caller's flag.
 */
package com.tencent.tme.live.framework.tools;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;

public class FieldUtils {

    /**
     * 获取clazz中名字为name的field，如果有该field,则返回field,否则返回null
     *
     * @param clazz
     * @param name
     * @param forceAccess
     *            是否强制访问
     * @return
     */
    public static Field getDeclaredField(Class<?> clazz, String name,
                                         boolean forceAccess) {
        if (clazz == null || TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            // Class.getDeclaredField searches only this class, not its superclasses. A missing
            // name throws NoSuchFieldException, which is caught below, so the method returns null.
            Field field = clazz.getDeclaredField(name);
            // A private or synthetic field is made accessible when forceAccess is true, and
            // otherwise returns null. Public, non-synthetic fields are returned unchanged.
            if (!isAccessible(field) && forceAccess) {
                field.setAccessible(true);
            } else if (!isAccessible(field) && !forceAccess) {
                return null;
            }
            return field;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isAccessible(Member member) {
        return member != null && Modifier.isPublic(member.getModifiers()) && !member.isSynthetic();
    }
}
