/*
 * Twelve int flags with no logic, filled field by field from the hardware configuration reply and
 * cached by GalbsAllData.
 */
package com.quamevia.alding2.entity;

// What the device's hardware supports (0 = not supported).
public class HdConfig {
    public int ssdw;
    public int ssgj;
    public int twjk;
    public int xyjk;
    public int ydjb;
    public int pzjk;
    public int jztx;
    public int smtx;
    public int sjdjy;
    public int ftbj;
    public int czmm;
    public int wztq;
}
