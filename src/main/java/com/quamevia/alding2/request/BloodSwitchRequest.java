/*
 * type and interval are always both sent, even for type 1 or 2, beside the header in the JSON
 * body.
 */
package com.quamevia.alding2.request;

// Switches blood-pressure monitoring (type 1 on, 2 off, 3 interval).
public class BloodSwitchRequest extends GalbsMessage {
    private final int type;
    private final int interval;

    public BloodSwitchRequest(int type, int interval, RequestHeader header) {
        super(header);
        this.type = type;
        this.interval = interval;
    }
}
