/*
 * group names the list that changes. For a modify, oldPhone picks the entry, and phone and name
 * are its values afterwards; every field is sent each time.
 */
package com.quamevia.alding2.request;

// Changes an anti-harassment group's phones (op 1 add, 2 modify, 3 remove; changeType 1 phone changed, 2 name only).
public class WhiteListRequest extends GalbsMessage {
    private final int changeType;
    private final int op;
    private final String group;
    private final String oldPhone;
    private final String phone;
    private final String name;

    public WhiteListRequest(int changeType, int op, String group, String oldPhone, String phone, String name, RequestHeader header) {
        super(header);
        this.changeType = changeType;
        this.op = op;
        this.group = group;
        this.oldPhone = oldPhone;
        this.phone = phone;
        this.name = name;
    }
}
