/*
 * Hosts day, week and month pedometer fragments in one container and switches between them from a
 * one-row GridView menu. Fragments are created on first show under the tags "day", "week" and
 * "month"; after that they are only hidden and shown, so each keeps its state. After recreation,
 * initData finds them by tag so they are reused instead of added again. currentTab records the
 * visible tab for menu styling and for onStart.
 */
package com.quamevia.alding2.view.activity;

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

/**
 * 计步器Activity
 */
public class ActivityPedometer extends BaseSwipeBackActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private DayFragment dayFragment;// 天
	private WeekFragment weekFragment;// 周
	private MonthFragment monthFragment;// 月
	private FragmentManager fragmentManager;
	private String[] tabTitles;
	/**
	 * Index into tabTitles and into the 0 to 2 cases of showTab.
	 */
	private int currentTab = 0;
	private GridView menuGrid = null;

	/**
	 * Hides every fragment created so far, so only the one shown next stays visible.
	 */
	private void hideFragments(FragmentTransaction transaction) {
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
	 * 显示相应的Tab页
	 * 
	 * @param tabNumber Tab页索引
	 */
	private void showTab(int tabNumber) {
		// Each call commits its own transaction; an index outside 0 to 2 falls to default without
		// a commit, so nothing changes on screen.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (tabNumber) {
		case 0:
			if (dayFragment == null) {
				dayFragment = new DayFragment();
				transaction.add(R.id.pedometer_fragment, dayFragment, "day");

			} else {
				transaction.show(dayFragment);
			}
			transaction.commit();
			break;
		case 1:
			if (weekFragment == null) {
				weekFragment = new WeekFragment();
				transaction.add(R.id.pedometer_fragment, weekFragment, "week");
			} else {
				transaction.show(weekFragment);
			}
			transaction.commit();
			break;
		case 2:
			if (monthFragment == null) {
				monthFragment = new MonthFragment();
				transaction.add(R.id.pedometer_fragment, monthFragment, "month");
			} else {
				transaction.show(monthFragment);
			}
			transaction.commit();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		tabTitles = new String[] { getString(R.string.day),
				getString(R.string.week), getString(R.string.month) };

		// The tag lookups must come before initMenu, because showTab adds a new fragment whenever
		// its field is still null.
		fragmentManager = getSupportFragmentManager();
		// 重建后取回系统已恢复的页面，不再重复添加
		dayFragment = (DayFragment) fragmentManager.findFragmentByTag("day");
		weekFragment = (WeekFragment) fragmentManager.findFragmentByTag("week");
		monthFragment = (MonthFragment) fragmentManager.findFragmentByTag("month");

		initMenu();
	}
	
	/**
	 * 初始化菜单
	 */
	private void initMenu() {
		
		rightButton.setOnClickListener(this);
		menuGrid = (GridView) findViewById(R.id.pedometer_menu_grid);
		menuGrid.setAdapter(new MenuGridAdapter(this, tabTitles));
		// One column per title keeps the three entries on a single row.
		menuGrid.setNumColumns(tabTitles.length);
		menuGrid.setGravity(Gravity.TOP);
		menuGrid.setOnItemClickListener(this);
		menuGrid.setSelection(0);
		showTab(currentTab);

	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pedometer);
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 相同定位无需调整
		if (currentTab == position) {
			return;
		}
		// Restyles every cell: child 1 of each cell is its TextView. The chosen first and last
		// cells get rounded backgrounds and a middle one gets a flat colour; e.g. position 1 of 3
		// gets app_main_color, and the other cells become transparent.
		for (int i = 0; i < tabTitles.length; i++) {
			if (i == position) {
				RelativeLayout layout = (RelativeLayout) menuGrid
						.getChildAt(position);
				TextView text = (TextView) layout.getChildAt(1);
				text.setTextColor(getResources().getColor(R.color.white));

				if (i == 0) {
					layout.setBackgroundResource(R.drawable.track_left_main_color_fillet);

				} else if (i == tabTitles.length - 1) {
					layout.setBackgroundResource(R.drawable.track_right_main_color_fillet);

				} else {
					layout.setBackgroundResource(R.color.app_main_color);

				}
			} else {
				RelativeLayout layout = (RelativeLayout) menuGrid.getChildAt(i);
				TextView text = (TextView) layout.getChildAt(1);
				text.setTextColor(getResources().getColor(R.color.app_main_color));
				layout.setBackgroundResource(R.color.transparent);
			}
		}
		// 显示页面Tab
		showTab(position);
		// Updated after showing, so onStart restores the same tab.
		currentTab = position;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Shows the current tab again when the activity becomes visible; a fragment that already
		// exists is only shown.
		showTab(currentTab);
	}

}
