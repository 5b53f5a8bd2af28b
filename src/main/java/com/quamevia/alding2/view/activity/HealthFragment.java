/*
 * Builds the list of health features from the loaded hardware config and routes each tap to that
 * feature's history or add screen. onCreateView publishes a static handler, and a message with
 * what 8 rebuilds the rows so the list can follow a changed config. showRows builds a fresh rows
 * list each time and captures it in both the adapter and the item click listener, so a tap
 * position always maps to the row drawn there.
 */
package com.quamevia.alding2.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevia.alding2.R;
import com.quamevia.alding2.entity.GalbsAllData;
import com.quamevia.alding2.entity.HdConfig;
import com.quamevia.alding2.view.adapter.RowAdapter;

import java.util.ArrayList;
import java.util.List;

// Main's health tab: one row per health feature the device has; a row opens its history, its add icon the manual entry.
public class HealthFragment extends Fragment {
    /**
     * The handler is replaced on every onCreateView, so it always reaches the latest list view.
     */
    public static Handler handler;
    private ListView list;

    /**
     * icon and title are resource ids. screen opens on a row tap and addScreen on the add icon; a
     * null addScreen hides that icon.
     */
    private static class Row {
        final int icon, title;
        final Class<?> screen, addScreen;

        Row(int icon, int title, Class<?> screen, Class<?> addScreen) {
            this.icon = icon;
            this.title = title;
            this.screen = screen;
            this.addScreen = addScreen;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health, container, false);
        list = (ListView) view.findViewById(R.id.healthSum_list);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 8) {
                    showRows();
                }
            }
        };
        showRows();
        return view;
    }

    // Only a 0 in the loaded hardware config hides a feature, as in SettingFragment.
    private void showRows() {
        HdConfig hd = GalbsAllData.getHdConfig();
        final List<Row> rows = new ArrayList<Row>();
        // When no config is loaded (null), every feature is listed.
        if (hd == null || hd.xyjk != 0) {
            rows.add(new Row(R.drawable.blood_icon, R.string.blood, ActivityBlood.class, ActivityBloodAddData.class));
        }
        if (hd == null || hd.twjk != 0) {
            rows.add(new Row(R.drawable.temperature_icon, R.string.temparature, ActivityTemperature.class,
                    ActivityTemperatureAddData.class));
        }
        if (hd == null || hd.ydjb != 0) {
            // Steps have no manual entry screen, so this row's add icon is hidden.
            rows.add(new Row(R.drawable.pedometer_icon, R.string.step, ActivityPedometer.class, null));
        }
        list.setAdapter(new RowAdapter<Row>(getActivity(), rows, R.layout.health_list_item) {
            protected void bind(View convertView, final Row row, int position) {
                ((ImageView) convertView.findViewById(R.id.IV_head)).setImageResource(row.icon);
                ((TextView) convertView.findViewById(R.id.activity_set_headimg)).setText(row.title);
                ImageView add = (ImageView) convertView.findViewById(R.id.IV_operation);
                // Visibility is set on every bind because list rows are recycled, and a reused row
                // must not keep another row's visibility.
                add.setVisibility(row.addScreen == null ? View.GONE : View.VISIBLE);
                add.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), row.addScreen));
                    }
                });
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // rows is the same list the adapter draws, so position indexes the tapped feature.
                startActivity(new Intent(getActivity(), rows.get(position).screen));
            }
        });
    }
}
