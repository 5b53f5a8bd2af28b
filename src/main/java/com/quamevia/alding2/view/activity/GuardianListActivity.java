/*
 * Loads the guardian list from the user manager on every resume, sorts it, saves it through
 * GuardianDaoImpl, and shows each guardian's nickname, phone and head image. The same guardians
 * list backs the adapter and is passed to the detail and add screens. Because the fetch runs in
 * onResume, changes made on those screens appear when the user comes back. The detail screen also
 * receives the current guardian count.
 */
package com.quamevia.alding2.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.dao.impl.GuardianDaoImpl;
import com.quamevia.alding2.entity.GuardianEntity;
import com.quamevia.alding2.entity.QueryGuardianResponseInfo;
import com.quamevia.alding2.request.PupilInfoRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.view.adapter.RowAdapter;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import java.util.ArrayList;
import java.util.Collections;

// The device's guardians: a row opens the guardian's details, "add" opens the add-guardian screen.
public class GuardianListActivity extends BaseSwipeBackActivity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_GUARDIAN = "guardian";
    public static final String EXTRA_GUARDIAN_COUNT = "guardian_count";
    private static final String TAG = "GuardianListActivity";
    /**
     * An ArrayList so it can travel in an intent as a Serializable. After sorting, its order is
     * the row order.
     */
    private final ArrayList<GuardianEntity> guardians = new ArrayList<GuardianEntity>();
    /**
     * The launcher icon shows while an image loads and whenever a guardian has no head URL.
     */
    private final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
            .showImageForEmptyUri(R.drawable.ic_launcher).build();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guardian_list);
        adapter = new RowAdapter<GuardianEntity>(this, guardians, R.layout.activity_set_guardian_list_item) {
            @Override
            protected void bind(View row, GuardianEntity guardian, int position) {
                ((TextView) row.findViewById(R.id.activity_set_guardian_nickname_item)).setText(guardian.getNickName());
                ((TextView) row.findViewById(R.id.activity_set_guardian_phone_item)).setText(guardian.getPhone());
                ImageLoader.getInstance().displayImage(guardian.getHeadUrl(),
                        (ImageView) row.findViewById(R.id.activity_set_guardian_headimg_item), imageOptions);
            }
        };
        ListView list = (ListView) findViewById(R.id.activity_guardian_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        findViewById(R.id.activity_set_add_guardian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add screen receives the current list under the literal key "guardian_list",
                // not under the constants above.
                startActivity(new Intent(context, SetGuardianActivity.class).putExtra("guardian_list", guardians));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on resume, not only on creation, refreshes the list after a guardian is added
        // or edited elsewhere.
        loadGuardians();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, GuardianDetailActivity.class);
        intent.putExtra(EXTRA_GUARDIAN, guardians.get(position));
        // The count is sent together with the chosen guardian, so the detail screen knows how many
        // guardians exist.
        intent.putExtra(EXTRA_GUARDIAN_COUNT, guardians.size());
        startActivity(intent);
    }

    private void loadGuardians() {
        RequestHeader header = new RequestHeader(this, RequestType.Module.USER_MANAGER, RequestType.Action.GUARDIAN_LIST_QUERY);
        // The query is a PupilInfoRequest with an empty string and the header.
        PupilInfoRequest request = new PupilInfoRequest("", header);
        HttpClient.post(this, getString(R.string.url_user_manager), new ByteArrayEntity(request.build().toByteArray()), null,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        try {
                            QueryGuardianResponseInfo resp = JsonParser.fromJson(response, QueryGuardianResponseInfo.class);
                            if (resp.getState() != 1) {
                                StateErrorHandler.showStateError(context, TAG, resp.getState());
                                return;
                            }
                            // Cleared only after a state 1 reply, so an error reply keeps the
                            // guardians already shown.
                            guardians.clear();
                            if (resp.getGuardianList() != null) {
                                guardians.addAll(resp.getGuardianList());
                            }
                            // The sort uses GuardianEntity's natural order, which is why
                            // onItemClick's position matches the row the user tapped.
                            Collections.sort(guardians);
                            // The sorted list is saved before the display updates. An exception
                            // while saving skips notifyDataSetChanged and is only printed by the
                            // catch below.
                            GuardianDaoImpl.getInstance().saveOrUpdate(guardians);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                        // A transport failure reports the fixed code -555 and leaves the list
                        // unchanged.
                        StateErrorHandler.showStateError(context, TAG, -555);
                    }
                });
    }
}
