/*
 * Holds the fence list as EleFence objects next to the inherited state; items stays null unless
 * parsing fills it.
 */
package com.quamevia.alding2.entity;

import com.quamevia.alding2.dao.EleFence;

import java.util.List;

// Reply to LOCATION/ELETRONIC_FENCE_LIST_QUERY.
public class FetchFencesResp extends CommonResponse {
    private List<EleFence> items;

    public List<EleFence> getItems() {
        return items;
    }
}
