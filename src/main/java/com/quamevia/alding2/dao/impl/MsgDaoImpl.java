package com.quamevia.alding2.dao.impl;

// Stores the single-chat messages (MsgBean).
public class MsgDaoImpl {
    private static final MsgDaoImpl instance = new MsgDaoImpl();

    public static MsgDaoImpl getInstance() {
        return instance;
    }

    public void clearMsgs() {
        DbHelper.db().delete("msg", null, null);
    }
}
