/*
 * phone, nickName and isMain join the header in the JSON body; any isMain other than 1 is sent as
 * given.
 */
package com.quamevia.alding2.request;

// Adds a guardian to the device (isMain 1 = main guardian).
public class GuardianAddRequest extends GalbsMessage {
    private final String phone;
    private final String nickName;
    private final int isMain;

    public GuardianAddRequest(String phone, String nickName, int isMain, RequestHeader header) {
        super(header);
        this.phone = phone;
        this.nickName = nickName;
        this.isMain = isMain;
    }
}
