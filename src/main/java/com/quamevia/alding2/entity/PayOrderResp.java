/*
 * A getter-only holder of the order fields next to the inherited state.
 */
package com.quamevia.alding2.entity;

// Reply to PAY/PAY_ORDER: the order placed.
public class PayOrderResp extends CommonResponse {
    private String orderId;
    private String subject;
    private String msg;
    /**
     * chargeMoney is parsed into a double, like the prices in PayPackageInfo.
     */
    private double chargeMoney;
    private String prepayId;

    public String getOrderId() {
        return orderId;
    }

    public String getSubject() {
        return subject;
    }

    public String getMsg() {
        return msg;
    }

    public double getChargeMoney() {
        return chargeMoney;
    }

    public String getPrepayId() {
        return prepayId;
    }
}
