/*
 * Message center screen with a one-row grid of tabs, named from a string array, over four
 * fragments stacked in one container. A tab tap restyles the grid cells and calls showFragment. In
 * one transaction, showFragment hides every fragment already created, then adds or shows the
 * chosen one. currentIndex holds the open tab, and onStart shows it again, so returning to the
 * screen keeps the last tab.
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

/**
 * 消息中心界面
 */
public class ActivityMsg extends BaseSwipeBackActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Each fragment is created on first request and kept for reuse. null means not yet created.
	 * A recreated activity takes back the ones its fragment manager restored, by tag.
	 */
	private MsgFragmentOne fragmentOne = null;
	private MsgFragmentTwo fragmentTwo = null;
	private MsgFragmentThree fragmentThree = null;
	private MsgFragmentFour fragmentFour = null;

	private String[] menuNames;

	private Context mContext = null;

	private FragmentManager fragmentManager = null;

	private int currentIndex = 0;

	private GridView menuGrid = null;

	/**
	 * Hides only fragments that exist, so a tab never opened is skipped; showFragment then leaves
	 * just the chosen one visible after the commit.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (fragmentOne != null) {
			transaction.hide(fragmentOne);
		}

		if (fragmentTwo != null) {
			transaction.hide(fragmentTwo);
		}

		if (fragmentThree != null) {
			transaction.hide(fragmentThree);
		}

		if (fragmentFour != null) {
			transaction.hide(fragmentFour);
		}
	}

	/**
	 * An index outside 0 to 3 only hides all fragments. The first visit to a tab adds its fragment
	 * with tag msg_N, which initFragmentManager looks up after recreation; later visits only show
	 * it. For example, opening tab 2, then 0, then 2 again: add msg_2; hide it and add msg_0; hide
	 * msg_0 and show msg_2.
	 */
	private void showFragment(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		hideFragments(transaction);

		switch (index) {
		case 0:
			if (fragmentOne == null) {
				fragmentOne = new MsgFragmentOne();
				transaction.add(R.id.pedometer_fragment,
						fragmentOne, "msg_0");
			} else {
				transaction.show(fragmentOne);
			}
			break;
		case 1:
			if (fragmentTwo == null) {
				fragmentTwo = new MsgFragmentTwo();
				transaction.add(R.id.pedometer_fragment,
						fragmentTwo, "msg_1");
			} else {
				transaction.show(fragmentTwo);
			}
			break;
		case 2:
			if (fragmentThree == null) {
				fragmentThree = new MsgFragmentThree();
				transaction.add(R.id.pedometer_fragment,
						fragmentThree, "msg_2");
			} else {
				transaction.show(fragmentThree);
			}
			break;
		case 3:
			if (fragmentFour == null) {
				fragmentFour = new MsgFragmentFour();
				transaction.add(R.id.pedometer_fragment,
						fragmentFour, "msg_3");
			} else {
				transaction.show(fragmentFour);
			}
			break;
		}

		transaction.commit();
	}

	/**
	 * The tag lookups must come before initMenu, whose showFragment(0) would otherwise add a
	 * second copy of a fragment the system already restored.
	 */
	private void initFragmentManager() {
		fragmentManager = getSupportFragmentManager();
		fragmentOne = (MsgFragmentOne) fragmentManager.findFragmentByTag("msg_0");
		fragmentTwo = (MsgFragmentTwo) fragmentManager.findFragmentByTag("msg_1");
		fragmentThree = (MsgFragmentThree) fragmentManager.findFragmentByTag("msg_2");
		fragmentFour = (MsgFragmentFour) fragmentManager.findFragmentByTag("msg_3");
		menuNames = getResources().getStringArray(
				R.array.system_msg_menu_names);
		initMenu();
	}

	private void initMenu() {
		rightButton.setOnClickListener(this);

		menuGrid = (GridView) findViewById(R.id.pedometer_menu_grid);
		menuGrid.setAdapter(new MenuGridAdapter(this, menuNames));
		// Giving the grid as many columns as names puts every tab in one row, which onItemClick
		// relies on when it takes child views by position.
		menuGrid.setNumColumns(menuNames.length);
		menuGrid.setGravity(Gravity.TOP);
		menuGrid.setOnItemClickListener(this);
		menuGrid.setSelection(0);
		showFragment(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = ActivityMsg.this;
		setContentView(R.layout.activity_pedometer);
		initFragmentManager();
	}

	/**
	 * On the first start this repeats the showing of tab 0 that onCreate already did; after a
	 * return it restores the tab in currentIndex.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		showFragment(currentIndex);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap on the current tab is ignored. Otherwise every cell is restyled. The tapped cell
		// gets white text and a rounded background at either end, or the main color in the middle.
		// The rest get main color text on a transparent background, rounded on the right for the
		// last cell as the adapter draws it.
		if (currentIndex != position) {
			for (int i = 0; i < menuNames.length; i++) {
				if (i == position) {
					RelativeLayout child = (RelativeLayout) menuGrid
							.getChildAt(position);
					// 获取在RelativeLayout中的某个组件
					TextView text = (TextView) child.getChildAt(1);
					text.setTextColor(getResources().getColor(R.color.white));
					if (i == 0) {
						child.setBackgroundResource(R.drawable.track_left_main_color_fillet);
					} else if (i == menuNames.length - 1) {
						child.setBackgroundResource(R.drawable.track_right_main_color_fillet);
					} else {
						child.setBackgroundResource(R.color.app_main_color);
					}
				} else {
					RelativeLayout child = (RelativeLayout) menuGrid
							.getChildAt(i);
					// 获取在RelativeLayout中的某个组件
					TextView text = (TextView) child.getChildAt(1);
					text.setTextColor(getResources().getColor(
							R.color.app_main_color));
					child.setBackgroundResource(i == menuNames.length - 1
							? R.drawable.track_right_transparent_fillet : R.color.transparent);
				}
			}
			showFragment(position);
			// Set last; the guard above compares against it, so a further tap on the same tab does
			// nothing.
			currentIndex = position;
		}
	}
}
