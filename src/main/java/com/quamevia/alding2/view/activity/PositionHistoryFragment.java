/*
 * Queries the server for position fixes from midnight six days back up to now and shows them
 * through a RowAdapter over the tracks list. onCreateView builds the list and its click handler,
 * publishes the static handler and runs the first query, and a message with what 8 repeats the
 * query. Each query shows a progress dialog that both callbacks dismiss. A reply with state 1
 * replaces the list contents; any other state goes to StateErrorHandler and leaves the previous
 * list untouched.
 */
package com.quamevia.alding2.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.alding2.R;
import com.quamevia.alding2.dao.Track;
import com.quamevia.alding2.entity.TrackFindResp;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.request.TrackQueryRequest;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.alding2.view.DialogHelper;
import com.quamevia.alding2.view.adapter.RowAdapter;
import com.quamevia.alding2.view.gmap.ShareLocationGMapActivity;
import com.quamevia.commons.DateFormats;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

// TrackActivity's history tab: the fixes of the last seven days, newest first; a row shows the fix on a map.
public class PositionHistoryFragment extends Fragment {
    public static Handler handler;
    /**
     * The adapter and the click listener share this list, so a tapped position always indexes the
     * track drawn there. Each query refills it in place.
     */
    private final List<Track> tracks = new ArrayList<Track>();
    private BaseAdapter adapter;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.track_history_fragment, container, false);
        ListView list = (ListView) view.findViewById(R.id.track_history_list);
        adapter = new RowAdapter<Track>(activity, tracks, R.layout.track_history_list_item) {
            protected void bind(View convertView, Track track, int position) {
                ((TextView) convertView.findViewById(R.id.track_history_location)).setText(track.getLocation());
                ((TextView) convertView.findViewById(R.id.track_history_time)).setText(track.getFormatDate());
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(activity, ShareLocationGMapActivity.class);
                // The map screen receives the flag 2 and the tapped Track. putExtra compiling with
                // a Track requires Track to be Serializable or Parcelable.
                intent.putExtra("FLAG_KEY", 2);
                intent.putExtra("SHARE_LOCATION_TRACK", tracks.get(position));
                startActivity(intent);
            }
        });
        // The handler is created after the adapter, so a refresh triggered by a message always
        // finds the adapter set.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 8) {
                    queryTracks();
                }
            }
        };
        queryTracks();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler = null; // TrackActivity is gone; a later login has nothing here to refresh
    }

    private void queryTracks() {
        Calendar start = Calendar.getInstance();
        // Six days back plus today gives seven calendar days: on a Friday afternoon the start is
        // the previous Saturday at 00:00:00.
        start.add(Calendar.DAY_OF_MONTH, -6);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        TrackQueryRequest request = new TrackQueryRequest(DateFormats.DATE_TIME_FORMAT.format(start.getTime()),
                DateFormats.DATE_TIME_FORMAT.format(new Date()),
                new RequestHeader(activity, RequestType.Module.LOCATION, RequestType.Action.TRACK_QUERY));
        // The dialog is shown before the post, and each callback dismisses it first, whatever the
        // outcome.
        DialogHelper.showProgress(activity, getString(R.string.geting_history_track));
        HttpClient.post(activity, getString(R.string.url_position), new ByteArrayEntity(request.build().toByteArray()),
                null, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        DialogHelper.dismissProgress();
                        try {
                            TrackFindResp resp = JsonParser.fromJson(content, TrackFindResp.class);
                            if (resp.getState() != 1) {
                                // The tag and state go to StateErrorHandler, and tracks and the
                                // list stay as they were.
                                StateErrorHandler.showStateError(activity, "PositionHistoryFragment", resp.getState());
                                return;
                            }
                            tracks.clear();
                            tracks.addAll(resp.getDatas());
                            // The order comes from Track's own compareTo, since Collections.sort
                            // requires Track to be Comparable.
                            Collections.sort(tracks);
                            adapter.notifyDataSetChanged();
                            // An empty result still clears the list before the toast.
                            if (tracks.isEmpty()) {
                                ToastUtils.show(activity, R.string.get_track_empty);
                            }
                        } catch (Exception e) {
                            // A parse error or a missing data list ends here with a generic toast.
                            ToastUtils.show(activity, R.string.server_data_abnormal);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                        DialogHelper.dismissProgress();
                        // Any transport failure gets the timeout message, whatever its cause.
                        ToastUtils.show(activity, R.string.get_track_timeout);
                    }
                });
    }
}
