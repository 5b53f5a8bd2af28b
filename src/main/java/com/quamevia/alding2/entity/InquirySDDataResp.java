/*
 * Holds the schedule list next to the inherited state; SDInfo entries are serializable and partly
 * editable through setters.
 */
package com.quamevia.alding2.entity;

import java.io.Serializable;
import java.util.List;

// Schedule data of the device.
public class InquirySDDataResp extends CommonResponse {
    private List<SDInfo> items;

    public List<SDInfo> getItems() {
        return items;
    }

    // One schedule: type 1 daily, 2 one-time; time "H:M", period = the weekday digits 1-7 (e.g. 135), date of a one-time one.
    public static class SDInfo implements Serializable {
        private String title;
        private String time;
        private String date;
        /**
         * As an int, days 1, 3 and 5 are held as the number 135, one decimal digit per day.
         */
        private int period;
        /**
         * type and date have no setter, so an entry's kind and its one-time date stay as parsed.
         */
        private int type;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getDate() {
            return date;
        }

        public int getPeriod() {
            return period;
        }

        public void setPeriod(int period) {
            this.period = period;
        }

        public int getType() {
            return type;
        }
    }
}
