/*
 * Formats epoch-millisecond values as date and time strings through a new SimpleDateFormat on each
 * call. The formats use the default locale and time zone, except mm:ss, which formats in UTC. In
 * getYMDHMS and getYMD, an argument of 0 means the current time. getYMDW joins a date with the
 * weekday text that changeWeek supplies.
 */
package com.tencent.tme.live.framework.tools;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间相关工具
 */

public class DateUtil {

    /**
     * 返回"yyyy.MM.dd D"格式
     * @param duration
     * @return
     */
    public static String getYMDW(Context ctx, long duration) {
        Date date = new Date(duration);

        String yyyy_MM_dd = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(date);
        // changeWeek returns an English weekday only when ctx is null. With a non-null ctx, the
        // result is the date followed by a single trailing space.
        String d = changeWeek(ctx, date);

        return String.format("%s %s", yyyy_MM_dd, d);
    }

    /**
     * 返回"HH:mm"格式
     * @param duration
     * @return
     */
    public static String getHHMM(long duration) {
        Date date = new Date(duration);
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * 返回"mm:ss"格式
     * @param duration
     * @return
     */
    public static String getMMSS(long duration) {
        // The value is formatted as a time of day in UTC, so minutes wrap at 60;
        // 3,725,000 ms gives "02:05".
        SimpleDateFormat format = new SimpleDateFormat("mm:ss", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(duration);
    }

    /**
     * 返回年月日时分秒
     * @return
     */
    public static String getYMDHMS() {
        // Passes 0, which getYMDHMS(long) treats as "now" rather than as the epoch.
        return getYMDHMS(0);
    }

    /**
     * 根据日期详情，返回年月日时分秒
     * @param duration
     * @return
     */
    public static String getYMDHMS(long duration) {
        // Because 0 stands for the current time, the epoch instant itself can never be formatted
        // here.
        Date date = duration == 0 ? new Date() : new Date(duration);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
    }

    /**
     * 获取当前日期
     * @return
     */
    public static String getCurrentYMD() {
        // Passes 0, so getYMD formats today's date.
        return getYMD(0);
    }

    /**
     * 根据日期详情，返回年月日
     * @param duration
     * @return
     */
    public static String getYMD(long duration) {
        Date date = duration == 0 ? new Date() : new Date(duration);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    /**
     * ctx为空时返回周的英文缩写，否则返回空串
     * @param date
     * @return
     */
    private static String changeWeek(Context ctx, Date date) {
        // Locale.US keeps the abbreviation in English, such as "Mon", whatever the device language
        // is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        String dateStr = simpleDateFormat.format(date);
        if (ctx == null) return dateStr;

        return "";
    }


    /**
     * 获取当前时区GMT
     *
     * return
     */
    public static String getCurrentTimeZoneGMT(){
        // A Date holds only an instant, so the calendar's GMT zone does not reach the formatter.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        Date currentLocalTime = cal.getTime();
        // The "z" pattern prints the default zone's short name, for example "GMT+08:00" or a zone
        // abbreviation.
        SimpleDateFormat date = new SimpleDateFormat("z", Locale.getDefault());
        String localTime = date.format(currentLocalTime);
        return localTime;
    }
}
