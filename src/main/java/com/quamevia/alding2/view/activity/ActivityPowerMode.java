/*
 * Shows the switch states of one power mode; nothing in this class handles clicks on them.
 * loadConfig must run first: it reads the PowerModeCfg from the intent and the device capability
 * flags from GalbsAllData, and it disables the rows for features the device lacks. applyPowerType
 * then marks the qualifying switches as on and sets the title and hint from the POWER_TYPE extra.
 */
package com.quamevia.alding2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.entity.GalbsAllData;
import com.quamevia.alding2.entity.PowerModeCfg;

public class ActivityPowerMode extends BaseSwipeBackActivity {

	private Context context = null;
	/**
	 * Device capability flags; 0 disables the matching row and keeps its switch from being shown
	 * as on.
	 */
	private int bodyTempEnabled = 0;
	private int bloodEnabled = 0;
	private int pedometerEnabled = 0;
	private int fallEnabled = 0;

	private PowerModeCfg powerModeCfg = null;

	/**
	 * 设置开状态
	 * @param switchText
	 */
	private void setOnStyle(TextView switchText) {
		// Does nothing for a null view.
		if (switchText != null) {
			switchText.setText(R.string.on);
			switchText.setTextColor(getResources().getColor(R.color.app_main_color));
		}
	}

	/**
	 * 加载配置信息
	 */
	private void loadConfig() {
		// Required, because applySwitchStates reads every field of it.
		powerModeCfg = (PowerModeCfg) getIntent().getSerializableExtra("PowerModeCfg");

		bodyTempEnabled = GalbsAllData.getHdConfig().twjk;
		if (bodyTempEnabled == 0) { // 没权限去权限
			((RelativeLayout) findViewById(R.id.RL_guard_temperature)).setEnabled(false);
			((TextView) findViewById(R.id.TV_guard_temperature)).setEnabled(false);
			((TextView) findViewById(R.id.guard_temperature_switch)).setEnabled(false);
		}

		bloodEnabled = GalbsAllData.getHdConfig().xyjk;
		if (bloodEnabled == 0) {
			((RelativeLayout) findViewById(R.id.RL_guard_blood)).setEnabled(false);
			((TextView) findViewById(R.id.TV_guard_blood)).setEnabled(false);
			((TextView) findViewById(R.id.guard_blood_switch)).setEnabled(false);
		}

		pedometerEnabled = GalbsAllData.getHdConfig().ydjb;
		if (pedometerEnabled == 0) {
			((RelativeLayout) findViewById(R.id.RL_sport_pedemoter)).setEnabled(false);
			((TextView) findViewById(R.id.TV_sport_pedemoter)).setEnabled(false);
			((TextView) findViewById(R.id.sport_pedemoter_switch)).setEnabled(false);
		}

		fallEnabled = GalbsAllData.getHdConfig().ftbj;
		if (fallEnabled == 0) {
			((RelativeLayout) findViewById(R.id.RL_fall)).setEnabled(false);
			((TextView) findViewById(R.id.TV_fall)).setEnabled(false);
			((TextView) findViewById(R.id.alarm_fall_against_switch)).setEnabled(false);
		}
	}

	/**
	 * 设置省电的类型
	 */
	private void applyPowerType() {

		Intent intent = getIntent();
		// Switch states depend only on powerModeCfg and the capability flags, not on the mode
		// type.
		applySwitchStates();
		// A missing extra defaults to 0, the power-save mode, which shows no hint. Values other
		// than 0 to 2 leave the title as it is.
		int type = intent.getIntExtra("POWER_TYPE", 0);

		switch (type) {
		case 0:
			setTitleText(R.string.mode_power_save);
			break;
		case 1:
			setTitleText(R.string.mode_power_balance);
			showBalanceHint();
			break;
		case 2:
			setTitleText(R.string.mode_power_performance);
			showPerformanceHint();
			break;
		}
	}

	/**
	 * 设置省电状态
	 */
	private void applySwitchStates() {
		// 跌倒开
		if (fallEnabled != 0 && 1 == powerModeCfg.falloff) {
			// A switch is marked on only when the device has the feature and the config value is
			// exactly 1; the others keep the text from the layout.
			setOnStyle((TextView) findViewById(R.id.alarm_fall_against_switch));
		}

		// 血压开
		if (bloodEnabled != 0 && 1 == powerModeCfg.bloodp) {
			setOnStyle((TextView) findViewById(R.id.guard_blood_switch));
		}

		// 温度开
		if (bodyTempEnabled != 0 && 1 == powerModeCfg.bodyTemp) {
			setOnStyle((TextView) findViewById(R.id.guard_temperature_switch));
		}

		// 计步器
		if (1 == powerModeCfg.odograph && 1 == pedometerEnabled) {
			// Here the pedometer capability must be exactly 1, while the other checks only need a
			// nonzero flag.
			setOnStyle((TextView) findViewById(R.id.sport_pedemoter_switch));
		}

		// 同步时间开
		if (1 == powerModeCfg.syncTime) {
			// Time sync and the low-battery alarm have no capability check.
			setOnStyle((TextView) findViewById(R.id.syn_time_switch));
		}

		// 电量低报警
		if (1 == powerModeCfg.batAlarm) {
			setOnStyle((TextView) findViewById(R.id.alarm_power_low_switch));
		}
	}

	// 显示
	private void showBalanceHint() {
		((TextView) findViewById(R.id.mode_hint)).setText(R.string.mode_power_balance_hint);
	}

	private void showPerformanceHint() {
		((TextView) findViewById(R.id.mode_hint)).setText(R.string.mode_power_performance_hint);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_power_mode_save);

		loadConfig();
		applyPowerType();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
