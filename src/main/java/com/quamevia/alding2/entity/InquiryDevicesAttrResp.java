/*
 * A getter-only holder that adds product, service-period and firm details to the inherited state.
 */
package com.quamevia.alding2.entity;

// Reply to USER_MANAGER/DEVICE_ATTR_QUERY: the device's product and service period.
public class InquiryDevicesAttrResp extends CommonResponse {
    private String logoUrl;
    private String productName;
    /**
     * startTime and endTime are kept as raw strings, and nothing here parses them.
     */
    private String startTime;
    private String endTime;
    /**
     * Its getter is getbIsValidity, unlike getBIsValidity on PupilInfo, so copying between the two
     * has to match these names by hand.
     */
    private int bIsValidity;
    private int authorization;
    private String firmIntroduce;
    private String productUrl;
    private String firmUrl;

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getProductName() {
        return productName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getbIsValidity() {
        return bIsValidity;
    }

    public int getAuthorization() {
        return authorization;
    }

    public String getFirmIntroduce() {
        return firmIntroduce;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public String getFirmUrl() {
        return firmUrl;
    }
}
