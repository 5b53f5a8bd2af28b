/*
 * Screen for editing one weekly schedule: a week-days value plus a sorted list of time periods of
 * the form "HH:mm-HH:mm". loadData parses the incoming "#"-separated setting, initViews wires the
 * list, week text and buttons, and the static handler created last in onCreate applies edits.
 * Time-picker callbacks and setWeekDays never touch the list or week text directly; they post
 * what-codes 1, 2 or 3 to that handler, which calls replaceTime, addTime or setWeekText. Saving
 * copies the list into the config, validates it, posts it and closes the screen only on a success
 * state.
 */
package com.quamevia.alding2.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.model.TimeQuantumConfig;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.SettingRequest;
import com.quamevia.alding2.dialogs.TimePickerDialog;
import com.quamevia.alding2.dialogs.TimePickerDialog.TimePickerListener;
import com.quamevia.alding2.entity.CommonResponse;
import com.quamevia.alding2.entity.InquiryTQDataResp;
import com.quamevia.alding2.utils.GAlHttp;
import com.quamevia.alding2.utils.GAlHttp.RequestCallBack;
import com.quamevia.alding2.utils.HealthRequestBuilder;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.alding2.utils.WeekUtils;
import com.quamevia.alding2.view.DialogHelper;
import com.quamevia.alding2.view.SlideView;
import com.quamevia.alding2.view.SlideView.SlideListener;
import com.quamevia.alding2.view.WeekPickerView;
import com.quamevia.alding2.view.adapter.TimeQuantumAdapter;
import com.quamevia.commons.util.JsonParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

public class TimeQuantumActivity extends BaseSwipeBackActivity implements
		OnClickListener, OnItemClickListener, SlideListener {
	/**
	 * Static so postMessage can reach it; it stays null until onCreate finishes, so postMessage
	 * must not run earlier.
	 */
	public static TimeQuantumHandler handler;
	@Bind(R.id.time_quantum_list)
	ListView listView;

	@Bind(R.id.IV_time_quantum_week)
	ImageView mWeekModify;
	@Bind(R.id.TV_time_quantum_week_text)
	TextView mWeektext;

	@Bind(R.id.set_time_quantum_time_add)
	ImageView mTimeQuantumAdd;
	private TimeQuantumAdapter adapter;
	private List<String> disabledTimes;
	private View weekView;
	private WeekPickerView weekPicker;
	boolean weekEmpty = true;
	/**
	 * Set by onItemClick and read by replaceTime, so an edit always replaces the row that was
	 * tapped to open the picker.
	 */
	private int selectedIndex = -1;
	/**
	 * True only after saving found an empty config; while true, the sure-button case only
	 * dismisses and never reads the week picker.
	 */
	private boolean weekInvalid = false;
	private TimeQuantumConfig timeQuantum;
	private SlideView slideView;
	private InquiryTQDataResp quantumData;

	private void showTimePicker(int startHour, int startMinute, int endHour,
			int endMinute, TimePickerListener listener) {
		new TimePickerDialog(this, listener).showPicker(startHour, startMinute, endHour,
				endMinute, 1);
	}

	private void postMessage(int messageType, Object object) {
		Message message = handler.obtainMessage();
		message.what = messageType;
		message.obj = object;
		handler.sendMessage(message);
	}

	private void saveSettings(TimeQuantumConfig timeQuantum) {
		RequestHeader header = new RequestHeader(this, RequestType.Module.SETTING,
				RequestType.Action.SETTING_TIMEQUANTUM_TYPE_SET);
		// The same trimmed text goes into both the request object and the form parameters.
		String timeQuantumStr = timeQuantum.toString().trim();
		SettingRequest request = new SettingRequest(header, timeQuantumStr);

		GAlHttp http = new GAlHttp(
				getString(R.string.url_setting_manager), request);
		http.post(this, HealthRequestBuilder.buildTimeQuantumParams(timeQuantumStr),
				new RequestCallBack() {

					@Override
					public void onRequestFailed(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						// Transport failures and unparseable replies both report the fixed code
						// -555.
						StateErrorHandler.showStateError(context,
								"TimeQuantumActivity",
								-555);
					}

					@Override
					public void onRequestSucceeded(String response) {
						try {
							CommonResponse settingResp = JsonParser.fromJson(response,
									CommonResponse.class);
							int state = settingResp.getState();

							// A non-1 state shows its error and keeps the screen open so the user can
							// retry. A reply that cannot be parsed is reported as a failure.
							if (state != 1) {
								StateErrorHandler.showStateError(context,
										"TimeQuantumActivity", state);
							} else {
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
							StateErrorHandler.showStateError(context,
									"TimeQuantumActivity", -555);
						}
					}
				});
	}

	private void setWeekDays(int weekDays) {
		// Zero means no day chosen; weekEmpty then keeps setWeekText from switching the icon to
		// the edit image.
		if (weekDays != 0) {
			weekEmpty = false;
		} else {
			weekEmpty = true;
			ToastUtils.show(this, R.string.fences_day_not_null, Toast.LENGTH_SHORT);
		}

		timeQuantum.setWeekDays(weekDays);
		String weekDaysText = WeekUtils.getWeekText(this, weekDays);
		// A "0" week text is swapped for the set-week prompt before it is posted as what-code 3.
		if ("0".equals(weekDaysText)) {
			weekDaysText = getString(R.string.time_quantum_set_week);
		}
		postMessage(3, weekDaysText);
	}

	private void removeTimeAt(int index) {
		if (disabledTimes != null && disabledTimes.size() > 0
				&& disabledTimes.size() >= index) {
			disabledTimes.remove(index);
			Collections.sort(disabledTimes);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSlide(View row, int status) {
		// Only one row stays slid open: any other remembered row is reset whenever a different row
		// reports a slide.
		if (slideView != null && slideView != row) {
			slideView.reset();
		}

		// Only status 2 remembers the row; other statuses leave the previous choice in place.
		if (status == 2) {
			slideView = (SlideView) row;
		}
	}

	// 1: replace the edited period, 2: add a period, 3: update the week text
	public static class TimeQuantumHandler extends Handler {
		WeakReference<TimeQuantumActivity> activityRef;

		public TimeQuantumHandler(TimeQuantumActivity activity) {
			super();
			this.activityRef = new WeakReference<TimeQuantumActivity>(activity);
		}

		@Override
		public void dispatchMessage(Message msg) {
			try {
				// The activity is held weakly so a queued message does not keep a finished screen
				// alive; any exception in dispatch, including a cleared reference, is dropped.
				TimeQuantumActivity activity = activityRef.get();
				switch (msg.what) {
				case 1:
					activity.replaceTime((String) msg.obj);
					break;
				case 2:
					activity.addTime((String) msg.obj);
					break;
				case 3:
					activity.setWeekText((String) msg.obj);
					break;
				}
			} catch (Exception e) {
			}
		}
	}

	public void setWeekText(String str) {
		if (!TextUtils.isEmpty(str)) {
			mWeektext.setText(str);
			if (!weekEmpty) {
				mWeekModify.setBackgroundResource(R.drawable.btn_info_edit_press);
			}
		}
	}

	public void replaceTime(String time) {
		if (!TextUtils.isEmpty(time)) {
			// Removes at selectedIndex before adding, then re-sorts, so the new text may end up at
			// a different position than the old one.
			disabledTimes.remove(selectedIndex);
			disabledTimes.add(time);
			// Zero-padded "HH:mm-HH:mm" strings sort by start time when sorted as text, e.g.
			// "08:00-12:00" before "14:00-17:00".
			Collections.sort(disabledTimes);
			adapter.notifyDataSetChanged();
		}
	}

	public void addTime(String quantumTime) {
		if (!TextUtils.isEmpty(quantumTime)) {
			disabledTimes.add(quantumTime);
			Collections.sort(disabledTimes);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.IV_time_quantum_week:
			weekPicker.setCheckedState(0);
			// The picker is cleared first and then given the stored days, so a config with no days
			// opens with nothing checked.
			if (timeQuantum.getWeekDays() != 0) {
				weekPicker.setWeekDays(timeQuantum.getWeekDays());
			}
			weekInvalid = false;
			DialogHelper.showDialog(this,
					getString(R.string.time_quantum_week_title), weekView,
					this, this);
			break;
		case R.id.set_time_quantum_time_add:
			// Periods can only be added after week days are chosen, and at most 8 are allowed.
			if (timeQuantum.getWeekDays() == 0) {
				ToastUtils.show(this, R.string.fences_day_not_null,
						Toast.LENGTH_SHORT);
				return;
			}

			weekInvalid = false;

			if (disabledTimes.size() >= 8) {
				ToastUtils.show(this, R.string.time_beyound, Toast.LENGTH_LONG);
				return;
			}

			// A new period starts the picker at 08:00-12:00.
			showTimePicker(8, 0, 12, 0, addTimeListener);
			break;
		case R.id.dialog_button_cancel:
			DialogHelper.dismiss();
			break;
		case R.id.dialog_button_sure:
			DialogHelper.dismiss();
			if (!weekInvalid) {
				int week = weekPicker.getWeekDays();
				setWeekDays(week);
			}
			break;
		case R.id.holder:
			// The delete holder carries its row index as an Integer tag.
			removeTimeAt((Integer) v.getTag());
			if (slideView != null) {
				slideView.reset();
			}
			break;
		case R.id.headBar_operation:
			// The list is copied into the config first so toString and getTimes below reflect the
			// current rows.
			timeQuantum.setTimes(disabledTimes);
			weekInvalid = false;
			// Checks run in order: empty config, then no week days, then no periods; only a config
			// with days and at least one period is sent.
			if (TextUtils.isEmpty(timeQuantum.toString())) {
				weekInvalid = true;
				String setWeekPeriod = getString(R.string.set_week_period);
				DialogHelper.showMessageDialog(this, getString(R.string.setting),
						setWeekPeriod, this);
			} else if (timeQuantum.getWeekDays() == 0) {
				String tip = getString(R.string.time_quantum_week_title);
				DialogHelper.showMessageDialog(this, getString(R.string.setting), tip,
						this);
			} else if (timeQuantum.getTimes() == null
					|| timeQuantum.getTimes().size() == 0) {
				if (timeQuantum.getWeekDays() != 0) {
					weekPicker.setWeekDays(timeQuantum.getWeekDays());
				}

				String period_tip = getString(R.string.set_week_period_title);

				DialogHelper.showMessageDialog(this, getString(R.string.setting),
						period_tip, this);
			} else {
				saveSettings(timeQuantum);
			}

			break;
		}
	}

	TimePickerListener editTimeListener = new TimePickerListener() {

		@Override
		public boolean onTimeSelected(int startHour, int startMinutes, int endHour,
				int endMinute, int framePeriodTime) {
			// Times are packed as hour*100+minute, e.g. 08:30 becomes 830 and 12:00 becomes 1200,
			// so one integer comparison rejects an end that is not after the start.
			int startTime = startHour * 100 + startMinutes;
			int endTime = endHour * 100 + endMinute;

			if (startTime >= endTime) {
				ToastUtils.show(TimeQuantumActivity.this, getString(R.string.set_time_quantum_fail));
				return false;
			}

			String quantumTime = String
					.format("%02d:%02d-%02d:%02d", startHour, startMinutes,
							endHour, endMinute);
			postMessage(1, quantumTime);
			return false;
		}

		@Override
		public boolean onCancel() {
			return false;
		}
	};
	TimePickerListener addTimeListener = new TimePickerListener() {

		@Override
		public boolean onTimeSelected(int startHour, int startMinutes, int endHour,
				int endMinute, int framePeriodTime) {
			int startTime = startHour * 100 + startMinutes;
			int endTime = endHour * 100 + endMinute;

			if (startTime >= endTime) {
				ToastUtils.show(TimeQuantumActivity.this, getString(R.string.set_time_quantum_fail));
				return false;
			}

			String quantumTime = String
					.format("%02d:%02d-%02d:%02d", startHour, startMinutes,
							endHour, endMinute);
			// An exact duplicate of an existing period is refused; overlapping periods with
			// different text are still added.
			if (disabledTimes.contains(quantumTime)) {
				ToastUtils.show(TimeQuantumActivity.this, getString(R.string.add_time_quantum_repeated_fail));
			} else {
				postMessage(2, quantumTime);
			}
			return false;
		}

		@Override
		public boolean onCancel() {
			return false;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_quantum);
		// loadData must run before initViews, which reads disabledTimes and timeQuantum.
		loadData();
		initViews();
		handler = new TimeQuantumHandler(this);
	}

	private TimeQuantumConfig parseTimeQuantum(String disableTime) {
		TimeQuantumConfig timeQuantum = new TimeQuantumConfig();
		if (!TextUtils.isEmpty(disableTime)) {
			// Format is week days followed by periods, e.g. "5#08:00-12:00#14:00-17:00" gives week
			// days 5 and two periods; a non-numeric first part throws NumberFormatException.
			String[] quantums = disableTime.split("#");
			int times = quantums.length;
			if (times >= 1) {
				timeQuantum.setWeekDays(Integer.valueOf(quantums[0]));
			}
			if (times > 1) {
				List<String> timeQuantums = new ArrayList<String>();
				for (int i = 1; i < times; i++) {
					timeQuantums.add(quantums[i]);
				}
				timeQuantum.setTimes(timeQuantums);
			}
		}
		return timeQuantum;
	}

	private void loadData() {
		disabledTimes = new ArrayList<String>();
		timeQuantum = new TimeQuantumConfig();
		Intent data = getIntent();
		if (data != null) {
			quantumData = (InquiryTQDataResp) data
					.getSerializableExtra("TimeQuantum_set");
		}
		if (quantumData != null) {
			// Only periods are copied into disabledTimes; the week days stay in timeQuantum until
			// saving.
			timeQuantum = parseTimeQuantum(quantumData.getDisableTime());

			if (timeQuantum.getTimes() != null) {
				disabledTimes.addAll(timeQuantum.getTimes());
				Collections.sort(disabledTimes);
			}
		}
	}

	private void initViews() {
		rightButton.setText(R.string.save);
		rightButton.setTextColor(getResources().getColor(R.color.white));
		rightButton.setOnClickListener(this);

		// The adapter is given disabledTimes; every change to that list below is followed by
		// notifyDataSetChanged.
		adapter = new TimeQuantumAdapter(this, disabledTimes, this, this);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);

		int weekDays = timeQuantum.getWeekDays();
		// Zero week days shows the prompt text with the add icon; otherwise the day text with the
		// edit icon.
		if (weekDays == 0) {
			weekEmpty = true;
			mWeektext.setText(getString(R.string.time_quantum_set_week));
			mWeekModify.setBackgroundResource(R.drawable.add_btn);
		} else {
			weekEmpty = false;
			String weekDaysText = WeekUtils.getWeekText(this, weekDays);
			mWeektext.setText(weekDaysText);
			mWeekModify.setBackgroundResource(R.drawable.btn_info_edit_press);
		}

		mWeekModify.setOnClickListener(this);
		mTimeQuantumAdd.setOnClickListener(this);
		initWeekView();
	}

	private void initWeekView() {
		// The week dialog's view is inflated once and reused on every open of the week dialog.
		weekView = View.inflate(this,
				R.layout.dialog_time_quantum_check_and_selected, null);
		weekPicker = new WeekPickerView(weekView
				.findViewById(R.id.dialog_micas_week_view));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.time_quantum_list:
			selectedIndex = position;
			String data = disabledTimes.get(selectedIndex);
			// "08:00-12:30" splits into start 8:00 and end 12:30, which become the picker's
			// initial values.
			String[] periodOfTime = data.split("-");
			String[] startTimeArr = periodOfTime[0].split(":");

			int startHour = Integer.valueOf(startTimeArr[0]);
			int startMins = Integer.valueOf(startTimeArr[1]);

			String[] endTimeArr = periodOfTime[1].split(":");
			int endHour = Integer.valueOf(endTimeArr[0]);
			int endMins = Integer.valueOf(endTimeArr[1]);

			showTimePicker(startHour, startMins, endHour, endMins,
					editTimeListener);
		default:
			break;
		}
	}

}
