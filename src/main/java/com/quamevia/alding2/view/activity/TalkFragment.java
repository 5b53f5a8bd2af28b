package com.quamevia.alding2.view.activity;

// IM tab 0: the group chat.
public class TalkFragment extends ChatFragment {
    public TalkFragment() {
        super(0);
    }

    @Override
    protected String partner() {
        return "";
    }
}
