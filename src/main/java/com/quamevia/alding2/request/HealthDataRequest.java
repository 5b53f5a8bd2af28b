/*
 * One reading per request. A blood reading such as 120/80 with pulse 70 goes with temperature 0,
 * and a temperature such as 36.5 goes with sbp, bdp and hr all 0.
 */
package com.quamevia.alding2.request;

// Hands the platform a reading taken by hand (time "yyyy-MM-dd HH:mm:ss"; the other feature's fields stay 0).
public class HealthDataRequest extends GalbsMessage {
    private final String time;
    private final int sbp, bdp, hr;
    private final double temperature;

    public HealthDataRequest(String time, int sbp, int bdp, int hr, double temperature, RequestHeader header) {
        super(header);
        this.time = time;
        this.sbp = sbp;
        this.bdp = bdp;
        this.hr = hr;
        this.temperature = temperature;
    }
}
