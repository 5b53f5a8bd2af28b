// Stand-in for Tencent MTA statistics' configuration: does nothing.
package com.tencent.stat;

public class StatConfig {

    public static void setDebugEnable(boolean enable) {
    }
}
