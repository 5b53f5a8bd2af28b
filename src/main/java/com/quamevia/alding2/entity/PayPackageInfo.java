/*
 * Lists the offered packages, each one a PayPackage, next to the inherited state.
 */
package com.quamevia.alding2.entity;

import java.io.Serializable;
import java.util.List;

// Reply to PAY/PAY_PACKAGE_INFO_GET.
public class PayPackageInfo extends CommonResponse {
    /**
     * items stays null unless the reply supplies it.
     */
    private List<PayPackage> items;

    public List<PayPackage> getItems() {
        return items;
    }

    public static class PayPackage implements Serializable {
        /**
         * packageCode is an int, price and discountPrice are doubles, and feature and describe are
         * plain strings; none can be changed after parsing.
         */
        private int packageCode;
        private double price;
        private double discountPrice;
        private String feature;
        private String describe;

        public int getPackageCode() {
            return packageCode;
        }

        public double getPrice() {
            return price;
        }

        public double getDiscountPrice() {
            return discountPrice;
        }

        public String getFeature() {
            return feature;
        }

        public String getDescribe() {
            return describe;
        }
    }
}
