/*
 * Header first, then type and flag; a flag other than 0 or 1 is sent as given.
 */
package com.quamevia.alding2.request;

// Switches sleep monitoring (flag 0 off, 1 on).
public class SleepSwitchRequest extends GalbsMessage {
    private final int type;
    private final int flag;

    public SleepSwitchRequest(RequestHeader header, int type, int flag) {
        super(header);
        this.type = type;
        this.flag = flag;
    }
}
