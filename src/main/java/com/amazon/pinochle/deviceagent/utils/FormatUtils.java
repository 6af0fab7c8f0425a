package com.amazon.pinochle.deviceagent.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.amazon.pinochle.deviceagent.R;
import com.amazon.pinochle.deviceagent.session.TimeZoneManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Helper class that contains logic to simplify/clean up formatting for common objects (e.g. dates,
 * collections, etc.)
 */
public class FormatUtils {

    /**
     * SimpleDateFormat pattern for the full weekday name in the default locale, e.g. "Monday".
     */
    static final String DATE_NAME_OF_WEEKDAY_FORMAT = "EEEE";

    /**
     * 60 * 60 * 1000.
     */
    static final long MILLISECONDS_IN_HOUR = 3600000;

    /**
     * 24 * 3600000.
     */
    static final long MILLISECONDS_IN_DAY = 86400000;

    // Specifies the number of previous days for which we should explicitly display the
    // weekday. Note that this should be small number. Otherwise, the weekday display will
    // be ambiguous.
    static final int NUM_DAYS_IN_THE_PAST_FOR_WEEK_DAY_STRING = 5;

    /**
     * @param collection the collection to determine the size of.
     * @return the size of the specified collection or 0 if the collection is null.
     */
    public static int sizeOf(final Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * @param map the map to determine the number of entries for.
     * @return the number of entries in the specified map or 0 if the provided map is null.
     */
    public static int sizeOf(final Map<?, ?> map) {
        return map == null ? 0 : map.size();
    }

    /**
     * Formats the specified absolute (i.e. device) time that occurs on the same day as the
     * the specified days. This format method only works as expected for dates that occur in the
     * future; for past times, consider using formatRelativeTimeInThePast
     *
     * @param context the context to use for the date/time formatting.
     * @param itemTime  the time to format.
     * @param now     the time corresponding to the current time.
     * @return the formatted time, prefixed with "tomorrow" or a date when not today.
     */
    public static String formatSameDayAbsoluteTime(final Context context,
            final long itemTime,
            final long now) {
        String formattedTime;

        // Without a context, DateUtils.formatSameDayTime shows only the time when itemTime falls
        // on now's day and only the date otherwise. A "tomorrow" prefix is never produced on this
        // path.
        if (context == null) {
            formattedTime = DateUtils.formatSameDayTime(itemTime, now,
                    DateFormat.SHORT, DateFormat.SHORT).toString();
        } else {
            // Both calendars use the device default time zone, so "today" is judged by
            // device-local dates.
            final Calendar deviceCalendar = new GregorianCalendar();
            deviceCalendar.setTimeInMillis(itemTime);

            final Calendar nowCalendar = new GregorianCalendar();
            nowCalendar.setTimeInMillis(now);

            // Formats the time using the default format
            final java.text.DateFormat timeFormat =
                    android.text.format.DateFormat.getTimeFormat(context);
            // formattedTime holds the bare time; the branches below only wrap it.
            formattedTime = timeFormat.format(itemTime);


            if (isToday(deviceCalendar, nowCalendar)) {
                // Already formatted time
            } else if (isTomorrow(deviceCalendar, nowCalendar)) {
                final String dateTimeFormat = context.getString(R.string.event_tomorrow_at);
                // event_tomorrow_at receives one argument, the time.
                formattedTime = String.format(Locale.getDefault(), dateTimeFormat, formattedTime);
            } else {
                // An empty or unset system date format falls back to the locale's default date
                // format.
                final String dateFormat = android.provider.Settings.System
                        .getString(context.getContentResolver(), Settings.System.DATE_FORMAT);

                final java.text.DateFormat dateFormatFormatter;
                // Derives the format of the date based on the user's preference setting
                if (TextUtils.isEmpty(dateFormat)) {
                    // If there's no date preference, uses the default date representation
                    dateFormatFormatter = android.text.format.DateFormat.getDateFormat(context);
                } else {
                    // Creates a SimpleDateFormat using the specified pattern
                    dateFormatFormatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
                }
                final String dateTimeFormat = context.getString(R.string.event_date_time);
                // event_date_time receives the date first, then the time.
                formattedTime = String.format(Locale.getDefault(), dateTimeFormat,
                        dateFormatFormatter.format(itemTime), formattedTime);
            }
        }
        return formattedTime;
    }

    /**
     * Formats the specified relative time in the past (e.g. 11:55am).
     *
     * @param context the context to use for the date/time formatting.
     * @param itemTime  the absolute time of the item.
     * @param now     the current time.
     * @return time in the past that is user-friendly (e.g. "Yesterday", "May 24").
     */
    public static String formatRelativeTimeInThePast(final Context context,
            final long itemTime,
            final long now) {
        final String relativeTimeInSeconds;

        if (context == null) {
            relativeTimeInSeconds = DateUtils.formatSameDayTime(itemTime, now,
                    DateFormat.SHORT, DateFormat.SHORT).toString();
        } else {
            final Calendar itemCalendar = new GregorianCalendar();
            itemCalendar.setTimeInMillis(itemTime);

            final Calendar nowCalendar = new GregorianCalendar();
            nowCalendar.setTimeInMillis(now);

            // Order matters here: today and yesterday are tested before the weekday range. The
            // weekday name therefore appears only for items 2 to 5 calendar days back.
            if (isToday(itemCalendar, nowCalendar)) {
                final java.text.DateFormat timeFormat =
                        android.text.format.DateFormat.getTimeFormat(context);
                relativeTimeInSeconds = timeFormat.format(itemTime);
            } else if (isYesterday(itemCalendar, nowCalendar)) {
                relativeTimeInSeconds = context.getString(R.string.event_yesterday);
            } else if (isNoMoreThanXDaysAgo(itemCalendar, nowCalendar,
                    NUM_DAYS_IN_THE_PAST_FOR_WEEK_DAY_STRING)) {
                final SimpleDateFormat simpleDateFormat =
                        new SimpleDateFormat(DATE_NAME_OF_WEEKDAY_FORMAT, Locale.getDefault());
                relativeTimeInSeconds = simpleDateFormat.format(itemCalendar.getTime());
            } else {
                final String dateFormat = android.provider.Settings.System
                        .getString(context.getContentResolver(), Settings.System.DATE_FORMAT);

                final java.text.DateFormat dateFormatFormatter;
                // Derives the format of the date based on the user's preference setting
                if (TextUtils.isEmpty(dateFormat)) {
                    // If there's no date preference, uses the default date representation
                    dateFormatFormatter = android.text.format.DateFormat.getDateFormat(context);
                } else {
                    // Creates a SimpleDateFormat using the specified pattern
                    dateFormatFormatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
                }
                relativeTimeInSeconds = dateFormatFormatter.format(itemTime);
            }
        }
        return relativeTimeInSeconds;
    }

    private static boolean isToday(final Calendar calendarToBeTested, final Calendar now) {
        // Same calendar day means equal YEAR and equal DAY_OF_YEAR, each read in its own
        // calendar's time zone.
        final boolean isToday = (calendarToBeTested.get(Calendar.YEAR)
                == now.get(Calendar.YEAR)) && (calendarToBeTested.get(Calendar.DAY_OF_YEAR)
                == now.get(Calendar.DAY_OF_YEAR));
        return isToday;
    }

    private static boolean isTomorrow(final Calendar calendarToBeTested, final Calendar now) {
        final Calendar tomorrowDate = new GregorianCalendar();
        tomorrowDate.setTimeInMillis(now.getTimeInMillis());
        // add rolls over the year, so Dec 31 plus one day is Jan 1 of the next year, and isToday
        // then compares correctly.
        tomorrowDate.add(Calendar.DAY_OF_YEAR, 1);
        return isToday(calendarToBeTested, tomorrowDate);
    }

    private static boolean isYesterday(final Calendar calendarToBeTested, final Calendar now) {
        final Calendar yesterdayDate = new GregorianCalendar();
        yesterdayDate.setTimeInMillis(now.getTimeInMillis());
        yesterdayDate.add(Calendar.DAY_OF_YEAR, -1);
        return isToday(calendarToBeTested, yesterdayDate);
    }

    private static boolean isNoMoreThanXDaysAgo(final Calendar calendarToBeTested,
            final Calendar now,
            final int numDays) {
        boolean isXDaysAgo = false;

        // Only times strictly before now can qualify; future times return false.
        if (calendarToBeTested.getTimeInMillis() < now.getTimeInMillis()) {
            // Calculates the boundary
            final Calendar nowWithoutTime = new GregorianCalendar(now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            // The boundary is local midnight numDays before today. Example: now is Wednesday 15:00
            // and numDays is 5, giving the previous Friday 00:00. Anything from that instant up to
            // now qualifies.
            nowWithoutTime.add(Calendar.DAY_OF_YEAR, -numDays);

            // The equality check lets an item exactly at the boundary midnight count.
            isXDaysAgo = nowWithoutTime.before(calendarToBeTested) || nowWithoutTime.getTimeInMillis() == calendarToBeTested.getTimeInMillis();
        }
        return isXDaysAgo;
    }

    /**
     * Joins the specified collection of values into a string using the specified separator. For
     * example, if the collection contains [K, M, O], the resulting string will be K+M+O if the
     * separator is set to the + sign.
     *
     * @param values    a collection of strings.
     * @param separator the separator to be used when join the collection of strings.
     * @return a string joining the collection of strings or null if the collection is null.
     */
    public static String join(final Collection<String> values, final String separator) {
        final String jointedString;

        if (values == null) {
            jointedString = null;
        } else {
            final StringBuilder builder = new StringBuilder();
            // A null separator concatenates the values. The separator is skipped while the builder
            // is still empty, so leading empty strings drop it: ["", "a"] with "+" gives "a". Null
            // values are appended as "null", and an empty collection gives "".
            for (String value : values) {
                // Appends the separator if necessary
                if (separator != null && builder.length() != 0) {
                    builder.append(separator);
                }
                builder.append(value);
            }
            jointedString = builder.toString();
        }
        return jointedString;
    }

    /**
     * @param context the Context from witch we will read system settings to determine if auto time is enabled.
     * @return true if auto time is enabled ({@see Settings.System.AUTO_TIME}) disabled otherwise.
     */
    public static boolean isAutoTimeEnabled(final Context context) {
        final ContentResolver cr = context.getContentResolver();
        // An unset setting reads as -1 and so counts as disabled.
        return Settings.System.getInt(cr, Settings.System.AUTO_TIME, -1) == 1;
    }

    /**
     * Convert UTC timestamp into a {@link java.util.Date} object by calculating the correct
     * offsets from the local time zone (including DST, which will be up-to-date when this method
     * is called--e.g. at the time of invocation of this method, DST will be correct). Note that if
     * the timestamp is taken with a UTC/GMT calendar, this method will convert the timestamp
     * into a Date object that corresponds to device time.
     *
     *
     * @param timeZoneManager the object that keeps track of TZ info
     * @param utcTime         the UTC timestamp that needs to be offset.
     * @return a Date object that corresponds to the device's local time when the UTC timestamp was
     * taken by the device.
     */
    public static Date getLocalTime(final TimeZoneManager timeZoneManager, final long utcTime) {
        // Returns null for a null manager, a negative timestamp or a null time zone.
        Date absoluteTime = null;
        if (timeZoneManager == null) {
            LogUtils.warn(FormatUtils.class, "Cannot determine local time with null TimeZoneManager.");
        } else if (utcTime < 0L) {
            LogUtils.warn(FormatUtils.class, "Cannot convert negative UTC time into valid Date object.");
        } else {
            final TimeZone currentTimeZone = timeZoneManager.getCurrentTimeZone();
            if (currentTimeZone == null) {
                LogUtils.warn(FormatUtils.class, "Cannot create Date object with null time zone.");
            } else {
                final Calendar offsetCalendar = Calendar.getInstance();
                offsetCalendar.setTimeZone(currentTimeZone);
                // The offset is taken for the present moment, not for utcTime. A timestamp from
                // the other side of a DST change is therefore shifted by today's offset. Example:
                // a zone at UTC-8 without DST adds -28,800,000 ms.
                final int offsetInMillis = offsetCalendar.get(Calendar.ZONE_OFFSET)
                        + offsetCalendar.get(Calendar.DST_OFFSET);
                absoluteTime = new Date(utcTime + offsetInMillis);
            }
        }

        return absoluteTime;
    }

    /**
     * Create a list of lists of size {@code maxSize} using given {@code inputList}.
     * Any list with size lower than {@code maxSize} will not be partitioned and is added to the
     * returned list as is.
     * Any other list will be partitioned.
     *
     * @param inputList list of elements
     * @param maxListSize max size to partition the list by
     * @return a list with partitioned {@code inputList} in chunks of size {@code maxSize}
     */
    public static <T> List<List<T>> partition(final List<T> inputList, final int maxListSize) {
        // By default we return null to indicate an error.
        List<List<T>> partitions = null;
        if (inputList == null) {
            LogUtils.warn(FormatUtils.class, "Cannot partition null list.");
        } else if (maxListSize <= 0) {
            LogUtils.warn(FormatUtils.class, "Cannot create partitions of size zero or less.");
        } else {
            partitions = new ArrayList<>();
            // A list shorter than maxListSize is returned as the same object, not a copy, and an
            // empty list yields one empty partition. A list whose size equals maxListSize goes
            // through the loop and yields one sublist.
            if (inputList.size() < maxListSize) {
                partitions.add(inputList);
            } else {
                // Subdivides the input list into list of size {@code maxSize}.
                int start = 0;
                int numItems = inputList.size();
                while (numItems > 0) {
                    int minPartitionSize = Math.min(maxListSize, numItems);
                    // subList returns views backed by inputList, so structural changes to
                    // inputList afterwards invalidate the partitions. Example: 5 items with max 2
                    // give [0,2), [2,4) and [4,5).
                    final List<T> partition = inputList.subList(start, start + minPartitionSize);
                    partitions.add(partition);
                    start = start + minPartitionSize;
                    numItems = numItems - minPartitionSize;
                }
            }
        }
        return partitions;
    }

    /**
     * Gets time for last hour period.
     *
     * @param now current time
     * @param periodInHours array of hour ranges period in representing last hours like
     *                      [0,2,4,6,8,10,12,14,16,18,20,22]
     * @return time for previous period
     */
    public static long getTimeForLastPeriod(final Calendar now, final int...periodInHours) {

        if (now == null) {
            throw new IllegalArgumentException("Need non null calendar object in order to get time"
                    + " for last period.");
        }

        if (periodInHours == null || periodInHours.length < 1) {
            throw new IllegalArgumentException("Can not get time for last period with less than 1"
                    + " hour.");
        }

        // When the caller passes an array rather than separate arguments, that array is sorted in
        // place. Sorting makes the loop end with hoursIndex at the largest period start not after
        // the current hour.
        Arrays.sort(periodInHours);
        final Calendar lastPeriodCal = (Calendar) now.clone();
        // Example: periods [0, 6, 12, 18] at 14:37 give 12:00 the same day.
        int currentHour = lastPeriodCal.get(Calendar.HOUR_OF_DAY);
        int hoursIndex = -1;
        for (int hour : periodInHours) {
            if (currentHour >= hour) {
                hoursIndex = hour;
            }
        }

        // -1 remains only if every period starts after the current hour. In that case the largest
        // period of the previous day is used: [6, 18] at 03:00 gives 18:00 yesterday. The sentinel
        // assumes hours are in 0-23.
        if (hoursIndex == -1) {
            hoursIndex = periodInHours[periodInHours.length - 1];
            // Rewind by one day.
            lastPeriodCal.add(Calendar.DAY_OF_MONTH, -1);
        }

        // Minutes, seconds and milliseconds are zeroed so the result falls exactly on the hour.
        lastPeriodCal.set(Calendar.HOUR_OF_DAY, hoursIndex);
        lastPeriodCal.set(Calendar.MINUTE, 0);
        lastPeriodCal.set(Calendar.SECOND, 0);
        lastPeriodCal.set(Calendar.MILLISECOND, 0);

        return lastPeriodCal.getTimeInMillis();
    }

}
