/*
 * Holds the recommended products as a list of Product, each with a title, an image address and a
 * web page address, all read through getters only.
 */
package com.quamevia.alding2.entity;

import java.io.Serializable;
import java.util.List;

// Reply to USER_MANAGER/PRODUCT_RECOMMEND_QUERY: the recommended products.
public class RecommendProductResp extends CommonResponse {
    private List<Product> items;

    public List<Product> getItems() {
        return items;
    }

    // h5url is the product's web page.
    public static class Product implements Serializable {
        /**
         * Product is Serializable, so one can be put whole into an Intent extra or a Bundle.
         */
        private String title, imageUrl, h5url;

        public String getTitle() { return title; }
        public String getImageUrl() { return imageUrl; }
        public String getH5url() { return h5url; }
    }
}
