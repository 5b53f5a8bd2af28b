/*
 * Message value used by MsgDaoImpl and AlarmMsgDaoImpl. Every field is fixed at construction
 * except mine, which starts false and is set with the chaining setMine, as MsgDaoImpl does when it
 * builds a message from a row.
 */
package com.quamevia.alding2.dao;

import java.io.Serializable;

// A single-chat message (also an alarm row: name = sender); voicePath holds "lat,lon" for a shared location.
public class MsgBean implements Serializable {
    private String name;
    private String text;
    private String formatDate;
    private String voicePath;
    /**
     * Stays false unless setMine is called; AlarmMsgDaoImpl never calls it.
     */
    private boolean mine; // sent from this handset

    public MsgBean(String name, String text, String formatDate, String voicePath) {
        this.name = name;
        this.text = text;
        this.formatDate = formatDate;
        this.voicePath = voicePath;
    }

    public String getName() { return name; }
    public String getText() { return text; }
    public String getFormatDate() { return formatDate; }
    public String getVoicePath() { return voicePath; }
    public boolean isMine() { return mine; }

    public MsgBean setMine(boolean mine) {
        this.mine = mine;
        return this;
    }
}
