/*
 * Its own type, so MsgGroupDaoImpl stores these rows in msg_group; it adds nothing to MsgBean, and
 * its mine flag is never stored.
 */
package com.quamevia.alding2.dao;

// A group-chat message; voicePath holds "lat,lon" for a shared location.
public class MsgBeanGroup extends MsgBean {

    public MsgBeanGroup(String name, String text, String formatDate, String voicePath) {
        super(name, text, formatDate, voicePath);
    }
}
