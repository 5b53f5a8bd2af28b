/*
 * Tab 1 of the IM screen: a type 1 chat whose partner is resolved anew on every reload. To switch
 * chats, other code sets selectedPhone and posts what 1 to handler.
 */
package com.quamevia.alding2.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevia.alding2.entity.GuardianEntity;
import com.quamevia.alding2.utils.AppSettings;

import java.util.List;

// IM tab 1: the chat with the chosen guardian (selectedPhone); handler what 1 reloads it after a new choice.
public class GuardianFragment extends ChatFragment {
    public static String selectedPhone;
    public static Handler handler;

    public GuardianFragment() {
        super(1);
    }

    // The partner comes from selectedPhone or the saved phone, so the list needs no keeping.
    public static GuardianFragment newInstance(List<GuardianEntity> guardians) {
        return new GuardianFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated with each view, so it always reloads the current view. Messages with other
        // what values are ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    reload();
                }
            }
        };
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected String partner() {
        // IMManagerActivity saves the partner it shows in its title before it sets selectedPhone
        return selectedPhone != null ? selectedPhone : AppSettings.getInstance().getSavedPhone();
    }
}
