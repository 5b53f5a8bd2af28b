/*
 * Every builder goes through cmd, which starts with the action name and appends each argument
 * after a '#', turning numbers into their Java string form. The result is the whole SMS text; no
 * builder checks or escapes its arguments.
 */
package com.quamevia.alding2.utils;

// Texts of the command SMS sent to the device when a command goes by SMS: the request's action
// name, then its arguments, joined by '#'.
public class HealthRequestBuilder {

    /**
     * Arguments go through StringBuilder.append(Object), so a null becomes "null" and an empty
     * string leaves two '#' side by side; a '#' inside an argument adds an extra field.
     */
    private static String cmd(String action, Object... args) {
        StringBuilder text = new StringBuilder(action);
        for (Object arg : args) {
            text.append('#').append(arg);
        }
        return text.toString();
    }

    public static String buildPositionParams() {
        return cmd("LOCATION");
    }

    public static String buildWeatherParams() {
        return cmd("LOCATION_WEATHER");
    }

    public static String buildPhotoMonitorParams() {
        return cmd("LOCATION_PHOTO_MINTOR");
    }

    public static String remoteShutdownMsg() {
        return cmd("SETTING_REMOTE_SHUTDWON");
    }

    public static String findDeviceMsg() {
        return cmd("SETTING_DEVICES_FIND");
    }

    public static String sleepOnMsg() {
        // Gives "HEALTH_SLEEP_SWITCH#1"; sleepOffMsg differs only in the trailing 0.
        return cmd("HEALTH_SLEEP_SWITCH", 1);
    }

    public static String sleepOffMsg() {
        return cmd("HEALTH_SLEEP_SWITCH", 0);
    }

    public static String buildRecordingMonitorParams() {
        return cmd("LOCATION_RECORDING_MINTOR");
    }

    public static String buildSedentarinessParams(int minutes) {
        return cmd("HEALTH_SEDENTARINESS_SET", minutes);
    }

    public static String buildPowerModeParams(int powerMode) {
        return cmd("SETTING_POWER_MODE_SET", powerMode);
    }

    /**
     * Fields keep this order: changeType 1, op 2, group "g", oldPhone "o", phone "p", name "n"
     * gives SETTING_WHITE_LIST_SET#1#2#g#o#p#n.
     */
    public static String buildWhiteListParams(int changeType, int op, String group, String oldPhone, String phone,
            String name) {
        return cmd("SETTING_WHITE_LIST_SET", changeType, op, group, oldPhone, phone, name);
    }

    public static String buildGuardianDeleteBody(String phone) {
        return cmd("GUARDIAN_DELETE", phone);
    }

    public static String buildGuardianBody(String phone, String nickname) {
        return cmd("GUARDIAN", phone, nickname);
    }

    public static String buildResetDeviceBody() {
        return cmd("DEVICES_RESET_FACTRORY_DEFALTS");
    }

    // Blood switch: 1 on, 2 off, 3 new interval (the BloodSwitchRequest types).
    public static String buildBloodSwitchOnBody(int sysMin, int sysMax, int diaMin, int diaMax, String interval) {
        // The thresholds follow the type: sysMin 90, sysMax 140, diaMin 60, diaMax 90 and interval
        // "30" give HEALTH_BLOOD_MOINITOR_SWITCH#1#90#140#60#90#30.
        return cmd("HEALTH_BLOOD_MOINITOR_SWITCH", 1, sysMin, sysMax, diaMin, diaMax, interval);
    }

    public static String buildBloodSwitchOffBody() {
        // Off sends only the type, with no thresholds.
        return cmd("HEALTH_BLOOD_MOINITOR_SWITCH", 2);
    }

    public static String buildBloodIntervalBody(int sysMin, int sysMax, int diaMin, int diaMax, String interval) {
        return cmd("HEALTH_BLOOD_MOINITOR_SWITCH", 3, sysMin, sysMax, diaMin, diaMax, interval);
    }

    /**
     * Doubles print with a decimal point: min 36.0, max 37.5 and interval "30" give
     * HEALTH_THERMOMETER_SWITCH#1#36.0#37.5#30.
     */
    public static String buildThermometerOn(double min, double max, String interval) {
        return cmd("HEALTH_THERMOMETER_SWITCH", 1, min, max, interval);
    }

    public static String buildThermometerOff() {
        return cmd("HEALTH_THERMOMETER_SWITCH", 2);
    }

    public static String buildThermometerInterval(double min, double max, String interval) {
        return cmd("HEALTH_THERMOMETER_SWITCH", 3, min, max, interval);
    }

    /**
     * The pedometer types mirror the blood and thermometer ones: 1 on with an interval, 2 off, 3
     * interval only.
     */
    public static String buildPedometerOn(String interval) {
        return cmd("HEALTH_PEDOMETER_SWITCH", 1, interval);
    }

    public static String buildPedometerOff() {
        return cmd("HEALTH_PEDOMETER_SWITCH", 2);
    }

    public static String buildPedometerInterval(String interval) {
        return cmd("HEALTH_PEDOMETER_SWITCH", 3, interval);
    }

    public static String buildNotificationTypeParams(int receiveType) {
        return cmd("SETTING_NOTIFICATION_TYPE_SET", receiveType);
    }

    // timeQuantum is already "weekDays#HH:mm-HH:mm#...".
    public static String buildTimeQuantumParams(String timeQuantum) {
        // The pre-joined string goes in as one argument, so its own '#' separators pass straight
        // into the text.
        return cmd("SETTING_TIMEQUANTUM_TYPE_SET", timeQuantum);
    }

    public static String buildScheduleParams(String title, String newName, int type, String time, String period,
            String date) {
        return cmd("CARE_CALENdAR_OPEN", title, newName, type, time, period, date);
    }

    // The registration SMS of an account.
    public static String buildSmsContent(String account, String deviceCode) {
        // Gives REGISTER#account#deviceCode, with both values as passed.
        return cmd("REGISTER", account, deviceCode);
    }
}
