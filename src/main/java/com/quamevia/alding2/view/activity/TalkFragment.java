package com.quamevia.alding2.view.activity;

import com.quamevia.alding2.dao.MsgBeanGroup;
import com.quamevia.alding2.dao.impl.MsgGroupDaoImpl;

import java.util.List;

// IM tab 0: the group chat.
public class TalkFragment extends ChatFragment {
    @Override
    protected List<MsgBeanGroup> loadMessages() {
        return MsgGroupDaoImpl.getInstance().findAll();
    }
}
