/*
 * Adds the online list, the receive mode and the server time to the inherited state.
 */
package com.quamevia.alding2.entity;

import java.util.List;

// Reply to LOCATION/LOCATION: who is online, how the fix comes back, and the server time.
public class LocationResp extends CommonResponse {
    private List<OnlinePupil> onlineItems;
    /**
     * Kept as a raw int; LocationMode maps 0 to push and 1 to poll, and getIndex gives the value
     * to compare against.
     */
    private int dataReceMode;
    private String serverTime;

    public enum LocationMode {
        LOCATION_MODE_PUSH(0), LOCATION_MODE_POLL(1);

        private final int index;

        LocationMode(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    public List<OnlinePupil> getOnlineItems() {
        return onlineItems;
    }

    public int getDataReceMode() {
        return dataReceMode;
    }

    public String getServerTime() {
        return serverTime;
    }
}
