/*
 * type and phone are sent as given beside the header; the class puts no meaning on type.
 */
package com.quamevia.alding2.request;

// Removes a guardian from the device.
public class GuardianDeleteRequest extends GalbsMessage {
    private final int type;
    private final String phone;

    public GuardianDeleteRequest(int type, String phone, RequestHeader header) {
        super(header);
        this.type = type;
        this.phone = phone;
    }
}
