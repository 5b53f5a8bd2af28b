/*
 * Fetches the fence list once, from onCreate, by posting a LOCATION fence-list query to the
 * position URL. Each returned fence becomes one text row. rows is the list the ArrayAdapter wraps,
 * so the reply handler edits rows and then notifies the adapter. A state other than 1, or a
 * transport failure, goes to StateErrorHandler and leaves the list as it was.
 */
package com.quamevia.alding2.view.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.dao.EleFence;
import com.quamevia.alding2.entity.FetchFencesResp;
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

// The device's electronic fences: centre and radius of each, as the platform lists them.
public class FencesActivity extends BaseSwipeBackActivity {
    private static final String TAG = "FencesActivity";
    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fences_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        ((ListView) findViewById(R.id.fences_list)).setAdapter(adapter);
        // Called only at creation, so coming back to this screen does not refresh the fences.
        fetchFences();
    }

    private void fetchFences() {
        RequestHeader header = new RequestHeader(this, RequestType.Module.LOCATION, RequestType.Action.ELETRONIC_FENCE_LIST_QUERY);
        PositionRequest request = new PositionRequest(header);
        HttpClient.post(this, getString(R.string.url_position), new ByteArrayEntity(request.build().toByteArray()), null,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        try {
                            FetchFencesResp resp = JsonParser.fromJson(response, FetchFencesResp.class);
                            if (resp.getState() != 1) {
                                StateErrorHandler.showStateError(context, TAG, resp.getState());
                                return;
                            }
                            // Cleared only after a state 1 reply, so an error reply keeps any rows
                            // already shown.
                            rows.clear();
                            // A null item list gives an empty list instead of an exception.
                            if (resp.getItems() != null) {
                                for (EleFence fence : resp.getItems()) {
                                    // For example, a fence at 22.5, 114.1 with radius 200 becomes
                                    // "22.5, 114.1  200" followed by the meters string.
                                    rows.add(fence.getLat() + ", " + fence.getLon() + "  " + fence.getRadius() + getString(R.string.meters));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                        // Transport failures report the fixed code -555 through the same error
                        // path as bad states.
                        StateErrorHandler.showStateError(context, TAG, -555);
                    }
                });
    }
}
