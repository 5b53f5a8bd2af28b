/*
 * A shared instance holds one compiled pattern. isValid trims first, needs a whole-string match
 * and returns false for null, so surrounding spaces are ignored but a twelfth digit fails.
 */
package com.quamevia.alding2.utils;

import java.util.regex.Pattern;

// Checks the format of a mobile number (11 digits starting with 1[3-9]).
public class PhoneNumberValidator {

    private static final PhoneNumberValidator INSTANCE = new PhoneNumberValidator();
    private final Pattern mobile = Pattern.compile("1[3-9]\\d{9}");

    public static PhoneNumberValidator getInstance() {
        return INSTANCE;
    }

    public boolean isValid(String number) {
        return number != null && mobile.matcher(number.trim()).matches();
    }
}
