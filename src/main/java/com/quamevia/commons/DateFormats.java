/*
 * Shared SimpleDateFormat instances; Locale.US keeps digits and separators ASCII whatever the
 * device locale.
 */
package com.quamevia.commons;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

// The date formats of the platform's time strings.
public class DateFormats {
    public static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static final DateFormat validDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
}
