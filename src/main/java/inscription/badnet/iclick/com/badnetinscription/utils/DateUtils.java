/*
 * Converts between second-based timestamps, Dates and display strings, and derives a tournament's
 * phase from the current clock. Every method except buildDayRange and daysBetween takes seconds
 * and multiplies by 1000 before building a Date. Most formatters return "?" for a zero stamp.
 * Calendar fields come from Calendar.getInstance, so results follow the device's default time zone
 * and locale.
 */
package inscription.badnet.iclick.com.badnetinscription.utils;

import org.apache.commons.lang3.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import inscription.badnet.iclick.com.badnetinscription.model.DayStamp;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;

public class DateUtils {


    /**
     * Takes millisecond bounds. The day count is truncated, so bounds 2.5 days apart give 2, and
     * the loop emits 3 entries: from, from plus one day and from plus two days, each at from's
     * time of day. A negative gap of a day or more yields an empty list.
     */
    public static ArrayList<DayStamp> buildDayRange(long from, long to){
        ArrayList<DayStamp> days = new ArrayList<>();

        // number of whole days between the two millisecond timestamps
        int daysNum = (int) ((to - from) / 86400000L);

        Date dateFrom = new Date(from);
        Date dateTo = new Date(to);


        for (int i = 0; i < daysNum + 1; i++) {
            // A fresh Calendar on each pass means each offset is added to the original start
            // rather than accumulated. Adding Calendar.DATE keeps the local wall-clock time across
            // daylight-saving shifts.
            Calendar c = Calendar.getInstance();
            c.setTime(dateFrom);
            c.add(Calendar.DATE, i);
            Date day = c.getTime();
            days.add(new DayStamp(day));
        }

        return days;
    }

    /**
     * Tournament fields are in seconds, hence the *1000. A null tournament counts as open
     * registration. Open registration also wins whenever a nonzero deadline is still ahead, before
     * firstDay is looked at.
     */
    public static int getPhaseStatus(Tournament tournament){
        long currentStamp = new Date().getTime();


        if(tournament == null){
            return PaymentResultCodes.PHASE_REGISTRATION_OPEN;
        }

        // A zero deadline means none is set, so this check is skipped and the tournament dates
        // decide.
        if( (currentStamp < tournament.deadline*1000) && (tournament.deadline != 0)){
            return PaymentResultCodes.PHASE_REGISTRATION_OPEN;
        }


        // The comparisons are strict, so a current time exactly equal to firstDay or lastDay
        // matches no branch and reaches the final return.
        if(currentStamp < tournament.firstDay*1000){
            return PaymentResultCodes.PHASE_REGISTRATION_CLOSED;
        }else if(currentStamp > tournament.firstDay*1000 && currentStamp < tournament.lastDay*1000){
            return PaymentResultCodes.PHASE_IN_PROGRESS;
        }else if(currentStamp > tournament.lastDay*1000){
            return PaymentResultCodes.PHASE_FINISHED;
        }


        return PaymentResultCodes.PHASE_FINISHED;
    }

    /**
     * Uses the 24-hour field with both parts zero-padded, so 9:05 local time gives "09H05".
     */
    public static String formatHourMinute(long dateStamp) {
        if(dateStamp == 0) return "?";

        Date date = new Date(dateStamp*1000);
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        int minute = c.get(Calendar.MINUTE);
        int hour = c.get(Calendar.HOUR_OF_DAY);

        String minuteString = String.valueOf(minute);
        String hourString = String.valueOf(hour);

        if(minute < 10){
           minuteString = "0"+minute;
        }
        if(hour < 10){
            hourString = "0"+hour;
        }

        return hourString+"H"+minuteString;
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1. Day seven of the third month gives "07/03".
     */
    public static String formatDayMonth(long dateStamp) {
        if(dateStamp == 0) return "?";

        Date date = new Date(dateStamp*1000);
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        String dayOfMonth = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        String month = String.valueOf(c.get(Calendar.MONTH)+1);

        if(dayOfMonth.length() == 1){
            dayOfMonth = "0"+dayOfMonth;
        }

        if(month.length() == 1){
            month = "0"+month;
        }

        return dayOfMonth+"/"+month;
    }

    /**
     * The month name comes from Android's DateFormat in the default locale and is capitalized by
     * StringUtils. The day is not padded, giving "7 <Month> <year>".
     */
    public static String formatFullDate(long dateStamp) {

        if(dateStamp == 0) return "?";

        Date date = new Date(dateStamp*1000);
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        String dayOfMonth = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        String year = String.valueOf(c.get(Calendar.YEAR));
        String monthString = (String)android.text.format.DateFormat.format("MMMM",date);

        return dayOfMonth+" "+ StringUtils.capitalize(monthString)+" "+year;
    }

    /**
     * Both arguments are in seconds. The difference is converted to milliseconds and formatted by
     * formatMillisDuration.
     */
    public static String formatDuration(long start, long end) {
        try {

            long millis = end*1000 - start*1000;

            return formatMillisDuration(millis);

        } catch (NullPointerException e) {
            return "00:00:00";
        } catch (NumberFormatException e) {
            return "00:00:00";
        }
    }

    /**
     * Hours are whole hours and minutes_left is the remainder. For 5,400,000 ms this gives 90
     * minutes and 1 hour, so 30 minutes are left and the result is "01h30". For 2,700,000 ms it
     * gives 0 hours and "45 min".
     */
    public static String formatMillisDuration(long millis){
        try {

            long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
            long hours = TimeUnit.MILLISECONDS.toHours(millis);
            long minutes_left = minutes - hours * 60;

            String hours_string = String.valueOf(hours);

            String minutes_string = String.valueOf(minutes_left);

            if (hours < 10) {
                hours_string = "0" + String.valueOf(hours);
            }

            if (minutes_left < 10) {
                minutes_string = "0" + String.valueOf(minutes_left);
            }

            // Under an hour the hours part is dropped and a " min" suffix is used instead.
            if(hours_string.equals("00")){
                return minutes_string+" min";
            }
            return hours_string + "h" + minutes_string;
        } catch (NullPointerException e) {
            return "00:00:00";
        } catch (NumberFormatException e) {
            return "00:00:00";
        }
    }

    /**
     * Parses with the default locale and time zone and returns whole seconds, truncating
     * milliseconds. Unparseable input returns -1 after printing the stack trace. A malformed
     * pattern throws from the SimpleDateFormat constructor, which sits outside the try.
     */
    public static long parseTimestamp(String timestamp, String format) {

        SimpleDateFormat parser = new SimpleDateFormat(format);

        Date date = null;
        try {
            date = parser.parse(timestamp);
        } catch (ParseException pe) {
            pe.printStackTrace();
            return -1;
        }

        return (date.getTime()) / 1000;
    }


    public static boolean isSameDay(long date) {

        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();

        Date date1 = new Date(date*1000);
        Date date2 = new Date();

        c1.setTime(date1);
        c2.setTime(date2);

        return c2.get(Calendar.DAY_OF_MONTH) == c1.get(Calendar.DAY_OF_MONTH) && c2.get(Calendar.DAY_OF_WEEK) == c1.get(Calendar.DAY_OF_WEEK) && c2.get(Calendar.DAY_OF_YEAR) == c1.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A zero stamp yields "?", while any exception, including one from an invalid pattern, yields
     * an empty string.
     */
    public static String formatWithPattern(long timestamp,String pattern){
        try{

            if(timestamp == 0) return "?";

            SimpleDateFormat format = new SimpleDateFormat(pattern);
            return format.format(new Date(timestamp*1000));
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Zero is not special here: it gives the epoch Date, not null.
     */
    public static Date toDate(long timestamp){
        try{
            return new Date(timestamp*1000);
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Accepts the Dates in either order. Dividing as float and then rounding lets a 23- or 25-hour
     * span across a clock change still count as one day. A 36-hour span gives 1.5, which rounds to
     * 2.
     */
    public static int daysBetween(Date d1, Date d2){
        return (int) Math.abs(Math.round((d2.getTime() - d1.getTime()) / (float) 86400000));
    }

    /**
     * Takes seconds timestamps. Different years print month and year for each end. An equal day and
     * month prints a single date. Otherwise, differing months print "day month-day month" without
     * a year, and the same month prints "day-day month year".
     */
    public static String formatDateRange(long startStamp,long endStamp){
        Date startDate = DateUtils.toDate(startStamp);
        Date endDate = DateUtils.toDate(endStamp);

        Calendar calendar = Calendar.getInstance();
        // One Calendar is reused, so all start fields must be read before it is reset to the end
        // date.
        calendar.setTime(startDate);
        String dayStart = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        String yearStart = String.valueOf(calendar.get(Calendar.YEAR));
        int monthStart = calendar.get(Calendar.MONTH);


        String monthStartString = (String)android.text.format.DateFormat.format("MMMM",startDate);

        calendar.setTime(endDate);
        String dayEnd = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        int monthEnd = calendar.get(Calendar.MONTH);
        String monthEndString = (String)android.text.format.DateFormat.format("MMMM",endDate);
        String yearEnd = String.valueOf(calendar.get(Calendar.YEAR));

        // Years are compared as numbers parsed back from their strings.
        if(Integer.parseInt(yearEnd) != Integer.parseInt(yearStart)){
            return StringUtils.capitalize(monthStartString)+" "+yearStart+" - "+StringUtils.capitalize(monthEndString)+" "+yearEnd;
        }


        // The same day number in different months falls through to the next branch, which prints
        // both days and both months.
        if(Integer.parseInt(dayStart) == Integer.parseInt(dayEnd) && monthStart == monthEnd){
            return dayEnd + " "+ StringUtils.capitalize(monthEndString)+" "+String.valueOf(yearEnd);
        }else if(monthStart != monthEnd){
            return dayStart + " "+ StringUtils.capitalize(monthStartString)+"-"+dayEnd + " "+ StringUtils.capitalize(monthEndString);
        }else {
            return dayStart +"-"+ dayEnd + " "+ StringUtils.capitalize(monthEndString)+" "+String.valueOf(yearEnd);
        }


    }

}
