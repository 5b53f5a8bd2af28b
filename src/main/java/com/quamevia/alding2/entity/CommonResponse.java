/*
 * Base of the reply types; it holds the state field that callers check before reading the fields a
 * subclass adds.
 */
package com.quamevia.alding2.entity;

import java.io.Serializable;

// A platform reply: state 1 = success. The other replies extend it.
public class CommonResponse implements Serializable {
    private int state;

    public int getState() {
        return state;
    }

    // Whether a device is online.
    public static class OnlinePupil implements Serializable {
        private String phone;
        /**
         * The online flag is kept as the int the reply carries, not as a boolean.
         */
        private int online;

        public String getPhone() {
            return phone;
        }

        public int getOnline() {
            return online;
        }
    }
}
