/*
 * receiveType goes out as given, with no check against 1 to 3, in the inherited JSON body.
 */
package com.quamevia.alding2.request;

// Sets how alarms reach the guardians (1 net+SMS, 2 net, 3 SMS).
public class AlarmReceiveTypeRequest extends GalbsMessage {
    private final int receiveType;

    public AlarmReceiveTypeRequest(int receiveType, RequestHeader header) {
        super(header);
        this.receiveType = receiveType;
    }
}
