/*
 * Both times are strings sent as given, so the caller must format them, and nothing here checks
 * that start comes before end.
 */
package com.quamevia.alding2.request;

// Asks for the fixes between two times (DateFormats.DATE_TIME_FORMAT).
public class TrackQueryRequest extends GalbsMessage {
    private final String startTime;
    private final String endTime;

    public TrackQueryRequest(String startTime, String endTime, RequestHeader header) {
        super(header);
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
