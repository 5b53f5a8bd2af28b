/*
 * All eight fields are sent each time. Example: renaming schedule A to B is op 2, title A,
 * newTitle B; changing only its time keeps title A with newTitle empty and carries the new hour
 * and minute.
 */
package com.quamevia.alding2.request;

// Changes a schedule of the device (op 1 add, 2 modify, 3 delete; newTitle empty when unchanged).
public class ScheduleRequest extends GalbsMessage {
    private final int op;
    private final String title;
    private final String newTitle;
    private final int type;
    private final String date;
    private final int hour;
    private final int minute;
    private final int period;

    public ScheduleRequest(int op, String title, String newTitle, int type, String date, int hour, int minute, int period, RequestHeader header) {
        super(header);
        this.op = op;
        this.title = title;
        this.newTitle = newTitle;
        this.type = type;
        this.date = date;
        this.hour = hour;
        this.minute = minute;
        this.period = period;
    }
}
