/*
 * phone names the guardian; the matching reply is UploadHeadImgResponse.
 */
package com.quamevia.alding2.request;

// Asks where to upload a guardian's head image.
public class HeadImageRequest extends GalbsMessage {
    private final String phone;

    public HeadImageRequest(RequestHeader header, String phone) {
        super(header);
        this.phone = phone;
    }
}
