package com.quamevia.alding2.dao.impl;

// Stores the group-chat messages (MsgBeanGroup).
public class MsgGroupDaoImpl {
    private static final MsgGroupDaoImpl instance = new MsgGroupDaoImpl();

    public static MsgGroupDaoImpl getInstance() {
        return instance;
    }

    public void clearMsgs() {
        DbHelper.db().delete("msg_group", null, null);
    }
}
