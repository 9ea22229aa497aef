/*
 * Parses and formats date strings with SimpleDateFormat, creating a new formatter on each call. It
 * also compares two yyyy-MM-dd dates by whole days.
 */
package com.calnelor.education.util;

import com.calnelor.education.mine.model.ReportDateListModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static Date parseDateTime(String time) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return dateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparseable text prints the stack trace and returns null instead of throwing.
            return null;
        }
    }

    public static String getTodayDate() {
        return getNowFormatted("yyyy-MM-dd");
    }

    public static String getNowFormatted(String template) {
        Date current = new Date();
        return formatDate(current, template);
    }

    // 2023-06-26 18:33:08 -> 2023年06月26日  18点
    public static String formatChineseDateTime(String time) {
        Date time_date = parseDateTime(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH点");
        return format.format(time_date);
    }

    // 2023-06-26 18:33:08 -> 2023.06.26
    public static String formatDotDate(String time) {
        Date time_date = parseDateTime(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        return format.format(time_date);
    }

    // 2023-06-26 -> 06.26
    public static String formatMonthDay(String time) {
        // Drops the first five characters, the year and its dash, then turns the remaining dashes
        // into dots; input shorter than five characters makes substring throw.
        time = time.substring(5);
        return time.replace("-", ".");
    }

    // 2023-06-19 --- 2023-06-25 -> 06.19-06.25
    public static String formatReportRange(ReportDateListModel.ReportDate reportDate) {
        // Both ends go through formatMonthDay, so each must be yyyy-MM-dd text.
        return formatMonthDay(reportDate.start_at) + "-" + formatMonthDay(reportDate.end_at);
    }

    /**
     * Returns true only when date1 is later than date2 by two or more whole days. The millisecond
     * gap is divided by 86,400,000 and truncated, so a gap of 172,800,000 ms gives 2 and true,
     * while a one-day gap gives 1 and false. Equal dates, an earlier date1, or text that fails to
     * parse all give false.
     */
    public static boolean isAtLeastTwoDaysApart(String date1, String date2) {
        // 创建SimpleDateFormat对象，并设置日期格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        boolean result = false;
        try {
            // 解析日期字符串为Date对象
            Date d1 = sdf.parse(date1);
            Date d2 = sdf.parse(date2);

            // 计算时间差，得到毫秒数
            long diffMillis = d1.getTime() - d2.getTime();
            // 仅当 date1 晚于 date2 时才判断相差天数
            if (diffMillis >0){
                // 计算相差的天数（1天=24*60*60*1000毫秒）
                long diffDays = diffMillis / (24 * 60 * 60 * 1000);

                if (diffDays >=2) {
                    result = true;
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }




    /**
     * Without an explicit locale or time zone, SimpleDateFormat uses the device defaults.
     */
    public static String formatDate(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }
}
