/*
 * type is sent as given; this class does not interpret it.
 */
package com.quamevia.alding2.request;

// Asks for the pay packages on offer.
public class PayRequest extends GalbsMessage {
    private final int type;

    public PayRequest(int type, RequestHeader header) {
        super(header);
        this.type = type;
    }
}
