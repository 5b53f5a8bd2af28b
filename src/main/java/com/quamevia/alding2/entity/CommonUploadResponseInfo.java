/*
 * Extends CommonResponse, so the reply's state is read along with avatorUrl.
 */
package com.quamevia.alding2.entity;

// Reply of a file upload: the address the uploaded image is served at.
public class CommonUploadResponseInfo extends CommonResponse {
    private String avatorUrl;

    public String getAvatorUrl() {
        return avatorUrl;
    }
}
