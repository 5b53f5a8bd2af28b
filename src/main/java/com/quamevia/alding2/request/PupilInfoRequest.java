/*
 * phone is the device asked about, set apart from the header's account.
 */
package com.quamevia.alding2.request;

// Asks about a device by its number.
public class PupilInfoRequest extends GalbsMessage {
    private final String phone;

    public PupilInfoRequest(String phone, RequestHeader header) {
        super(header);
        this.phone = phone;
    }
}
