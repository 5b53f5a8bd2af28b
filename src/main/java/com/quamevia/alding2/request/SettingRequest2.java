package com.quamevia.alding2.request;

// Sets how alarms reach the guardians (1 net+SMS, 2 net, 3 SMS).
public class SettingRequest2 extends GalbsMessage {
    private final int receiveType;

    public SettingRequest2(int receiveType, RequestHeader header) {
        super(header);
        this.receiveType = receiveType;
    }
}
