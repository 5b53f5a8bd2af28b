/*
 * KernelService parses both photo and recording pushes into this; an empty downFile there sends
 * the screen what 6 instead of 3.
 */
package com.quamevia.alding2.entity;

// A pushed photo result: the file's address and when the platform got it.
public class RecordingMonitorResp {
    private String downFile;
    private String serverTime;

    public String getDownFile() {
        return downFile;
    }

    public String getServerTime() {
        return serverTime;
    }
}
