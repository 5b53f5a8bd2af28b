package com.quamevia.alding2.request;

// Removes a guardian from the device.
public class BodyRequest extends GalbsMessage {
    private final int type;
    private final String phone;

    public BodyRequest(int type, String phone, RequestHeader header) {
        super(header);
        this.type = type;
        this.phone = phone;
    }
}
