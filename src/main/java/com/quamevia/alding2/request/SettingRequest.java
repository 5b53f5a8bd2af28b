/*
 * An empty timeQuantum is what TimeQuantumConfig gives for no week days and no ranges.
 */
package com.quamevia.alding2.request;

// Sets the device's disabled times (TimeQuantumConfig text).
public class SettingRequest extends GalbsMessage {
    private final String timeQuantum;

    public SettingRequest(RequestHeader header, String timeQuantum) {
        super(header);
        this.timeQuantum = timeQuantum;
    }
}
