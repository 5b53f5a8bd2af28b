/*
 * Shows four temperature chart fragments (24-hour, day, week, month) in one container and switches
 * between them from a one-row grid menu. showFragment hides every fragment already created, then
 * either adds the chosen one on its first use or shows it again, all in one transaction; the four
 * fields remember created fragments so each is added only once. onCreate calls initTabs, which
 * takes back fragments the manager restored by tag, builds the menu and shows tab 0. onItemClick
 * restyles the grid cells and switches tab, and onStart reshows the tab held in selectedIndex.
 */
package com.quamevia.alding2.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.view.adapter.MenuGridAdapter;

public class ActivityTemperature extends BaseSwipeBackActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Menu labels; their order maps grid position to the showFragment index (0 = 24H, 1 = day, 2 =
     * week, 3 = month), and their count sets the grid's column count.
     */
    private String[] tabTitles;
    private Temperature24HFragment hourFragment = null;
    private TemperatureDayFragment dayFragment = null;
    private TemperatureWeekFragment weekFragment = null;
    private TemperatureMonthFragment monthFragment = null;
    private FragmentManager fragmentManager = null;
    /**
     * Position of the highlighted tab: onItemClick compares against it to ignore re-taps, and
     * onStart reshows it.
     */
    private int selectedIndex = 0;
    private GridView menuGrid = null;
    private Context context = null;

    /**
     * Hides only fragments already created; a tab never opened has no fragment in the manager, so
     * its null field is skipped.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (hourFragment != null) {
            transaction.hide(hourFragment);
        }

        if (dayFragment != null) {
            transaction.hide(dayFragment);
        }

        if (weekFragment != null) {
            transaction.hide(weekFragment);
        }

        if (monthFragment != null) {
            transaction.hide(monthFragment);
        }
    }

    /**
     * Hiding the old tab and showing the new one happen in one transaction, so they appear
     * together; an index outside 0..3 matches no case and leaves every fragment hidden.
     */
    private void showFragment(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);

        switch (index) {
            case 0:
                if (null == hourFragment) {
                    hourFragment = new Temperature24HFragment();
                    // Each tag here must match the findFragmentByTag lookup in initTabs, or a
                    // restored fragment is not found and a second copy gets added.
                    transaction.add(R.id.pedometer_fragment, hourFragment, "24h");
                } else {
                    transaction.show(hourFragment);
                }
                break;

            case 1:
                if (null == dayFragment) {
                    dayFragment = new TemperatureDayFragment();
                    transaction.add(R.id.pedometer_fragment, dayFragment, "day");
                } else {
                    transaction.show(dayFragment);
                }
                break;

            case 2:
                if (null == weekFragment) {
                    weekFragment = new TemperatureWeekFragment();
                    transaction.add(R.id.pedometer_fragment, weekFragment, "week");
                } else {
                    transaction.show(weekFragment);
                }
                break;

            case 3:
                if (null == monthFragment) {
                    monthFragment = new TemperatureMonthFragment();
                    transaction.add(R.id.pedometer_fragment, monthFragment, "month");
                } else {
                    transaction.show(monthFragment);
                }
                break;

        }

        // commit only schedules the transaction; it runs later on the main thread.
        transaction.commit();
    }

    private void initTabs() {
        // Only the first label is a literal; the other three come from string resources.
        tabTitles = new String[]{"24H", getString(R.string.day), getString(R.string.week),
                getString(R.string.month)};

        fragmentManager = getSupportFragmentManager();
        // After a recreation the fragment manager has restored the tabs; take them back by tag
        // so showFragment hides and reuses them instead of adding new ones on top.
        hourFragment = (Temperature24HFragment) fragmentManager.findFragmentByTag("24h");
        dayFragment = (TemperatureDayFragment) fragmentManager.findFragmentByTag("day");
        weekFragment = (TemperatureWeekFragment) fragmentManager.findFragmentByTag("week");
        monthFragment = (TemperatureMonthFragment) fragmentManager.findFragmentByTag("month");
        // initMenu runs after the tag lookups because its showFragment(0) uses these fields to
        // choose between add and show.
        initMenu();
    }

    private void initMenu() {
        menuGrid = (GridView) findViewById(R.id.pedometer_menu_grid);

        menuGrid.setAdapter(new MenuGridAdapter(this, tabTitles));
        // One column per label puts the four cells in a single row.
        menuGrid.setNumColumns(tabTitles.length);
        menuGrid.setGravity(Gravity.TOP);
        menuGrid.setOnItemClickListener(this);

        menuGrid.setSelection(0);
        // Starts on tab 0, matching the initial selectedIndex; onStart then calls showFragment(0)
        // again, which only hides and reshows it.
        showFragment(0);
    }

        //设置点击事件
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
            }
        }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_pedometer);

        // The content view must be set first so initMenu can find the grid.
        initTabs();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the tab that is already selected changes nothing.
        if (selectedIndex != position) {
            for (int i = 0; i < tabTitles.length; i++) {
                if (i == position) {
                    RelativeLayout child = (RelativeLayout) menuGrid.getChildAt(position);
                    ((TextView) child.getChildAt(1))
                            .setTextColor(getResources().getColor(R.color.white));
                    // With four labels, position 0 gets the left-rounded background, 3 the
                    // right-rounded one, and 1 and 2 a plain main-colour fill; every other cell
                    // turns transparent.
                    if (i == 0) {
                        child.setBackgroundResource(R.drawable.track_left_main_color_fillet);
                    } else if (i == (tabTitles.length - 1)) {
                        child.setBackgroundResource(R.drawable.track_right_main_color_fillet);
                    } else {
                        child.setBackgroundResource(R.color.app_main_color);
                    }
                } else {
                    RelativeLayout child = (RelativeLayout) menuGrid.getChildAt(i);
                    ((TextView) child.getChildAt(1))
                            .setTextColor(getResources().getColor(R.color.app_main_color));
                    child.setBackgroundResource(R.color.transparent);
                }
            }

            showFragment(position);
            selectedIndex = position;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so the selected tab is shown again after
        // returning to it.
        showFragment(selectedIndex);
    }
}
