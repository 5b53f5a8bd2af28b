/*
 * Carries the guardians as GuardianEntity objects, plus the platform clock as text. guardianList
 * has no initial value, so it stays null if nothing fills it.
 */
package com.quamevia.alding2.entity;

import java.util.List;

// Reply to USER_MANAGER/GUARDIAN_LIST_QUERY.
public class QueryGuardianResponseInfo extends CommonResponse {
    private List<GuardianEntity> guardianList;
    private String serverTime;

    public List<GuardianEntity> getGuardianList() {
        return guardianList;
    }

    public String getServerTime() {
        return serverTime;
    }
}
