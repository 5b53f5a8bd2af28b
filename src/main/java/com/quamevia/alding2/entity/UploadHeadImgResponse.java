/*
 * Answers HeadImageRequest with sn and upLoadUrl, exposed through getters only; CommonResponse
 * carries the outcome.
 */
package com.quamevia.alding2.entity;

// Reply to USER_MANAGER/GUARDIAN_HEAD_IMAGE_REQUEST: where to upload the head image.
public class UploadHeadImgResponse extends CommonResponse {
    private String sn;
    private String upLoadUrl;

    public String getSn() {
        return sn;
    }

    public String getUpLoadUrl() {
        return upLoadUrl;
    }
}
