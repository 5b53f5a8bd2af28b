/*
 * Same shape as BloodSwitchRequest: type and interval are always both sent, beside the header.
 */
package com.quamevia.alding2.request;

// Switches the pedometer (type 1 on, 2 off, 3 interval).
public class PedometerSwitchRequest extends GalbsMessage {
    private final int type;
    private final int interval;

    public PedometerSwitchRequest(int type, int interval, RequestHeader header) {
        super(header);
        this.type = type;
        this.interval = interval;
    }
}
