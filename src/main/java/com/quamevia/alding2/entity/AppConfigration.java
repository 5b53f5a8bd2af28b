/*
 * A plain field holder filled from the platform's app configuration reply, with nested types for
 * the guardian list and for a white list of phones.
 */
package com.quamevia.alding2.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// The app configuration the platform keeps for the device.
public class AppConfigration {
    public int msgRecType;
    public int track_Interval;
    public int track_Start;
    public int track_End;
    public int track;
    public int isSleep;
    public int batPat;
    public int bloodp_Interval;
    public int bodyTemp_Interval;
    public int odograph_Interval;
    /**
     * Starts as an empty list, so it is non-null unless parsing sets it to null.
     */
    public List<JsonGuardian> guardianItems = new ArrayList<JsonGuardian>();

    /**
     * An inner class, not a static one, so each instance is tied to an enclosing AppConfigration
     * instance.
     */
    public class JsonGuardian {
        public String guardian;
        public int isMain;
    }

    public static class JsonWhiteList implements Serializable {
        public String title;
        private List<WhiteListPhones> phoneItems;

        public List<WhiteListPhones> getPhoneItems() {
            return phoneItems;
        }
    }

    public static class WhiteListPhones implements Serializable {
        public String phone;
        public String name;

        public String getPhone() {
            return phone;
        }
    }
}
