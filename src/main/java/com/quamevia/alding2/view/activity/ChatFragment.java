/*
 * Each subclass fixes a chat type and supplies a partner phone. onCreateView builds a row adapter
 * over msgs, and reload refills msgs from the group store or the per-partner store. The static
 * shown always points at the tab most recently created or unhidden, so outside code can call
 * shown.reload() when a message arrives. Sending posts a ChatRequest to the care manager URL. Only
 * a reply with state 1 writes the message to the local store and reloads, so the store gains only
 * messages the platform accepted.
 */
package com.quamevia.alding2.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.alding2.R;
import com.quamevia.alding2.dao.MsgBean;
import com.quamevia.alding2.dao.MsgBeanGroup;
import com.quamevia.alding2.dao.impl.MsgDaoImpl;
import com.quamevia.alding2.dao.impl.MsgGroupDaoImpl;
import com.quamevia.alding2.entity.CommonResponse;
import com.quamevia.alding2.request.ChatRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.alding2.utils.ConnectionUtil;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.alding2.view.adapter.RowAdapter;
import com.quamevia.alding2.view.gmap.ShareLocationGMapActivity;
import com.quamevia.commons.DateFormats;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// Base of the IM tabs: lists the stored messages of one chat and sends typed ones through the platform;
// a shared location ("lat,lon") opens on a map.
public abstract class ChatFragment extends Fragment implements View.OnClickListener {
    // The chat tab on screen; KernelService has it reload when a message is pushed.
    public static ChatFragment shown;
    /**
     * Selects both the store reload reads and the bean kind onClick writes: 0 uses the group store
     * and MsgBeanGroup; any other value uses the per-partner store and MsgBean.
     */
    private final int type; // 0 the family group, 1 a guardian, 2 the device (KernelService's chat tabs)
    private final List<MsgBean> msgs = new ArrayList<MsgBean>();
    private BaseAdapter adapter;
    private EditText edit;

    protected ChatFragment(int type) {
        this.type = type;
    }

    // The phone of this chat ("" for the group).
    protected abstract String partner();

    // Touches reach the visible tab first (IMManagerActivity.dispatchTouchEvent); voice has no transport, so they pass on.
    public void handleTouch(MotionEvent ev) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.talk, container, false);
        // Rows sit at the end for our own messages and at the start for others. Group messages are
        // prefixed with the sender name, as in "Ann: hi".
        adapter = new RowAdapter<MsgBean>(getActivity(), msgs, R.layout.msg_receive_item) {
            protected void bind(View convertView, final MsgBean bean, int position) {
                ((LinearLayout) convertView).setGravity(bean.isMine() ? Gravity.END : Gravity.START);
                ((TextView) convertView.findViewById(R.id.messagedetail_row_text))
                        .setText(bean instanceof MsgBeanGroup ? bean.getName() + ": " + bean.getText() : bean.getText());
                ((TextView) convertView.findViewById(R.id.messagedetail_row_date)).setText(bean.getFormatDate());
                View share = convertView.findViewById(R.id.share_location);
                // The voice path field doubles as a location: two signed decimals joined by a
                // comma, such as "22.5,-114.1", show the map button, while null or "22.5" alone
                // hides it.
                boolean located = bean.getVoicePath() != null && bean.getVoicePath().matches("-?[\\d.]+,-?[\\d.]+");
                share.setVisibility(located ? View.VISIBLE : View.GONE);
                // The listener is reset on every bind because rows are recycled. Before the map
                // opens with FLAG_KEY 1 and this bean, it records on ConnectionUtil whether the
                // message came from the group.
                share.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ConnectionUtil.getInstance().setGroupChat(bean instanceof MsgBeanGroup);
                        Intent intent = new Intent(getActivity(), ShareLocationGMapActivity.class);
                        intent.putExtra("FLAG_KEY", 1);
                        intent.putExtra("SHARE_LOCATION_MSG_BEAN", bean);
                        startActivity(intent);
                    }
                });
            }
        };
        ((ListView) view.findViewById(R.id.mb_list)).setAdapter(adapter);
        // Set here as well as in onHiddenChanged, so the first tab ever shown is also reachable
        // through shown.
        shown = this;
        edit = (EditText) view.findViewById(R.id.msg_chat_edit);
        view.findViewById(R.id.msg_send_view).setOnClickListener(this);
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

    /**
     * Before onCreateView the adapter is null, so a reload from a push or a handler does nothing
     * until the view exists.
     */
    public void reload() {
        if (adapter == null) {
            return;
        }
        msgs.clear();
        // The list is replaced rather than appended to, so repeated reloads never duplicate rows.
        msgs.addAll(type == 0 ? MsgGroupDaoImpl.getInstance().findAll() : MsgDaoImpl.getInstance().findMsgsByName(partner()));
        adapter.notifyDataSetChanged();
    }

    // Send: the platform takes the message, then it joins this chat as one of ours.
    @Override
    public void onClick(View v) {
        // The text is trimmed, so input of only spaces sends nothing, and the stored copy is
        // exactly what was sent.
        final String text = edit.getText().toString().trim();
        final String phone = partner();
        if (text.length() == 0) {
            return;
        }
        RequestHeader header = new RequestHeader(getActivity(), RequestType.Module.CARE, RequestType.Action.CHAT_MSG_SEND);
        byte[] body = new ChatRequest(type, phone, text, header).build().toByteArray();
        HttpClient.post(getActivity(), getString(R.string.url_care_manager), new ByteArrayEntity(body), null,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        // A state other than 1 leaves the typed text in the box for another try.
                        int state = JsonParser.fromJson(response, CommonResponse.class).getState();
                        if (state != 1) {
                            StateErrorHandler.showStateError(getActivity(), "ChatFragment", state);
                            return;
                        }
                        // The stored time is the phone's clock when the reply arrives, not when
                        // sending started.
                        String date = DateFormats.DATE_TIME_FORMAT.format(new Date());
                        if (type == 0) {
                            AppSettings settings = AppSettings.getInstance();
                            // Our group messages are stored under the saved nickname, or under the
                            // user's phone when the nickname is empty. Per-partner messages are
                            // marked as ours with setMine instead.
                            String me = TextUtils.isEmpty(settings.getSavedNickName()) ? settings.getUserPhone() : settings.getSavedNickName();
                            MsgGroupDaoImpl.getInstance().addMsg(new MsgBeanGroup(me, text, date, null));
                        } else {
                            MsgDaoImpl.getInstance().addMsg(new MsgBean(phone, text, date, null).setMine(true));
                        }
                        edit.setText("");
                        reload();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                        // The input is kept on failure, so the user can resend without retyping.
                        ToastUtils.show(getActivity(), R.string.send_failure_and_resend);
                    }
                });
    }
}
