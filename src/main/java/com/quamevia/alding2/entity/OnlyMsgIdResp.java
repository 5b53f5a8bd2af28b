/*
 * Adds the online list to the inherited state; onlineItems stays null when the reply carries none.
 */
package com.quamevia.alding2.entity;

import java.util.List;

// Reply to a device command: its state and, when known, who is online.
public class OnlyMsgIdResp extends CommonResponse {
    private List<OnlinePupil> onlineItems;

    public List<OnlinePupil> getOnlineItems() {
        return onlineItems;
    }
}
