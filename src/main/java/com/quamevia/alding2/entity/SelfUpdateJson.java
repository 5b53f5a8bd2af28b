/*
 * Carries the answer to the ProtocolRequest check: whether a newer build exists, its version
 * number, its download address and its release text.
 */
package com.quamevia.alding2.entity;

// Reply of the self-update check.
public class SelfUpdateJson extends CommonResponse {
    private boolean canUpgrade;
    private int newVersionNum;
    private String updateUrl;
    private String upgradeInfo;

    public boolean isCanUpgrade() {
        return canUpgrade;
    }

    public int getNewVersionNum() {
        return newVersionNum;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getUpgradeInfo() {
        return upgradeInfo;
    }
}
