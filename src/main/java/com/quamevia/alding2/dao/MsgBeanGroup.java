package com.quamevia.alding2.dao;

import java.io.Serializable;

// A group-chat message; voicePath holds "lat,lon" for a shared location.
public class MsgBeanGroup implements Serializable {
    private String name;
    private String text;
    private String formatDate;
    private String voicePath;

    public MsgBeanGroup(String name, String text, String formatDate, String voicePath) {
        this.name = name;
        this.text = text;
        this.formatDate = formatDate;
        this.voicePath = voicePath;
    }

    public String getName() { return name; }
    public String getText() { return text; }
    public String getFormatDate() { return formatDate; }
    public String getVoicePath() { return voicePath; }
}
