/*
 * Converts wall-clock times between the device's local zone and UTC, and packs weekly timer
 * schedules into a single flag byte. Each UTC conversion reads the zone and daylight offsets from
 * a Calendar and shifts by their sum. When that shift crosses midnight, it also reports a day
 * shift of -1, 0 or 1. getLocalTimeSwitcher chains getLocalTime with getFlagByte, so every
 * selected weekday moves along with the time. getRepeatDays and calculateCountDown turn a flag
 * byte or a target time into display text and a countdown.
 */
package com.pelralia.sanxing.utils;

import com.pelralia.droid.utils.ByteUtil;
import com.pelralia.sanxing.domain.TimeSwitcher;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class DateTimeUtil {

    private static final String TAG = "DateTimeUtil";

    /**
     * Get format time string, like "23:32".
     * @param hourOfDay
     * @param minute
     * @return 
     */
    public static String getTimeStr(int hourOfDay, int minute) {
        String timeHour = padToDoubleFigures(hourOfDay);
        String timeMinute = padToDoubleFigures(minute);
        return timeHour + ":" + timeMinute;
    }

    public static String getTimeHour(int hourOfDay) {
        String timeHour = padToDoubleFigures(hourOfDay);
        return timeHour + "";
    }

    public static String getTimeMinute(int minute) {
        String timeMinute = padToDoubleFigures(minute);
        return timeMinute + "";
    }

    /**
     * Only values below 10 get a leading zero, so 7 becomes "07" and 23 stays "23".
     */
    private static String padToDoubleFigures(int i) {
        return i >= 10 ? String.valueOf(i) : "0" + String.valueOf(i);
    }

    /**
     * 获取指定日期的UTC时间
     * @param date 格式为yyyy-MM-dd
     * @param hour
     * @param minute
     * @return 
     */
    public static long getUTCTime(String date, int hour, int minute) {
        // The pattern is parsed in the default time zone, so the result is epoch milliseconds for
        // that local date and time; single-digit hour or minute text such as "9:5" still parses,
        // because HH and mm accept one digit when parsing.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = date + " " + hour + ":" + minute;
        Date d = null;
        try {
            d = df.parse(time);
        } catch (ParseException ignore) {
        }
        return d.getTime();
    }

    /**
     * 获取 afterHour小时afterMinute分钟后的UTC时间
     * @param afterHour
     * @param afterMinute
     * @return 
     */
    public static int[] getUTCCountDown(int afterHour, int afterMinute) {
        Calendar cal = Calendar.getInstance();
        int hMillis = afterHour * 60 * 60 * 1000;
        int mMillis = afterMinute * 60 * 1000;
        cal.add(Calendar.MILLISECOND, hMillis + mMillis);
        // The zone and DST offsets are read at the target instant and subtracted, so the hour and
        // minute fields read as UTC; at UTC+8 and 10:00 local, 1 hour 30 minutes ahead gives 11:30
        // local and returns {3, 30}.
        int deltaMillis = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        cal.add(Calendar.MILLISECOND, -deltaMillis);
        int targetHour = cal.get(Calendar.HOUR_OF_DAY);
        int targetMinute = cal.get(Calendar.MINUTE);
        return new int[] {targetHour, targetMinute};
    }

    /**
     * 各地UTC时间调整
     * @param hourOfDay
     * @param minute
     * @return 
     */
    public static Map<String, Integer> getUTCTime(int hourOfDay, int minute) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        Calendar cal = Calendar.getInstance();
        // Only hour and minute are replaced, so the date stays today and seconds and milliseconds
        // carry over from now.
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7; subtracting one and mapping 0 to 7 gives
        // Monday=1 through Sunday=7.
        int currentDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (currentDay == 0) {
            currentDay = 7;
        }
        int deltaMillis = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        // Subtracting the offsets moves the fields to the same instant expressed in UTC; at UTC+8,
        // Monday 05:00 becomes Sunday 21:00.
        cal.add(Calendar.MILLISECOND, -deltaMillis);
        int targetDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (targetDay == 0) {
            targetDay = 7;
        }
        // The two days differ by at most one, so a raw 6 (Monday to Sunday) means one day back and
        // -6 (Sunday to Monday) means one day forward; in the example above, 7 - 1 = 6 becomes -1.
        int distance = targetDay - currentDay;
        if (distance == 6) {
            distance = -1;
        }
        if (distance == -6) {
            distance = 1;
        }
        int targetHour = cal.get(Calendar.HOUR_OF_DAY);
        int targetMinute = cal.get(Calendar.MINUTE);
        map.put("targetHour", targetHour);
        map.put("targetMinute", targetMinute);
        map.put("distance", distance);
        return map;
    }

    /**
     * 获取本地时间
     * 将用户设定的UTC时间，转换为当地时间
     * @param hourOfDay
     * @param minute
     * @return 
     */
    private static Map<String, Integer> getLocalTime(int hourOfDay, int minute) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        int currentDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (currentDay == 0) {
            currentDay = 7;
        }
        int deltaMillis = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        // This mirrors getUTCTime: the offsets are added, so the given hour and minute are treated
        // as UTC; at UTC+8, 20:00 gives 04:00 with distance 1, and a Sunday-to-Monday -6 is folded
        // into 1 below.
        cal.add(Calendar.MILLISECOND, deltaMillis);
        int targetDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (targetDay == 0) {
            targetDay = 7;
        }
        int distance = targetDay - currentDay;
        if (distance == 6) {
            distance = -1;
        }
        if (distance == -6) {
            distance = 1;
        }
        int targetHour = cal.get(Calendar.HOUR_OF_DAY);
        int targetMinute = cal.get(Calendar.MINUTE);
        map.put("targetHour", targetHour);
        map.put("targetMinute", targetMinute);
        map.put("distance", distance);
        return map;
    }

    
    /**
     * 获取本地的定时开关对象
     * @param flag
     * @param hour
     * @param minute
     * @return 
     */
    public static TimeSwitcher getLocalTimeSwitcher(byte flag, byte hour, byte minute) {
        boolean[] dayFlag = new boolean[7];
        // The hour and minute are UTC values converted to local time here, and their day shift is
        // applied to every selected day below.
        Map<String, Integer> map = getLocalTime(hour, minute);
        int targetHour = map.get("targetHour");
        int targetMinute = map.get("targetMinute");
        int distance = map.get("distance");
        TimeSwitcher ts = new TimeSwitcher();
        
        // Bits 0 to 6 of flag mark days 1 to 7; each set day moves by distance and wraps once, so
        // day 7 with distance 1 gives 8, which is stored as day 1.
        for (int i=6; i>=0; i--) {
            boolean has = ByteUtil.getBit(flag, i);
            if (has) {
                int targetDay = i + 1 + distance;
                if (targetDay < 1) {
                    targetDay = 7;
                } else if (targetDay > 7) {
                    targetDay = 1;
                }
                dayFlag[targetDay - 1] = true;
            }
        }
        // Bit 7 carries the enabled state and is copied unchanged into both isValid and the
        // rebuilt flag byte.
        boolean valid = ByteUtil.getBit(flag, 7);
        ts.setIsValid(valid?1:0);
        ts.setFlag(getFlagByte(dayFlag, valid));
        ts.setHour((byte) targetHour);
        ts.setMinute((byte) targetMinute);
        return ts;
    }

    /**
     * Appends days[i] for each set bit from 0 to 6, so days needs seven entries when bit 6 is set;
     * the trailing ", " is cut off, and a flag with no day bits yields "".
     */
    public static String getRepeatDays(byte flag, String[] days) {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<7; i++) {
            boolean has = ByteUtil.getBit(flag, i);
            if (has) {
                sb.append(days[i]).append(", ");
            }
        }
        String s = "";
        if (sb.length() > 0) {
            sb.delete(sb.length() - 2, sb.length());
            s = sb.toString();
        }
        return s;
    }

    /**
     * The wrap handles only one step past either end, which covers the -1 to 1 distances from
     * getUTCTime; Sunday at index 6 with distance 1 gives target 8, stored at index 0.
     */
    public static byte getFlagByte(boolean[] dayFlag, int distance, boolean valid) {
        boolean[] realFlag = new boolean[7];
        for (int i=0; i<dayFlag.length; i++) {
            if (dayFlag[i]) {
                int target = i + 1 + distance;
                // wrap around the week
                if (target > 7) {
                    target = 1;
                } else if (target < 1) {
                    target = 7;
                }
                realFlag[target - 1] = true;
            }
        }
        return getFlagByte(realFlag, valid);
    }

    /**
     * dayFlag is a boolean array which size is 7.
     * "true" means the day has been selected.
     * The index definition: dayFlag[0] means Monday, dayFlag[1] means Tuesday......dayFlag[6] means Sunday.
     * @param dayFlag
     * @param valid
     * @return 
     */
    public static byte getFlagByte(boolean[] dayFlag, boolean valid) {
        // The string starts with the valid bit, then lists dayFlag from index 6 down to 0, so
        // valid plus only index 0 gives "10000001"; an array of any length other than 7 yields 0.
        if (dayFlag.length == 7) {
            StringBuilder sb = new StringBuilder();
            sb.append(valid ? "1" : "0");
            for (int i=dayFlag.length-1; i>=0; i--) {
                sb.append(dayFlag[i] ? "1" : "0");
            }
            return ByteUtil.parseBinaryString(sb.toString());
        } else {
            return (byte)0x00;
        }
    }

    /**
     * 计算现在距离目标时间的倒计时
     * @param hour 
     * @param minute
     * @return long[2], long[0] is hour, and long[1] is minute.
     */
    public static long[] calculateCountDown(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        // Now is shifted back by the offsets so its fields read as UTC, and the target hour and
        // minute are set on those fields, making the target a UTC clock time on that day.
        int deltaMillis = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        cal.add(Calendar.MILLISECOND, -deltaMillis);
        long now = cal.getTimeInMillis();
        // Seconds and milliseconds are kept from now, so both instants share the same sub-minute
        // part.
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        long then = cal.getTimeInMillis();
        // A target already past moves to the next day; at UTC 03:30 with target 02:00 the gap is
        // -1h30m, and adding 24 hours gives {22, 30}.
        if(then - now < 0) {
            //need add 24 hour.
            then += 24*3600*1000;
        }
        long interval = then - now;
        long[] arr = new long[2];
        // Integer division floors to whole hours, then the remainder is floored to whole minutes.
        arr[0] = interval / (3600 * 1000);
        arr[1] = (interval - arr[0] * 3600 * 1000) / (60 * 1000);
        return arr;
    }
    
}
