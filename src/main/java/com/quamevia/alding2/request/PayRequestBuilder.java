/*
 * Despite its name this is the order request itself: build() returns it, and payType, channel and
 * packageCode go into the JSON body.
 */
package com.quamevia.alding2.request;

// Places an order for a pay package (payType 1 Alipay, 2 WeChat).
public class PayRequestBuilder extends GalbsMessage {
    private final int payType;
    private final int channel;
    private final int packageCode;

    public PayRequestBuilder(int payType, int channel, int packageCode, RequestHeader header) {
        super(header);
        this.payType = payType;
        this.channel = channel;
        this.packageCode = packageCode;
    }
}
