/*
 * Lists the stored alarm messages of the current pupil for the set of actions the subclass passes
 * in. onCreateView binds the msgs list to a RowAdapter and loads it, and onHiddenChanged reloads
 * whenever the tab is shown again. reload rebuilds msgs in place, marks each kind read, sorts the
 * list by date and signals Main's alarm handler.
 */
package com.quamevia.alding2.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevia.alding2.R;
import com.quamevia.alding2.dao.MsgBean;
import com.quamevia.alding2.dao.PupilInfo;
import com.quamevia.alding2.dao.impl.AlarmMsgDaoImpl;
import com.quamevia.alding2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.view.adapter.RowAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// Base of ActivityMsg's tabs: the current device's alarms of some kinds, newest first; showing them marks them read.
public abstract class MsgFragment extends Fragment {
    /**
     * These are the action ids to load; listing a kind twice would add its messages twice.
     */
    private final RequestType.Action[] kinds;
    /**
     * The adapter holds this same list, so reload clears and refills it rather than replacing it.
     */
    private final List<MsgBean> msgs = new ArrayList<MsgBean>();
    private BaseAdapter adapter;

    protected MsgFragment(RequestType.Action... kinds) {
        this.kinds = kinds;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        adapter = new RowAdapter<MsgBean>(getActivity(), msgs, R.layout.fragment_msg_list) {
            protected void bind(View convertView, MsgBean msg, int position) {
                ((TextView) convertView.findViewById(R.id.msg_text)).setText(msg.getText());
                ((TextView) convertView.findViewById(R.id.date_text)).setText(msg.getFormatDate());
            }
        };
        ((ListView) view.findViewById(R.id.msg_list)).setAdapter(adapter);
        // adapter is assigned above, and reload needs it for notifyDataSetChanged.
        reload();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            reload();
        }
    }

    private void reload() {
        msgs.clear();
        PupilInfo pupil = PupilInfoDaoImpl.getInstance().getCurrPupil();
        // With no current pupil the list stays empty, but the adapter and Main are still notified.
        if (pupil != null) {
            AlarmMsgDaoImpl dao = AlarmMsgDaoImpl.getInstance();
            for (RequestType.Action kind : kinds) {
                msgs.addAll(dao.findMsgBySenderAndType(pupil.getPhone(), kind.getId()));
                // Each kind is marked read right after its messages are loaded.
                dao.markRead(pupil.getPhone(), kind.getId());
            }
        }
        // newest first across the kinds ("yyyy-MM-dd HH:mm:ss" sorts as text)
        Collections.sort(msgs, new Comparator<MsgBean>() {
            public int compare(MsgBean a, MsgBean b) {
                return b.getFormatDate().compareTo(a.getFormatDate());
            }
        });
        adapter.notifyDataSetChanged();
        // Main.alarmHandler may be null. When present, it receives ALARM_MSG_WHAT after every
        // reload, including an empty one.
        if (Main.alarmHandler != null) {
            Main.alarmHandler.sendEmptyMessage(Main.ALARM_MSG_WHAT);
        }
    }
}
