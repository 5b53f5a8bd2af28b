package com.quamevia.alding2.view.activity;

import com.quamevia.alding2.dao.MsgBean;
import com.quamevia.alding2.dao.impl.MsgDaoImpl;
import com.quamevia.alding2.utils.AppSettings;

import java.util.List;

// IM tab 2: the messages from the device itself.
public class ProductFragment extends ChatFragment {
    @Override
    protected List<MsgBean> loadMessages() {
        return MsgDaoImpl.getInstance().findMsgsByName(AppSettings.getInstance().getPhone());
    }
}
