/*
 * Builds a segmented tab bar over a grid and keeps the weather, stock and schedule fragments in
 * R.id.care, switching between them by hide and show. onCreateView sets up the grid and shows tab
 * 0. onItemClick restyles the cells, calls showTab and records selectedIndex. onActivityCreated
 * runs after onCreateView and publishes a static handler, whose what 8 message re-runs showTab for
 * the recorded tab. The child fragments are added through getFragmentManager and kept in fields,
 * so each is created only once.
 */
package com.quamevia.alding2.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevia.alding2.R;

/**
 * Hosts a one-row grid tab bar, one column per entry of care_menu_names, and swaps the weather,
 * stock and schedule fragments inside R.id.care.
 */
public class LoveFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Activity activity;
	private GridView menuGrid = null;// 菜单项
	/**
	 * These stay null until their tab is first shown, and hideFragments skips the null ones.
	 */
	private ScheduleFragment scheduleFragment = null;
	private StockFragment stockFragment = null;
	private WeatherFragment weatherFragment = null;
	/**
	 * This is set in onCreateView before showTab(0), which depends on it.
	 */
	private FragmentManager fragmentManager = null;
	/**
	 * Its length fixes the cell count, the column count and which cell counts as last.
	 */
	private String[] menuNames;
	/**
	 * This is the tab re-shown when the handler receives what 8; only onItemClick changes it.
	 */
	private int selectedIndex = 0;
	/**
	 * Replaced each time onActivityCreated runs, and null before that.
	 */
	public static Handler handler;

	@SuppressLint("HandlerLeak")
	private void setupViews() {
		// The handler is created here, after onCreateView has already shown tab 0, so a message
		// can only re-show the recorded tab.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 8) {
					showTab(selectedIndex);
				}
			}
		};
	}

	/**
	 * Index 0 is weather, 1 is stock, 2 is schedule. Each fragment is created and added once;
	 * later visits only show it, so its state survives tab switches. Any other index commits
	 * nothing, so the hides are never applied.
	 */
	private void showTab(int index) {
		// 开启Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// The show queued after the hides leaves only the chosen fragment visible, even when it
		// was already the visible one.
		switch (index) {
		case 0:// 天气
			if (weatherFragment == null) {
				weatherFragment = new WeatherFragment();
				transaction.add(R.id.care, weatherFragment);
			} else {
				// 如果WeatherFragment不为空，则直接将它显示出来
				transaction.show(weatherFragment);
			}
			transaction.commit();
			break;
		case 1:// 股市
			if (stockFragment == null) {
				stockFragment = new StockFragment();
				transaction.add(R.id.care, stockFragment);
			} else {
				// 如果StockFragment不为空，则直接将它显示出来
				transaction.show(stockFragment);
			}
			transaction.commit();
			break;
		case 2:// 事件
			if (scheduleFragment == null) {
				scheduleFragment = new ScheduleFragment();
				transaction.add(R.id.care, scheduleFragment);
			} else {
				// 如果ScheduleFragment不为空，则直接将它显示出来
				transaction.show(scheduleFragment);
			}
			transaction.commit();
			break;

		default:
			break;
		}
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (scheduleFragment != null) {
			transaction.hide(scheduleFragment);
		}
		if (stockFragment != null) {
			transaction.hide(stockFragment);
		}
		if (weatherFragment != null) {
			transaction.hide(weatherFragment);
		}
	}

	private void setupData() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupViews();
		setupData();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentManager = getFragmentManager();
		menuNames = getResources().getStringArray(R.array.care_menu_names);
		View contentView = inflater.inflate(R.layout.fragment_care, container, false);
		menuGrid = (GridView) contentView.findViewById(R.id.care_menu_grid);
		
		activity = getActivity();
		// The adapter reads menuNames for its count and labels, so the array must be loaded first,
		// as above.
		menuGrid.setAdapter(new MenuAdapter(activity));
		// One column per name keeps every entry on a single row, which the child lookups in
		// onItemClick depend on.
		menuGrid.setNumColumns(menuNames.length);
		// A transparent selector removes the grid's default press highlight, so selection shows
		// only through the restyling in onItemClick.
		menuGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		menuGrid.setGravity(Gravity.TOP);
		menuGrid.setOnItemClickListener(this);
		// The weather tab is shown first, matching the adapter, which draws position 0 as
		// selected.
		showTab(0);
		return contentView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Resources resources = getResources();
		RelativeLayout layout;
		TextView text;
		// Restyles every cell. The selected cell gets white text and a left-rounded, right-rounded
		// or plain main-colour background depending on whether it is first, last or in the middle.
		// All other cells become transparent, the last one keeping its right-rounded outline as
		// the adapter draws it. getChildAt indexes visible children, so i matches
		// the position only while every cell is on screen. Child 1 of each cell must be the label
		// TextView.
		for (int i = 0; i < menuNames.length; i++) {
			if (i == position) {
				layout = (RelativeLayout) menuGrid.getChildAt(position);
				text = (TextView) layout.getChildAt(1);
				text.setTextColor(getResources().getColor(R.color.white));
				if(i == 0) {
					layout.setBackgroundResource(R.drawable.track_left_main_color_fillet);
				} else if(i == menuNames.length - 1){
					layout.setBackgroundResource(R.drawable.track_right_main_color_fillet);
				} else {
					layout.setBackgroundResource(R.color.app_main_color);
				}
			} else {
				layout = (RelativeLayout) menuGrid.getChildAt(i);
				text = (TextView) layout.getChildAt(1);
				text.setTextColor(getResources()
						.getColor(R.color.app_main_color));
				layout.setBackgroundResource(i == menuNames.length - 1
						? R.drawable.track_right_transparent_fillet : R.color.transparent);
			}
		}
		showTab(position);
		// The position is recorded so a later what 8 message re-shows the tab the user picked.
		selectedIndex = position;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Draws the bar cells from menuNames. It styles only the first and last cells, and onItemClick
	 * restyles all of them after each tap.
	 */
	private class MenuAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Context context = null;

		public MenuAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return menuNames.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Ids equal positions, and onItemClick works from the position alone.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A new cell looks up its label and divider once and stores them in its tag; a
			// recycled cell reuses that holder.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.track_grid_menu, parent, false);
				holder = new ViewHolder();
				holder.label = (TextView) convertView
						.findViewById(R.id.track_menu_text);
				holder.divider = (ImageView) convertView
						.findViewById(R.id.track_grid_div_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Position 0 starts drawn as selected, in line with showTab(0). Its divider is hidden
			// because no cell lies to its left.
			if (position == 0) {
				convertView.setBackgroundResource(R.drawable.track_left_main_color_fillet);
				holder.label.setTextColor(getResources().getColor(
						R.color.white));
				holder.divider.setVisibility(View.INVISIBLE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
			// The last cell gets a right-rounded transparent background to close the bar's
			// outline.
			if (position == menuNames.length - 1) {
				convertView.setBackgroundResource(R.drawable.track_right_transparent_fillet);
			}
			holder.label.setText(menuNames[position]);
			return convertView;
		}

		/**
		 * Keeps a cell's label and divider so getView avoids repeated lookups.
		 */
		private final class ViewHolder {
			public TextView label;
			public ImageView divider;
		}
	}

}
