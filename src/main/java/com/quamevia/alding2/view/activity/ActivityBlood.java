/*
 * Hosts four pedometer fragments (24 hours, day, week, month) in one container and switches them
 * from a grid of tab titles. showTab creates each fragment lazily, adding it under a fixed tag on
 * first use and afterwards only hiding and showing it, so a tab keeps its state while others are
 * visible. initData recovers the tagged fragments after a recreation. onItemClick restyles the
 * grid and records currentTab, which onStart shows again.
 */
package com.quamevia.alding2.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.view.adapter.MenuGridAdapter;

public class ActivityBlood extends BaseSwipeBackActivity implements OnClickListener, OnItemClickListener {
    /**
     * Each fragment stays null until its tab is first shown or it is found by tag after a
     * recreation.
     */
    private Pedometer24HFragment fragment24H = null;
    private PedometerDayFragment fragmentDay = null;
    private PedometerWeekFragment fragmentWeek = null;
    private PedometerMonthFragment fragmentMonth = null;
    private Context context = null;

    private FragmentManager fragmentManager = null;
    /**
     * Index of the visible tab, 0..3, matching the order of tabTitles and the cases in showTab.
     */
    private int currentTab = 0;
    private GridView menuGrid = null;

    private String[] tabTitles;

    /**
     * Null checks skip tabs that have never been created.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (fragment24H != null) {
            transaction.hide(fragment24H);
        }
        if (fragmentDay != null) {
            transaction.hide(fragmentDay);
        }
        if (fragmentWeek != null) {
            transaction.hide(fragmentWeek);
        }
        if (fragmentMonth != null) {
            transaction.hide(fragmentMonth);
        }
    }

    /**
     * Every existing fragment is hidden first, so only the chosen one is visible after the commit.
     * For tab 2, the first call creates the week fragment and adds it under "week"; later calls
     * only show it. A tab outside 0..3 commits with all fragments hidden.
     */
    private void showTab(int tab) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (tab) {
            case 0:
                if (fragment24H == null) {
                    fragment24H = new Pedometer24HFragment();
                    transaction.add(R.id.pedometer_fragment, fragment24H, "24h");
                } else {
                    transaction.show(fragment24H);
                }
                break;
            case 1:
                if (fragmentDay == null) {
                    fragmentDay = new PedometerDayFragment();
                    transaction.add(R.id.pedometer_fragment, fragmentDay, "day");
                } else {
                    transaction.show(fragmentDay);
                }
                break;
            case 2:
                if (fragmentWeek == null) {
                    fragmentWeek = new PedometerWeekFragment();
                    transaction.add(R.id.pedometer_fragment, fragmentWeek, "week");
                } else {
                    transaction.show(fragmentWeek);
                }
                break;
            case 3:
                if (fragmentMonth == null) {
                    fragmentMonth = new PedometerMonthFragment();
                    transaction.add(R.id.pedometer_fragment, fragmentMonth, "month");
                } else {
                    transaction.show(fragmentMonth);
                }
                break;
        }

        transaction.commit();
    }

    private void initData() {
        // This order fixes what each grid position means: 0 is 24H and 3 is the month.
        tabTitles = new String[]{"24H", getString(R.string.day), getString(R.string.week), getString(R.string.month)};
        fragmentManager = getSupportFragmentManager();
        // After a recreation the fragment manager has restored the tabs; take them back by tag
        // so showTab hides and reuses them instead of adding new ones on top.
        fragment24H = (Pedometer24HFragment) fragmentManager.findFragmentByTag("24h");
        fragmentDay = (PedometerDayFragment) fragmentManager.findFragmentByTag("day");
        fragmentWeek = (PedometerWeekFragment) fragmentManager.findFragmentByTag("week");
        fragmentMonth = (PedometerMonthFragment) fragmentManager.findFragmentByTag("month");
        initViews();
    }

    private void initViews() {
        // rightButton comes from the base class.
        rightButton.setOnClickListener(this);
        menuGrid = (GridView) findViewById(R.id.pedometer_menu_grid);
        menuGrid.setAdapter(new MenuGridAdapter(this, tabTitles));
        // One column per title puts all four tabs in a single row.
        menuGrid.setNumColumns(tabTitles.length);
        menuGrid.setGravity(Gravity.TOP);
        menuGrid.setOnItemClickListener(this);
        menuGrid.setSelection(0);
        // Starts on tab 0, which matches the initial value of currentTab.
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_pedometer);
        initData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the tab already shown changes nothing.
        if (currentTab != position) {
            for (int i = 0; i < tabTitles.length; i++) {
                if (i == position) {
                    // Each grid item is a RelativeLayout whose child at index 1 is the title. The
                    // chosen item gets white text; the first and last items get left or right
                    // rounded backgrounds, and middle items a plain fill.
                    RelativeLayout item = (RelativeLayout) menuGrid.getChildAt(position);
                    TextView title = (TextView) item.getChildAt(1);
                    title.setTextColor(getResources().getColor(R.color.white));
                    if (i == 0) {
                        item.setBackgroundResource(R.drawable.track_left_main_color_fillet);
                    } else if (i == tabTitles.length - 1) {
                        item.setBackgroundResource(R.drawable.track_right_main_color_fillet);
                    } else {
                        item.setBackgroundResource(R.color.app_main_color);
                    }
                } else {
                    // Every other item goes back to main-colour text on a transparent background.
                    RelativeLayout item = (RelativeLayout) menuGrid.getChildAt(i);
                    TextView title = (TextView) item.getChildAt(1);
                    title.setTextColor(getResources().getColor(R.color.app_main_color));
                    item.setBackgroundResource(R.color.transparent);
                }
            }

            showTab(position);
            // Updated after the switch so that onStart restores this tab.
            currentTab = position;
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        // This also runs right after onCreate's showTab(0), so the first start commits a second
        // transaction that hides tab 0 and shows it again.
        showTab(currentTab);
    }

}
