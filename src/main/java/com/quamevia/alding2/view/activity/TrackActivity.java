/*
 * Hosts two fragments in R.id.track_fragment behind a tab grid, and keeps one tracking switch on
 * the head bar's right button. onCreate builds the grid from the string array, wires the switch
 * and shows tab 0. A grid click restyles the cells and calls showTab, which hides every fragment
 * already made and then adds or shows the chosen one. The switch state lives in AppSettings and is
 * passed to the today fragment only if that tab has been created.
 */
package com.quamevia.alding2.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.alding2.view.adapter.MenuGridAdapter;
import com.quamevia.alding2.view.gmap.TrackTodayGMapFragment;

// The real-time track: today's route and the track history as two tabs; the head-bar button
// switches tracking on and off.
public class TrackActivity extends BaseSwipeBackActivity implements AdapterView.OnItemClickListener {
    /**
     * Index 0 holds the today map and index 1 the position history; a slot stays null until its
     * tab is first shown.
     */
    private final Fragment[] tabs = new Fragment[2];
    private GridView menuGrid;
    /**
     * Index of the visible tab; it is -1 until onCreate shows tab 0, after which a click on the
     * shown tab is ignored.
     */
    private int currentTab = -1;
    private final AppSettings settings = AppSettings.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track);
        String[] names = getResources().getStringArray(R.array.track_menu_names);
        menuGrid = (GridView) findViewById(R.id.track_menu_grid);
        menuGrid.setNumColumns(names.length);
        menuGrid.setAdapter(new MenuGridAdapter(this, names));
        menuGrid.setOnItemClickListener(this);
        rightButton.setTextColor(getResources().getColor(R.color.white));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the saved one flipped, and it is saved before the label and
                // toast so they read the stored value.
                boolean on = !settings.isTrackOn();
                settings.setTrackOn(on).save();
                showTrackSwitch();
                ToastUtils.show(context, on ? R.string.open_real_time_track : R.string.track_off_hint);
                if (tabs[0] != null) {
                    ((TrackTodayGMapFragment) tabs[0]).setTrackOn(on);
                }
            }
        });
        showTrackSwitch();
        showTab(0);
    }

    private void showTrackSwitch() {
        rightButton.setText(settings.isTrackOn() ? R.string.on : R.string.off);
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment tab : tabs) {
            if (tab != null) {
                transaction.hide(tab);
            }
        }
        if (tabs[index] == null) {
            // A new fragment is added once and kept in its slot; later visits only show it, so its
            // state survives tab switches.
            tabs[index] = index == 0 ? new TrackTodayGMapFragment() : new PositionHistoryFragment();
            transaction.add(R.id.track_fragment, tabs[index]);
        } else {
            transaction.show(tabs[index]);
        }
        transaction.commit();
        currentTab = index;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the two tabs are ignored, so a grid with more titles than fragments
        // cannot index out of the array.
        if (position == currentTab || position >= tabs.length) {
            return;
        }
        for (int i = 0; i < menuGrid.getChildCount(); i++) {
            RelativeLayout cell = (RelativeLayout) menuGrid.getChildAt(i);
            ((TextView) cell.getChildAt(1)).setTextColor(getResources().getColor(i == position ? R.color.white : R.color.app_main_color));
            cell.setBackgroundResource(i != position ? R.color.transparent
                    : i == 0 ? R.drawable.track_left_main_color_fillet : R.drawable.track_right_main_color_fillet);
        }
        showTab(position);
    }
}
