/*
 * Lets a guardian turn blood pressure monitoring on or off and pick one of three intervals: 5, 10
 * or 15. onCreate reads the configuration passed in the intent. initOptions then binds the three
 * option images, initSwitch picks the starting switch state and interval, and the selection is
 * drawn. While monitoring is on, a switch tap or an option tap goes through sendBloodSwitch, and
 * switchState and interval change only when the server replies with state 1. While it is off, an
 * option tap is applied and stored at once, per current pupil phone, through the hardware interval
 * DAO.
 */
package com.quamevia.alding2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.request.BloodSwitchRequest;
import com.quamevia.alding2.dao.HardWareInterval;
import com.quamevia.alding2.dao.impl.HardWareIntervalDaoImpl;
import com.quamevia.alding2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.alding2.entity.GalbsAllData;
import com.quamevia.alding2.entity.InquiryBloodCfgRes;
import com.quamevia.alding2.entity.SwitchBloodResp;
import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.alding2.utils.GAlHttp;
import com.quamevia.alding2.utils.HealthRequestBuilder;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.commons.util.JsonParser;

import org.apache.http.Header;

/**
 *@description 设置血压界面
 *
 */
public class ActivityBloodSet extends BaseSwipeBackActivity {
	private Context mContext = null;
	private RelativeLayout layoutOne = null;
	private RelativeLayout layoutTwo = null;
	private RelativeLayout layoutThree = null;
	private ImageView optionOneImage = null;
	private ImageView optionTwoImage = null;
	private ImageView optionThreeImage = null;
	private HardWareIntervalDaoImpl hardWareDao = HardWareIntervalDaoImpl
			.getInstance();
	/**
	 * Indexes 0, 1 and 2 stand for intervals 5, 10 and 15. updateOptionSelection keeps exactly one
	 * of them true, and option taps on the current choice are ignored.
	 */
	private Boolean optionSelected[] = { false, false, false };
	private InquiryBloodCfgRes bloodConfig = null;
	/**
	 * 1 means monitoring is on; any other value is drawn and handled as off.
	 */
	private int switchState = 0;
	private int interval = 0;

	/**
	 * type 1 turns monitoring on, 2 turns it off and 3 changes the interval while it is on. The
	 * interval goes into the request parameters for every type, and into the body with four fixed
	 * numbers for types 1 and 3. Only the main guardian may send; anyone else gets a hint and
	 * nothing is posted.
	 */
	private void sendBloodSwitch(final int type, final int interval) {
		if (!AppSettings.getInstance().isMainGuardian()) {
			ToastUtils.show(mContext,
					R.string.not_main_guaridan_hint);
			return;
		}
		RequestHeader header = new RequestHeader(mContext,
				RequestType.Module.HEALTH,
				RequestType.Action.HEALTH_BLOOD_MOINITOR_SWITCH);
		BloodSwitchRequest params = new BloodSwitchRequest(type, interval,
				header);
		GAlHttp request = new GAlHttp(
				getString(R.string.url_health_manager), params);
		String body = "";
		if (3 == type) {
			body = HealthRequestBuilder.buildBloodIntervalBody(90, 140, 60, 90,
					String.valueOf(interval));
		} else if (2 == type) {
			body = HealthRequestBuilder.buildBloodSwitchOffBody();
		} else if (1 == type) {
			body = HealthRequestBuilder.buildBloodSwitchOnBody(90, 140, 60, 90,
					String.valueOf(interval));
		}
		request.post(mContext, body, new GAlHttp.RequestCallBack() {
			@Override
			public void onRequestSucceeded(String content) {
				try {
					SwitchBloodResp resp = JsonParser.fromJson(content,
							SwitchBloodResp.class);
					int state = resp.getState();
					// State 1 is the only success. Any other state, or a reply that fails to
					// parse, shows the failure toast and leaves switchState and interval as they
					// were.
					if (1 == state) {
						if (type == 1 || type == 2) {
							// Toggles only into the state the request asked for, so the second
							// reply of a double tap changes nothing.
							if ((type == 1) != (1 == switchState)) {
								toggleSwitchState();
							}
						} else if (type == 3) {
							// The option click handler sends the new interval without setting the
							// field; it is taken only now that the server accepted it.
							ActivityBloodSet.this.interval = interval;
							updateOptionSelection(ActivityBloodSet.this.interval);
							saveInterval(ActivityBloodSet.this.interval);
						}
					} else {
						ToastUtils
								.show(mContext,
										mContext.getString(R.string.switch_failure));
						StateErrorHandler.showStateError(mContext,
								"ActivityBloodSet", state);
					}
				} catch (Exception e) {
					ToastUtils.show(mContext,
							mContext.getString(R.string.switch_failure));
				}
			}

			@Override
			public void onRequestFailed(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				ToastUtils.show(mContext,
						mContext.getString(R.string.switch_failure));
			}
		});
	}

	/**
	 * Clears all three images and flags, then marks one. An interval other than 5, 10 or 15, say
	 * 20, marks option one while the interval field keeps 20.
	 */
	private void updateOptionSelection(int interval) {
		for (int i = 0; i < optionSelected.length; i++) {
			optionSelected[i] = false;
		}
		optionThreeImage.setImageResource(R.drawable.unselected);
		optionTwoImage.setImageResource(R.drawable.unselected);
		optionOneImage.setImageResource(R.drawable.unselected);

		if (5 == interval) {
			optionOneImage.setImageResource(R.drawable.selected);
			optionSelected[0] = true;
		} else if (10 == interval) {
			optionTwoImage.setImageResource(R.drawable.selected);
			optionSelected[1] = true;
		} else if (15 == interval) {
			optionThreeImage.setImageResource(R.drawable.selected);
			optionSelected[2] = true;
		} else {
			optionOneImage.setImageResource(R.drawable.selected);
			optionSelected[0] = true;
		}
	}

	/**
	 * Updates the current pupil's record if the DAO finds one, otherwise adds a record with zeros
	 * for its other two values.
	 */
	private void saveInterval(int interval) {
		String userPhone = PupilInfoDaoImpl.getInstance().getCurrPupil().getPhone();
		HardWareInterval hardware = hardWareDao
				.findHardWareByPhoneNum(userPhone);
		if (hardware != null) {
			hardware.setBloodInterval(interval);
			hardWareDao.modifyHardWarenterval(hardware);
		} else {
			hardware = new HardWareInterval(userPhone, 0, 0, interval);
			hardWareDao.addHardWareInterval(hardware);
		}
	}

	/**
	 * Needs bloodConfig from the intent. The interval falls back in order: stored value, server
	 * config, app config, then 5, each tried only when the previous one is 0. For example, stored
	 * 0 and server 10 gives 10.
	 */
	private void initSwitch() {
		switchState = bloodConfig.getSwitch();
		interval = loadSavedInterval();
		if (interval == 0)
			interval = bloodConfig.getInterval();
		if (interval == 0)
			interval = GalbsAllData.getAppConfig().bloodp_Interval;
		if (interval == 0)
			interval = 5;
		if (1 == switchState) {
			rightButton.setBackgroundResource(R.drawable.switch_on);
		} else {
			rightButton.setBackgroundResource(R.drawable.switch_off);
		}
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads switchState at tap time, so after a successful toggle the next tap asks
				// for the opposite state.
				if (1 == switchState) {
					sendBloodSwitch(2, interval);
				} else {
					sendBloodSwitch(1, interval);
				}
			}
		});
	}

	/**
	 * Called only after a successful on or off reply; it flips the field and the button image
	 * together so they stay in step.
	 */
	private void toggleSwitchState() {
		if (1 == switchState) {
			rightButton.setBackgroundResource(R.drawable.switch_off);
			switchState = 0;
		} else {
			rightButton.setBackgroundResource(R.drawable.switch_on);
			switchState = 1;
		}
	}

	private void initOptions() {
		optionOneImage = (ImageView) findViewById(R.id.selected1);
		optionOneImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!optionSelected[0]) {
					// With monitoring on, the new interval is only sent; the field, the images and
					// the store change in the reply handler. With it off, nothing is sent and the
					// choice is applied and stored locally.
					if (1 == switchState) {
						sendBloodSwitch(3, 5);
					} else {
						interval = 5;
						saveInterval(interval);
						updateOptionSelection(interval);
					}
				}
			}
		});

		optionTwoImage = (ImageView) findViewById(R.id.selected2);
		optionTwoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!optionSelected[1]) {
					if (1 == switchState) {
						sendBloodSwitch(3, 10);
					} else {
						interval = 10;
						saveInterval(interval);
						updateOptionSelection(interval);
					}
				}
			}
		});

		optionThreeImage = (ImageView) findViewById(R.id.selected3);
		optionThreeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!optionSelected[2]) {
					if (1 == switchState) {
						sendBloodSwitch(3, 15);
					} else {
						interval = 15;
						saveInterval(interval);
						updateOptionSelection(interval);
					}
				}
			}
		});

		// Runs after all three images are bound, because updateOptionSelection sets their images.
		initSwitch();
		updateOptionSelection(interval);
	}

	/**
	 * Returns 0 when the current pupil has no record, which initSwitch reads as unset.
	 */
	private int loadSavedInterval() {
		String userPhone = PupilInfoDaoImpl.getInstance().getCurrPupil().getPhone();
		HardWareInterval hardware = hardWareDao
				.findHardWareByPhoneNum(userPhone);
		if (hardware != null) {
			return hardware.getBloodInterval();
		}
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = ActivityBloodSet.this;
		setContentView(R.layout.activity_blood_set);
		setTitleText(R.string.set_blood);
		Intent intent = getIntent();
		if (intent != null) {
			bloodConfig = (InquiryBloodCfgRes) intent
					.getSerializableExtra("Blood_set");
		}
		initOptions();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
