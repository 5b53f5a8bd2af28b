/*
 * Wraps the readings list next to the inherited state; one Reading type serves every health query.
 */
package com.quamevia.alding2.entity;

import java.io.Serializable;
import java.util.List;

// Reply to the HEALTH *_DATA_QUERY requests: the readings of the asked period, oldest first.
public class HealthDataResp extends CommonResponse {
    private List<Reading> datas;

    public List<Reading> getDatas() {
        return datas;
    }

    // One reading; time "yyyy-MM-dd HH:mm:ss", the fields of the other features stay 0.
    public static class Reading implements Serializable {
        private String time;
        /**
         * sbp, bdp, hr and steps are ints while temperature is a double, so a temperature keeps
         * its fraction.
         */
        private int sbp, bdp, hr, steps;
        private double temperature;

        public String getTime() { return time; }
        public int getSbp() { return sbp; }
        public int getBdp() { return bdp; }
        public int getHr() { return hr; }
        public double getTemperature() { return temperature; }
        public int getSteps() { return steps; }
    }
}
