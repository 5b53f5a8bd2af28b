/*
 * Holds the query's reply as parsed from JSON: CommonResponse carries the outcome, and items holds
 * one Item per device. Neither class has setters, so the fields are filled only by reflection, as
 * a JSON parser does.
 */
package com.quamevia.alding2.entity;

import java.util.List;

// Reply to USER_MANAGER/PUPIL_INFO_QUERY: the devices' validity and product data.
public class PupilInfoCfg extends CommonResponse {
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    /**
     * One device's entry. bIsValidity and authorization stay raw ints, and endValidTime stays text
     * exactly as sent.
     */
    public static class Item {
        private String phone;
        private int bIsValidity;
        private int authorization;
        private String endValidTime;
        private String logoUrl;
        private String productName;

        public String getPhone() {
            return phone;
        }

        public int getBIsValidity() {
            return bIsValidity;
        }

        public int getAuthorization() {
            return authorization;
        }

        public String getEndValidTime() {
            return endValidTime;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public String getProductName() {
            return productName;
        }
    }
}
