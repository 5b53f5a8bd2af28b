/*
 * powerMode goes out as given; the header's action decides whether the mode is set or queried.
 */
package com.quamevia.alding2.request;

// Names a power mode (0 save, 1 balance, 2 performance, 3 custom): to set it, or to ask what it keeps on.
public class PowerModeRequest extends GalbsMessage {
    private final int powerMode;

    public PowerModeRequest(int powerMode, RequestHeader header) {
        super(header);
        this.powerMode = powerMode;
    }
}
