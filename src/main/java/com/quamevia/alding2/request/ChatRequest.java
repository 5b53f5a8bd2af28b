/*
 * The three fields join the header in the JSON body; phone is whatever the caller supplies, and
 * nothing checks it against type.
 */
package com.quamevia.alding2.request;

// A chat message (type 0 the family group, 1 a guardian, 2 the device) to the phone of its chat.
public class ChatRequest extends GalbsMessage {
    private final int type;
    private final String phone;
    private final String text;

    public ChatRequest(int type, String phone, String text, RequestHeader header) {
        super(header);
        this.type = type;
        this.phone = phone;
        this.text = text;
    }
}
