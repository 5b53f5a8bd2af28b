/*
 * Holds the week days and a list of time ranges, and builds the text that SettingRequest sends.
 */
package com.quamevia.alding2.model;

import java.util.List;

// The device's disabled-time setting; toString() is the wire form "<weekDays>#HH:mm-HH:mm#...".
public class TimeQuantumConfig {
    private int weekDays;
    private List<String> times;

    public int getWeekDays() { return weekDays; }
    public void setWeekDays(int weekDays) { this.weekDays = weekDays; }
    public List<String> getTimes() { return times; }
    public void setTimes(List<String> times) { this.times = times; }

    /**
     * Returns "" only when weekDays is 0 and times is null or empty; otherwise weekDays leads and
     * each range follows a '#'. Example: weekDays 3 with times [08:00-12:00, 14:00-17:00] gives
     * 3#08:00-12:00#14:00-17:00, and weekDays 3 with null times gives 3.
     */
    @Override
    public String toString() {
        if (weekDays == 0 && (times == null || times.isEmpty())) {
            return "";
        }
        StringBuilder sb = new StringBuilder().append(weekDays);
        if (times != null) {
            for (String time : times) {
                sb.append('#').append(time);
            }
        }
        return sb.toString();
    }
}
