/*
 * Unlike most requests here, the header comes first in the constructor; phone picks the guardian
 * and nickName is the new name.
 */
package com.quamevia.alding2.request;

// Renames a guardian of the device.
public class GuardianModifyRequest extends GalbsMessage {
    private final String phone;
    private final String nickName;

    public GuardianModifyRequest(RequestHeader header, String phone, String nickName) {
        super(header);
        this.phone = phone;
        this.nickName = nickName;
    }
}
