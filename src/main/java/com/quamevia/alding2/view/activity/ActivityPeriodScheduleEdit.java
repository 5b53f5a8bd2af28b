/*
 * Edits or deletes a repeating schedule entry that arrives in the launching intent as a serialized
 * SDInfo under "ScheduleData". onCreate must call parseTime before initTimePickers, because
 * initTimePickers ends by writing the parsed hour and minute into the two time fields. The week
 * picker is seeded from the entry's period. The hour and minute fields mirror the edit texts and
 * are kept in step by the arrow buttons and the text watchers. Modify and delete both go through
 * ActivityOnceScheduleEdit's static helpers; on success they report the operation with setResult
 * and finish, and on failure they only show a toast.
 */
package com.quamevia.alding2.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.entity.InquirySDDataResp;
import com.quamevia.alding2.entity.InquirySDDataResp.SDInfo;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.request.ScheduleRequest;
import com.quamevia.alding2.utils.HealthRequestBuilder;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.alding2.view.WeekPickerView;

/**
 *
 *单周期修改/删除日程
 */
public class ActivityPeriodScheduleEdit extends BaseSwipeBackActivity {

	private Context context;
	private ImageView addHourView = null;
	private ImageView decHourView = null;
	private ImageView addMinuteView = null;
	private ImageView decMinuteView = null;
	private EditText hourEdit = null;
	private EditText minuteEdit = null;
	/**
	 * Current hour and minute; adjustHour, adjustMinute and the text watchers keep them equal to
	 * the numbers shown in hourEdit and minuteEdit.
	 */
	private int hour = 0;
	private int minute = 0;
	private EditText nameEdit = null;
	private Button modifyButton = null;
	/**
	 * The entry being edited; buildSchedule changes this same object, and it is also the object
	 * handed back in the result.
	 */
	private InquirySDDataResp.SDInfo scheduleData = null;
	private boolean[] weekdaySelected = new boolean[7]; // 周期数据
	private int unusedState = 2;
	private ImageView unusedIconView = null;
	private ImageView unusedArrowView = null;
	private boolean unusedChangedFlag = false;
	private boolean unusedSavedFlag = false;
	private WeekPickerView weekSelectView = null;

	/**
	 * 返回页面启动参数
	 */
	private void returnResult(int op, SDInfo data, String oldName) {
		// Packs the operation code (2 for modify, 3 for delete in this class), the entry's name
		// before the edit and the entry itself into the result for the launching activity.
		Intent resultIntent = new Intent();
		// 状态
		resultIntent.putExtra("SCHEDULE_OPERATION_TYPE", op);
		// 名字
		resultIntent.putExtra("SCHEDULE_NAME", oldName);
		// 内容
		Bundle extras = new Bundle();
		extras.putSerializable("SCHEDULE_CONTENT", data);
		resultIntent.putExtras(extras);

		setResult(Activity.RESULT_OK, resultIntent);
	}

	/**
	 * 调整小时
	 */
	private void adjustHour(int adjust) {
		// Rolls over only upward: 23 + 1 becomes 0, while 0 - 1 is clamped to 0 rather than
		// wrapping to 23.
		hour += adjust;
		if (hour >= 24) {
			hour = 0;
		}
		if (hour < 0) {
			hour = 0;
		}

		String text = "";
		// Pads to two digits, so 7 is shown as "07".
		if (hour < 10) {
			text = "0" + String.valueOf(hour);
		} else {
			text = String.valueOf(hour);
		}
		// setText fires the hour TextWatcher, which may rewrite the field; reading the text back
		// afterwards keeps hour equal to what is displayed.
		hourEdit.setText(text);
		hour = Integer.valueOf(hourEdit.getText().toString());
	}

	/**
	 * 调整分钟
	 */
	private void adjustMinute(int adjust) {
		// 59 + 1 becomes 0 and carries one hour through adjustHour, so 23:59 stepped up becomes
		// 00:00; stepping below 0 clamps at 0 without borrowing an hour.
		minute += adjust;
		if (minute >= 60) {
			minute = 0;
			adjustHour(1);
		}
		if (minute < 0) {
			minute = 0;
		}

		String text = "";
		if (minute < 10) {
			text = "0" + String.valueOf(minute);
		} else {
			text = String.valueOf(minute);
		}
		minuteEdit.setText(text);
		minute = Integer.valueOf(minuteEdit.getText().toString());
	}

	/**
	 * 构造待修改的日程数据
	 */
	private SDInfo buildSchedule() {
		// 若名字不一致，则更新一下
		if (!scheduleData.getTitle().equals(nameEdit.getText().toString())) {
			// Changes the title in place, so the modify callback must read the old title before
			// calling this.
			scheduleData.setTitle(nameEdit.getText().toString());
		}

		// The time is the raw field text joined by a colon, and the period is the digit-encoded
		// weekday number from collectPeriod.
		scheduleData.setTime(formatTime());
		scheduleData.setPeriod(collectPeriod());
		return scheduleData;
	}

	/**
	 * 格式化时间
	 */
	private String formatTime() {
		// No padding is added here: a hand-typed "7" and "05" give "7:05".
		return hourEdit.getText().toString() + ":" + minuteEdit.getText().toString();
	}

	/**
	 * 初始化修改按钮的控制接口
	 */
	private void initModifyButton() {
		nameEdit = (EditText) findViewById(R.id.ET_schedule_name);
		nameEdit.setText(scheduleData.getTitle());
		// Name input goes through the same filter that ScheduleFragment defines.
		nameEdit.setFilters(new InputFilter[] { ScheduleFragment.NAME_FILTER });

		modifyButton = (Button) findViewById(R.id.BT_modfiy);
		modifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestHeader requestHeader = new RequestHeader(context, RequestType.Module.CARE,
						RequestType.Action.CARE_CALENdAR_OPEN);
				// newName stays empty when the title is unchanged; the request always names the
				// entry by its old title.
				String newName = "";
				// 若名字更改
				if (!scheduleData.getTitle().equals(nameEdit.getText().toString())) {
					newName = nameEdit.getText().toString();
				}

				int weekRepeat = collectPeriod();
				// Hour and minute are parsed from the fields here, so an empty field is reported
				// and nothing is sent.
				if (TextUtils.isEmpty(hourEdit.getText()) || TextUtils.isEmpty(minuteEdit.getText())) {
					ToastUtils.show(context, R.string.please_choice_time);
					return;
				}
				// Operation code 2 marks a modification. Hour and minute are sent as parsed
				// numbers, while healthData carries the same time as "hour:minute" text and the
				// week digits as a string.
				ScheduleRequest scheduleRequest = new ScheduleRequest(2, scheduleData.getTitle(), newName, scheduleData.getType(), "",
						Integer.parseInt(hourEdit.getText().toString()), Integer.parseInt(minuteEdit.getText().toString()), weekRepeat,
						requestHeader);

				String healthData = HealthRequestBuilder.buildScheduleParams(scheduleData.getTitle(), newName, scheduleData.getType(),
						hourEdit.getText().toString() + ":" + minuteEdit.getText().toString(), String.valueOf(weekRepeat), "");
				// scheduleData is changed only after the helper reports success, so a failed
				// request leaves the entry as it was.
				ActivityOnceScheduleEdit.modifySchedule(context, scheduleRequest, healthData, new ActivityOnceScheduleEdit.ResultCallback() {
					@Override
					public void onResult(boolean result) {
						if (result) {
							// Read before buildSchedule, which overwrites the title with the
							// edited name.
							String oldName = scheduleData.getTitle();
							SDInfo data = buildSchedule();
							returnResult(2, data, oldName);
							// 关闭修改界面
							finish();
						} else {
							ToastUtils.show(context, context.getString(R.string.modify_schedule_daily_failure));
						}
					}
				});
			}
		});
	}

	/**
	 * 初始化时间选择控制按钮
	 */
	private void initTimePickers() {
		// Each arrow steps its field by one; minute steps carry into the hour.
		addHourView = (ImageView) findViewById(R.id.IV_add_hour);
		addHourView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			adjustHour(1);
			}
		});
		decHourView = (ImageView) findViewById(R.id.IV_dec_hour);
		decHourView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			adjustHour(-1);
			}
		});
		addMinuteView = (ImageView) findViewById(R.id.IV_add_minute);
		addMinuteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			adjustMinute(1);
			}
		});
		decMinuteView = (ImageView) findViewById(R.id.IV_dec_minute);
		decMinuteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			adjustMinute(-1);
			}
		});

		hourEdit = (EditText) findViewById(R.id.ET_hour);
		minuteEdit = (EditText) findViewById(R.id.ET_minute);
		hourEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Acts only when the change starts past the second character, i.e. on a third
				// digit, and then replaces any value above 23 with "23".
				if(start>1){
					int value = Integer.parseInt(s.toString());
					if(value > 23)
					{
						String maxText =  String.valueOf(23);
						hourEdit.setText(maxText);
					}
					else if(value < 0)
					{
						String minText =  String.valueOf(0);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-numeric text counts as 0 and is left alone. Above 23 the user is told and
				// the text becomes "23", which re-enters this watcher with a valid value.
				if (s != null && !s.equals("")) {
					int hour = 0;
					try {
						hour = Integer.parseInt(s.toString());
					} catch (NumberFormatException nfe) {
					}
					if (hour > 23) {
						Toast.makeText(context, context.getString(R.string.hourage_23_enough), Toast.LENGTH_SHORT).show();
						hourEdit.setText(String.valueOf(23));
					}
					if (!hourEdit.getText().toString().equals("")) {
						// The local hour shadows the field, hence the qualified name for storing
						// the shown value.
						ActivityPeriodScheduleEdit.this.hour = Integer.valueOf(hourEdit.getText().toString());
					}
				}
			}
		});

		// Same rules as the hour watcher, with 59 as the ceiling.
		minuteEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(start>1){
					int value = Integer.parseInt(s.toString());
					if(value > 59)
					{
						String maxText =  String.valueOf(59);
						minuteEdit.setText(maxText);
					}
					else if(value < 0)
					{
						String minText =  String.valueOf(0);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && !s.equals("")) {
					int minute = 0;
					try {
						minute = Integer.parseInt(s.toString());
					} catch (NumberFormatException nfe) {
					}
					if (minute > 59) {
						Toast.makeText(context, context.getString(R.string.minute_59_enough), Toast.LENGTH_SHORT).show();
						minuteEdit.setText(String.valueOf(59));
					}
					if (!minuteEdit.getText().toString().equals("")) {
						ActivityPeriodScheduleEdit.this.minute = Integer.valueOf(minuteEdit.getText().toString());
					}
				}
			}
		});

		// Adjusting by 0 only displays the values from parseTime, padded to two digits.
		adjustHour(0);
		adjustMinute(0);
	}

	/**
	 * 显示删除按钮
	 */
	private void initDeleteButton() {
		// rightButton comes from the base class; here it becomes the delete action.
		rightButton.setText(R.string.delete);
		rightButton.setTextColor(context.getResources().getColor(R.color.white));
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the unchanged entry; on success operation code 3 is returned with an
				// empty old name.
				ActivityOnceScheduleEdit.deleteSchedule(context, scheduleData, new ActivityOnceScheduleEdit.ResultCallback() {
					@Override
					public void onResult(boolean result) {
						if (result) {
							returnResult(3, scheduleData, "");
							finish();
						} else {
							ToastUtils.show(context, context.getString(R.string.del_schedule_daily_failure));
						}
					}
				});
			}
		});
	}

	/**
	 * 初始化周期选择控制接口
	 */
	private void initWeekdays() {
		// Each decimal digit of the stored period marks one weekday: '1' maps to index 0 up to '7'
		// at index 6, so 135 sets indices 0, 2 and 4. The +7 and %7 keep other digits in range, so
		// '0' lands on index 6.
		int period = scheduleData.getPeriod();
		// Cleared first so days from an earlier call do not stay set.
		for (int i = 0; i < weekdaySelected.length; i++) {
			weekdaySelected[i] = false;
		}
		String str = String.valueOf(period);
		for (int index = 0; index < str.length(); index++) {
			int dayofWeek = str.charAt(index) - '1';

			weekdaySelected[(dayofWeek + 7) % 7] = true;
		}
	}
	
	/**
	 * 收集周期信息
	 */
	@SuppressWarnings("finally")
	private int collectPeriod() {
		// The reverse of initWeekdays: selected index i contributes digit i+1, appended in index
		// order, so indices 0, 2 and 6 give 137.
		boolean[] selected = weekSelectView.getSelectedDays();
		String[] period = { "", "", "", "", "", "", "" };
		int index = 1;
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				period[i] = String.valueOf(index);
			}
			index++;
		}

		for (int i = 0; i < period.length; i++) {
			if (!TextUtils.isEmpty(period[i])) {
				result.append(period[i]);
			}
		}

		// With no day selected the result is 0, and the return in finally also turns any parse
		// failure into 0 instead of an exception. Seven days give at most seven digits, which fits
		// in an int.
		int resultlast = 0;
		try {
			if (!TextUtils.isEmpty(result.toString())) {
				resultlast = Integer.valueOf(result.toString());
			}
		} catch (Exception e) {
			e.getStackTrace();
		} finally {
			return resultlast;
		}
	}

	/**
	 * 解析时间
	 */
	private void parseTime() {
		// Requires colon-separated text; "08:30" gives hour 8 and minute 30.
		String str = scheduleData.getTime();
		hour = Integer.parseInt(str.split(":")[0]); // 小时
		minute = Integer.parseInt(str.split(":")[1]); // 分钟
	}

	/**
	 * 初始化周期选择接口
	 */
	private void initWeekView() {
		// weekdaySelected is filled from the period, while the picker itself is seeded directly by
		// setPeriod.
		initWeekdays();

		weekSelectView = new WeekPickerView(findViewById(R.id.dialog_micas_week_view));
		weekSelectView.setPeriod(scheduleData.getPeriod());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_period_schedule_edit);
		// context must be set before the listeners below use it for requests and toasts.
		context = this;
		// 获取日程参数
		scheduleData = (SDInfo) getIntent().getSerializableExtra("ScheduleData");

		// 解析时间数据
		parseTime();

		// 初始化周期显示参数
		initWeekView();

		// 初始化时间选择接口
		initTimePickers();

		// 初始化修改接口
		initModifyButton();

		// 初始化删除接口
		initDeleteButton();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
