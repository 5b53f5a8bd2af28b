package com.quamevia.alding2.dao;

import java.io.Serializable;

// A group-chat message; voicePath holds "lat,lon" for a shared location.
public class MsgBeanGroup implements Serializable {
    private String name;
    private String text;
    private String formatDate;
    private String voicePath;

    public String getName() { return name; }
    public String getText() { return text; }
    public String getFormatDate() { return formatDate; }
    public String getVoicePath() { return voicePath; }
}
