package com.quamevia.alding2.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevia.alding2.R;
import com.quamevia.alding2.dao.MsgBean;
import com.quamevia.alding2.dao.MsgBeanGroup;
import com.quamevia.alding2.utils.ConnectionUtil;
import com.quamevia.alding2.view.gmap.ShareLocationGMapActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// Base of the IM tabs: lists the stored messages of one chat; a shared location ("lat,lon") opens on a map.
public abstract class ChatFragment extends Fragment {
    // The chat tab on screen; KernelService has it reload when a message is pushed.
    public static ChatFragment shown;
    private final List<Serializable> msgs = new ArrayList<Serializable>();
    private BaseAdapter adapter;

    // MsgBean or MsgBeanGroup rows, oldest first.
    protected abstract List<? extends Serializable> loadMessages();

    // Touches reach the visible tab first (IMManagerActivity.dispatchTouchEvent); voice has no transport, so they pass on.
    public void handleTouch(MotionEvent ev) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.talk, container, false);
        adapter = new BaseAdapter() {
            public int getCount() {
                return msgs.size();
            }

            public Object getItem(int position) {
                return msgs.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.msg_receive_item, parent, false);
                }
                final Serializable bean = msgs.get(position);
                String[] f = fields(bean);
                ((TextView) convertView.findViewById(R.id.messagedetail_row_text))
                        .setText(bean instanceof MsgBeanGroup ? f[0] + ": " + f[1] : f[1]);
                ((TextView) convertView.findViewById(R.id.messagedetail_row_date)).setText(f[2]);
                View share = convertView.findViewById(R.id.share_location);
                boolean located = f[3] != null && f[3].matches("-?[\\d.]+,-?[\\d.]+");
                share.setVisibility(located ? View.VISIBLE : View.GONE);
                share.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ConnectionUtil.getInstance().setGroupChat(bean instanceof MsgBeanGroup);
                        Intent intent = new Intent(getActivity(), ShareLocationGMapActivity.class);
                        intent.putExtra("FLAG_KEY", 1);
                        intent.putExtra("SHARE_LOCATION_MSG_BEAN", bean);
                        startActivity(intent);
                    }
                });
                return convertView;
            }
        };
        ((ListView) view.findViewById(R.id.mb_list)).setAdapter(adapter);
        shown = this;
        reload();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            shown = this;
            reload();
        }
    }

    public void reload() {
        if (adapter == null) {
            return;
        }
        msgs.clear();
        List<? extends Serializable> loaded = loadMessages();
        if (loaded != null) {
            msgs.addAll(loaded);
        }
        adapter.notifyDataSetChanged();
    }

    // name, text, date, voicePath of either bean
    private static String[] fields(Serializable bean) {
        if (bean instanceof MsgBeanGroup) {
            MsgBeanGroup m = (MsgBeanGroup) bean;
            return new String[] { m.getName(), m.getText(), m.getFormatDate(), m.getVoicePath() };
        }
        MsgBean m = (MsgBean) bean;
        return new String[] { m.getName(), m.getText(), m.getFormatDate(), m.getVoicePath() };
    }
}
