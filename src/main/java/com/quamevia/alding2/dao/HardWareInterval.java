/*
 * Holder for one device's three measuring intervals, stored as one row of the hardware_interval
 * table. The phone is fixed at construction and is the key HardWareIntervalDaoImpl updates by,
 * while the three intervals can be changed through setters before the object is written back.
 */
package com.quamevia.alding2.dao;

// Per-device health measuring intervals kept on the phone.
public class HardWareInterval {
    private String phone;
    private int pdInterval;
    private int tpInterval;
    private int bloodInterval;

    public HardWareInterval(String phone, int pdInterval, int tpInterval, int bloodInterval) {
        this.phone = phone;
        this.pdInterval = pdInterval;
        this.tpInterval = tpInterval;
        this.bloodInterval = bloodInterval;
    }

    public String getPhone() { return phone; }
    public int getPDInterval() { return pdInterval; }
    public void setPDInterval(int pdInterval) { this.pdInterval = pdInterval; }
    public int getTPInterval() { return tpInterval; }
    public void setTPInterval(int tpInterval) { this.tpInterval = tpInterval; }
    public int getBloodInterval() { return bloodInterval; }
    public void setBloodInterval(int bloodInterval) { this.bloodInterval = bloodInterval; }
}
