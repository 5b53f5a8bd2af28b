package com.quamevia.alding2.view.activity;

import com.quamevia.alding2.utils.AppSettings;

// IM tab 2: the chat with the device itself.
public class ProductFragment extends ChatFragment {
    public ProductFragment() {
        super(2);
    }

    @Override
    protected String partner() {
        return AppSettings.getInstance().getPhone();
    }
}
