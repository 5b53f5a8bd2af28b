/*
 * Shows one white-list group and keeps its in-memory phone list in step with changes the platform
 * accepted. The group arrives from GroupsSetActivity and is swapped for the matching entry of the
 * passed list. showPhones rebuilds the rows from its phone items after every change. Adds and
 * edits reach this screen through the static handler, whose message data carries "phone",
 * "phoneName" and, for an edit, "oldPhone". Removal happens here: after confirmation it sends op
 * 3, and a local handler drops the entry once the reply has state 1.
 */
package com.quamevia.alding2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.entity.AppConfigration.JsonWhiteList;
import com.quamevia.alding2.entity.AppConfigration.WhiteListPhones;
import com.quamevia.alding2.entity.OnlyMsgIdResp;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.request.WhiteListRequest;
import com.quamevia.alding2.utils.GAlHttp;
import com.quamevia.alding2.utils.HealthRequestBuilder;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.view.DialogHelper;
import com.quamevia.commons.util.JsonParser;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

// One anti-harassment group's phones: "add" and a row open the add and modify screens, which send
// the change through requestPhoneChange and report it to handler (what 1 added, 2 changed); a long
// press removes a phone.
public class GroupsPhonesActivity extends BaseSwipeBackActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * Static so the add and modify screens can post to it. It is replaced on every onCreate and is
     * null until this screen has been created once.
     */
    public static Handler handler;
    private JsonWhiteList group;
    private ArrayList<JsonWhiteList> groups;
    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    // Sends the change (op 1 add, 2 modify, 3 remove) and posts what 1 to result once the platform took it.
    public static void requestPhoneChange(final Context context, int changeType, int op, String groupTitle, String oldPhone,
            String phone, String name, final Handler result) {
        // The same arguments build both a WhiteListRequest and a params map from
        // HealthRequestBuilder, and both are handed to GAlHttp for the one post.
        RequestHeader header = new RequestHeader(context, RequestType.Module.SETTING, RequestType.Action.SETTING_WHITE_LIST_SET);
        GAlHttp http = new GAlHttp(context.getString(R.string.url_setting_manager),
                new WhiteListRequest(changeType, op, groupTitle, oldPhone, phone, name, header));
        http.post(context, HealthRequestBuilder.buildWhiteListParams(changeType, op, groupTitle, oldPhone, phone, name),
                new GAlHttp.RequestCallBack() {
                    @Override
                    public void onRequestSucceeded(String response) {
                        try {
                            int state = JsonParser.fromJson(response, OnlyMsgIdResp.class).getState();
                            if (state == 1) {
                                // Only an empty what 1 is posted, and nothing from the reply is
                                // passed on, so the result handler must already know what changed.
                                result.sendEmptyMessage(1);
                            } else {
                                StateErrorHandler.showStateError(context, "GroupsPhonesActivity", state);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFailed(int statusCode, Header[] headers, String response, Throwable error) {
                        // A transport failure posts nothing, so the result handler never runs and
                        // the local list stays unchanged.
                        StateErrorHandler.showStateError(context, "GroupsPhonesActivity", -555);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groups_phones_activity);
        group = (JsonWhiteList) getIntent().getSerializableExtra(GroupsSetActivity.EXTRA_GROUP_ITEM);
        groups = (ArrayList<JsonWhiteList>) getIntent().getSerializableExtra(GroupsSetActivity.EXTRA_WHITE_LISTS);
        // Matching is by title. With no match, group stays the passed copy; with several, the last
        // match wins.
        for (JsonWhiteList g : groups) {
            if (g.title.equals(group.title)) {
                group = g; // one copy, so the add screen's duplicate check sees the phones added here
            }
        }
        setTitleText(group.title);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        ListView list = (ListView) findViewById(R.id.phone_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        showPhones();
        rightButton.setText(R.string.add_phone);
        rightButton.setTextColor(getResources().getColor(R.color.white));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivityAddAntiHarassmentGroupPhone.class);
                intent.putExtra(GroupsSetActivity.EXTRA_GROUP_ITEM, group);
                intent.putExtra(GroupsSetActivity.EXTRA_WHITE_LISTS, groups);
                startActivity(intent);
            }
        });
        // Rebuilt on each onCreate, so the add and modify screens always post to the current
        // instance.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                WhiteListPhones entry = null;
                // What 1 appends a new entry and then fills it, so the list grows by one. What 2
                // edits the entry whose phone equals oldPhone, or the last such entry if phones
                // repeat.
                if (msg.what == 1) {
                    entry = new WhiteListPhones();
                    group.getPhoneItems().add(entry);
                } else if (msg.what == 2) {
                    for (WhiteListPhones p : group.getPhoneItems()) {
                        if (p.phone.equals(data.getString("oldPhone"))) {
                            entry = p;
                        }
                    }
                }
                // An edit whose oldPhone matches nothing, or any other what value, changes nothing
                // and skips the redraw.
                if (entry != null) {
                    entry.phone = data.getString("phone");
                    entry.name = data.getString("phoneName");
                    showPhones();
                }
            }
        };
    }

    private void showPhones() {
        rows.clear();
        for (WhiteListPhones p : group.getPhoneItems()) {
            // A phone named "Ann" with number "12345" shows as "Ann  12345".
            rows.add(p.name + "  " + p.phone);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ActivityModifyAntiHarassmentGroupPhone.class);
        intent.putExtra(GroupsSetActivity.EXTRA_GROUP_ITEM, group);
        // Rows are built in getPhoneItems order, so the clicked position indexes the same entry.
        intent.putExtra(GroupsSetActivity.WHITE_LIST_PHONE_KEY, group.getPhoneItems().get(position));
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The entry is captured before the dialog opens, so removal targets it even if positions
        // shift meanwhile.
        final WhiteListPhones entry = group.getPhoneItems().get(position);
        View.OnClickListener choice = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both dialog buttons share this listener. The dialog closes either way, and only
                // the sure button sends the removal.
                DialogHelper.dismiss();
                if (v.getId() == R.id.dialog_button_sure) {
                    // Sent as change type 1, op 3, with the entry's phone as oldPhone and empty
                    // new phone and name.
                    requestPhoneChange(context, 1, 3, group.title, entry.phone, "", "", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // remove(Object) drops the first item equal to the captured entry. It
                            // runs only after a state 1 reply.
                            group.getPhoneItems().remove(entry);
                            showPhones();
                        }
                    });
                }
            }
        };
        DialogHelper.showDialog(this, getString(R.string.del_group_phone), getString(R.string.confirm_del_group_phone),
                choice, choice);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
