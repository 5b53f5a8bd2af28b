/*
 * minutes goes out unchecked; the class sets no range.
 */
package com.quamevia.alding2.request;

// Sets after how many minutes without moving the device reminds its wearer.
public class SedentarinessRequest extends GalbsMessage {
    private final int minutes;

    public SedentarinessRequest(int minutes, RequestHeader header) {
        super(header);
        this.minutes = minutes;
    }
}
