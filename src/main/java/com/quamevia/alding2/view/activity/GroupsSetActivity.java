/*
 * Requests the white-list groups from the setting manager every time the screen resumes, so edits
 * made in the phone screens appear on return. A state 1 reply fills groups and a parallel rows
 * list, one "title (count)" string per group, at the same positions, so a tapped row indexes
 * straight into groups. The tapped group and the whole list leave through the intent keys declared
 * here, which the phone screens read back.
 */
package com.quamevia.alding2.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.entity.AppConfigration.JsonWhiteList;
import com.quamevia.alding2.entity.CommonResponse;
import com.quamevia.alding2.request.PositionRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import java.util.ArrayList;
import java.util.List;

// The device's anti-harassment (white-list) groups; a group opens its phones. Its keys carry a group
// and the group list to the phone screens.
public class GroupsSetActivity extends BaseSwipeBackActivity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_GROUP_ITEM = "white_list_group";
    public static final String EXTRA_WHITE_LISTS = "white_lists";
    public static final String WHITE_LIST_PHONE_KEY = "white_list_phone";
    private static final String TAG = "GroupsSetActivity";
    /**
     * An ArrayList so it can be put in an intent as a Serializable extra.
     */
    private final ArrayList<JsonWhiteList> groups = new ArrayList<JsonWhiteList>();
    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    // Reply to SETTING/SETTING_WHITE_LIST_INQUIRE.
    private static class WhiteListResp extends CommonResponse {
        private List<JsonWhiteList> items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groups_setting_activity);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        ListView list = (ListView) findViewById(R.id.group_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RequestHeader header = new RequestHeader(this, RequestType.Module.SETTING, RequestType.Action.SETTING_WHITE_LIST_INQUIRE);
        // A PositionRequest carrying only the header makes up the inquiry; no other field is set.
        PositionRequest request = new PositionRequest(header);
        HttpClient.post(this, getString(R.string.url_setting_manager), new ByteArrayEntity(request.build().toByteArray()), null,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        try {
                            WhiteListResp resp = JsonParser.fromJson(response, WhiteListResp.class);
                            if (resp.getState() != 1) {
                                StateErrorHandler.showStateError(context, TAG, resp.getState());
                                return;
                            }
                            // Both lists are cleared together and only after a state 1 reply, so
                            // they always match in size and order.
                            groups.clear();
                            rows.clear();
                            if (resp.items != null) {
                                groups.addAll(resp.items);
                            }
                            for (JsonWhiteList group : groups) {
                                // Null phone items count as 0. For example, "Family" with three
                                // phones shows as "Family (3)".
                                rows.add(group.title + " (" + (group.getPhoneItems() == null ? 0 : group.getPhoneItems().size()) + ")");
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                        // A transport failure reports the fixed code -555, and the lists keep
                        // their earlier contents.
                        StateErrorHandler.showStateError(context, TAG, -555);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, GroupsPhonesActivity.class);
        // The chosen group travels together with the full list, because GroupsPhonesActivity finds
        // its group in that list by title.
        intent.putExtra(EXTRA_GROUP_ITEM, groups.get(position));
        intent.putExtra(EXTRA_WHITE_LISTS, groups);
        startActivity(intent);
    }
}
