/*
 * Settings screen for a paired device. Each time it resumes or is shown again, it wires up its
 * rows and shows or hides each feature row according to the cached hardware flags in GalbsAllData.
 * It then fills the sleep switch, power-mode label and alarm-type label from the shared app config
 * before asking the server for fresh values. A row tap either fetches the current config over HTTP
 * and opens an editor activity with it, or asks for confirmation and sends a device command (find,
 * remote shutdown, sleep toggle). Server replies are JSON whose state field is 1 on success; other
 * states are handed to StateErrorHandler. A Timer posts to a main-thread Handler every 30 minutes
 * to refresh alarm type and power mode silently.
 */
package com.quamevia.alding2.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevia.alding2.R;
import com.quamevia.alding2.request.PositionRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.request.SleepSwitchRequest;
import com.quamevia.alding2.entity.CommonResponse;
import com.quamevia.alding2.entity.CommonResponse.OnlinePupil;
import com.quamevia.alding2.entity.GalbsAllData;
import com.quamevia.alding2.entity.InqiuryAlarmTypeResp;
import com.quamevia.alding2.entity.InqiuryPoweModeResp;
import com.quamevia.alding2.entity.InqiurySleepSettingResp;
import com.quamevia.alding2.entity.InquirTemperatureCfgRsp;
import com.quamevia.alding2.entity.InquiryBloodCfgRes;
import com.quamevia.alding2.entity.InquiryPedemoterCfgRsp;
import com.quamevia.alding2.entity.InquiryTQDataResp;
import com.quamevia.alding2.entity.OnlyMsgIdResp;
import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.alding2.utils.GAlHttp;
import com.quamevia.alding2.utils.GAlHttp.RequestCallBack;
import com.quamevia.alding2.utils.HealthRequestBuilder;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.alding2.view.DialogHelper;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class SettingFragment extends Fragment {

	/**
	 * Host activity, captured in onCreateView. Every request, toast, dialog and intent uses it as
	 * context, so none of them may run before onCreateView.
	 */
	private Activity activity;
	private View rootView;

	private RelativeLayout powerLayout = null;
	private RelativeLayout pedemoterLayout = null;
	private RelativeLayout bloodLayout = null;
	private RelativeLayout temperatureLayout = null;
	private RelativeLayout photoLayout = null;
	private RelativeLayout alarmLayout = null;

	private RelativeLayout timeQuantumLayout;

	private TextView hintText = null;
	private TextView alarmHintText = null;

	private RelativeLayout findDeviceLayout = null;
	private RelativeLayout remoteCloseLayout = null;
	private RelativeLayout sedentarinessLayout = null;
	private RelativeLayout sleepLayout = null;
	private ImageView sleepSwitch = null;

	/**
	 * Epoch millis of the last remote-shutdown prompt. Starting at 0 lets the first tap through,
	 * since the current time minus 0 is far beyond the two-minute window.
	 */
	private long lastRemoteCloseTime = 0L;
	/**
	 * Built with the no-argument constructor during field initialisation, so it is bound to the
	 * looper of the thread that creates the fragment, normally the main thread. The loads and
	 * label updates it triggers therefore run there and not on the Timer thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// what 1 is the only message ever posted, and it comes from timerTask. Passing
				// true means a silent refresh: cache and labels are updated, no editor opens, and
				// transport failures raise no toast.
				loadAlarmType(true);
				loadPowerMode(true);
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Scheduled in onCreateView and cancelled in onDestroy.
	 */
	private Timer timer = new Timer();
	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			// The task runs on the Timer's background thread, so it only hands a message to the
			// handler instead of touching views or starting requests itself.
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};

	/**
	 * Asks the health endpoint for the sleep-monitor setting with a header-only request and draws
	 * the switch image from the answer.
	 */
	private void loadSleepSetting() {
		RequestHeader requestHeader = new RequestHeader(activity, RequestType.Module.HEALTH,
				RequestType.Action.HEALTH_SLEEP_SETTINT_INQUIRE);
		PositionRequest request = new PositionRequest(requestHeader);
		// The inquiry body is just the built header request serialised to bytes and posted raw.
		byte[] content = request.build().toByteArray();
		ByteArrayEntity reqEntitiy = new ByteArrayEntity(content);
		HttpClient.post(activity,
				activity.getResources().getString(R.string.url_health_manager), reqEntitiy, null, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						// The switch is made visible whether the query succeeds or fails.
						sleepSwitch.setVisibility(View.VISIBLE);
						StateErrorHandler.showStateError(activity, "SettingFragment", -555);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						sleepSwitch.setVisibility(View.VISIBLE);
						try {
							InqiurySleepSettingResp sleepResp = JsonParser.fromJson(
									responseString, InqiurySleepSettingResp.class);
							int state = sleepResp.getState();
							// State 1 is success: the server value is cached in the app config and
							// drawn. Only exactly 1 gives switch_on; any other value gives
							// switch_off.
							if (state == 1) {
								if (GalbsAllData.getAppConfig() != null) {
									GalbsAllData.getAppConfig().isSleep = sleepResp.getIsSleep();
								}
								if (sleepResp.getIsSleep() == 1) {
									sleepSwitch.setBackgroundResource(R.drawable.switch_on);
								} else {
									sleepSwitch.setBackgroundResource(R.drawable.switch_off);
								}
							} else {
								// On a non-success state the switch falls back to the cached
								// isSleep, or to off when no app config is loaded.
								if (GalbsAllData.getAppConfig() != null) {
									if (GalbsAllData.getAppConfig().isSleep == 1) {
										sleepSwitch.setBackgroundResource(R.drawable.switch_on);
									} else {
										sleepSwitch.setBackgroundResource(R.drawable.switch_off);
									}
								} else {
									sleepSwitch.setBackgroundResource(R.drawable.switch_off);
								}
								ToastUtils.show(activity, "获取数据失败");
								StateErrorHandler.showStateError(activity, "SettingFragment", state);
							}
						} catch (Exception e) {
							// parse JSON to model error
							e.printStackTrace();
							// Same fallback as a bad state, but without a StateErrorHandler call,
							// because a parse failure leaves no state to report.
							if (GalbsAllData.getAppConfig() != null) {
								if (GalbsAllData.getAppConfig().isSleep == 1) {
									sleepSwitch.setBackgroundResource(R.drawable.switch_on);
								} else {
									sleepSwitch.setBackgroundResource(R.drawable.switch_off);
								}
							} else {
								sleepSwitch.setBackgroundResource(R.drawable.switch_off);
							}
							ToastUtils.show(activity, "获取数据失败");
						}
					}
				});
	}

	/**
	 * Maps the power-mode code to its label: 0 save, 1 balance, 2 performance, 3 custom. Any other
	 * value leaves the current text unchanged.
	 */
	private void showPowerMode(int mode) {
		switch (mode) {
		case 0:
			hintText.setText(R.string.mode_power_save);
			break;
		case 1:
			hintText.setText(R.string.mode_power_balance);
			break;
		case 2:
			hintText.setText(R.string.mode_power_performance);
			break;
		case 3:
			hintText.setText(R.string.mode_power_custom);
			break;
		}
	}

	/**
	 * Shows a one-button message dialog. The title id is resolved to a string here, the message id
	 * is passed through, and the button closes the dialog through DialogHelper.dismiss().
	 */
	public static void showMessageDialog(Context ctx, int title, int message) {
		DialogHelper.showMessageDialog(
				ctx,
				ctx.getResources().getString(title),
				message,
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						DialogHelper.dismiss();
					}
				});
	}

	/**
	 * Runs on every onResume and every time the fragment is shown again, so it re-finds views and
	 * re-attaches listeners each time. Listeners are replaced rather than stacked, because a View
	 * keeps only one click listener.
	 */
	private void bindViews(View rootView) {
		hintText = (TextView) rootView.findViewById(R.id.hint);
		alarmHintText = (TextView) rootView.findViewById(R.id.Alarmhint);
		powerLayout = (RelativeLayout) rootView.findViewById(R.id.RL_power);
		powerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// false means a user tap: the current mode is fetched and the editor opens,
				// instead of only the label being refreshed.
				loadPowerMode(false);
			}
		});
		pedemoterLayout = (RelativeLayout) rootView
				.findViewById(R.id.RL_pedemoter);
		pedemoterLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openPedemoterSet();
			}
		});
		bloodLayout = (RelativeLayout) rootView.findViewById(R.id.RL_blood);
		bloodLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openBloodSet();
			}
		});
		temperatureLayout = (RelativeLayout) rootView
				.findViewById(R.id.RL_temperature);
		temperatureLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openTemperatureSet();
			}
		});
		alarmLayout = (RelativeLayout) rootView.findViewById(R.id.RL_Alarm);
		alarmLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadAlarmType(false);
			}
		});
		sedentarinessLayout = (RelativeLayout) rootView
				.findViewById(R.id.RL_sedentariness);
		sedentarinessLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						ActivitySedentarinessSet.class);
				startActivity(intent);
			}
		});
		// The row itself is made unclickable, so only the switch image toggles sleep.
		sleepLayout = (RelativeLayout) rootView.findViewById(R.id.RL_sleep);
		sleepLayout.setClickable(false);
		sleepSwitch = (ImageView) rootView.findViewById(R.id.set_sleep);
		sleepSwitch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the main guardian may toggle sleep; anyone else gets a hint and no request
				// is sent.
				if (!AppSettings.getInstance().isMainGuardian()) {
					ToastUtils.show(activity, R.string.not_main_guaridan_hint);
					return;
				}
				// Sends the opposite of the cached state: cached 1 sends 0, any other value sends
				// 1. With no app config loaded it always asks to turn sleep on.
				if (GalbsAllData.getAppConfig() != null) {
					if (GalbsAllData.getAppConfig().isSleep == 1) {
						switchSleep(0);
					} else {
						switchSleep(1);
					}
				} else {
					switchSleep(1);
				}
			}
		});

		// Without both configs the method stops here, after the listeners above are attached but
		// before any row is shown, hidden or loaded. Those rows then keep their layout-default
		// visibility.
		if (GalbsAllData.getHdConfig() == null
				|| GalbsAllData.getAppConfig() == null) {
			return;
		}
		// 更新睡眠监控开关
		loadSleepSetting();
		// 查询当前的提醒方式
		loadAlarmType(true);
		// 查询当前的省电模式
		loadPowerMode(true);
		// Draws the cached values at once. The loads started just above answer asynchronously and
		// overwrite these labels when they succeed.
		showPowerMode(GalbsAllData.getAppConfig().batPat);
		showAlarmType(GalbsAllData.getAppConfig().msgRecType);
		// 体温监控
		if (GalbsAllData.getHdConfig().twjk == 0) {
			// A twjk of 0 hides and disables the temperature row; any non-zero value shows it.
			temperatureLayout.setVisibility(View.GONE);
			temperatureLayout.setClickable(false);
			((TextView) rootView.findViewById(R.id.TV_temperature))
					.setEnabled(false);
			((ImageView) rootView.findViewById(R.id.set_temperature))
					.setEnabled(false);
		} else {
			temperatureLayout.setVisibility(View.VISIBLE);
			temperatureLayout.setClickable(true);
			((TextView) rootView.findViewById(R.id.TV_temperature))
					.setEnabled(true);
			((ImageView) rootView.findViewById(R.id.set_temperature))
					.setEnabled(true);
		}

		// 血氧监控
		if (GalbsAllData.getHdConfig().xyjk == 0) {
			// Same rule with xyjk for the blood row.
			bloodLayout.setVisibility(View.GONE);
			bloodLayout.setClickable(false);
			((TextView) rootView.findViewById(R.id.TV_blood)).setEnabled(false);
			((ImageView) rootView.findViewById(R.id.set_blood_enter))
					.setEnabled(false);
		} else {
			bloodLayout.setVisibility(View.VISIBLE);
			bloodLayout.setClickable(true);
			((TextView) rootView.findViewById(R.id.TV_blood)).setEnabled(true);
			((ImageView) rootView.findViewById(R.id.set_blood_enter))
					.setEnabled(true);
		}

		// 运动计步
		if (GalbsAllData.getHdConfig().ydjb == 0) {
			// Same rule with ydjb for the pedometer row.
			pedemoterLayout.setVisibility(View.GONE);
			pedemoterLayout.setClickable(false);
			((TextView) rootView.findViewById(R.id.TV_pedemoter))
					.setEnabled(false);
			((ImageView) rootView.findViewById(R.id.set_pedemoter_enter))
					.setEnabled(false);
		} else {
			pedemoterLayout.setVisibility(View.VISIBLE);
			pedemoterLayout.setClickable(true);
			((TextView) rootView.findViewById(R.id.TV_pedemoter))
					.setEnabled(true);
			((ImageView) rootView.findViewById(R.id.set_pedemoter_enter))
					.setEnabled(true);
		}

		// 照片
		int isOpenPhoto = GalbsAllData.getHdConfig().pzjk;
		// Unlike the rows above, the photo row shows only when pzjk is exactly 1, so a value of 2
		// hides it. Its click listener is attached only in the shown branch.
		photoLayout = (RelativeLayout) rootView.findViewById(R.id.RL_photo);
		if (1 == isOpenPhoto) {
			photoLayout.setVisibility(View.VISIBLE);
			photoLayout.setClickable(true);
			photoLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, ActivityPhoto.class);
					startActivity(intent);
				}
			});
			((TextView) rootView.findViewById(R.id.TV_photo)).setEnabled(true);
			((ImageView) rootView.findViewById(R.id.enter_photo))
					.setEnabled(true);
		} else {
			photoLayout.setVisibility(View.GONE);
			photoLayout.setClickable(false);
			((TextView) rootView.findViewById(R.id.TV_photo)).setEnabled(false);
			((ImageView) rootView.findViewById(R.id.enter_photo))
					.setEnabled(false);
		}

		// 久坐提醒
		if (GalbsAllData.getHdConfig().jztx == 0) {
			// A jztx of 0 hides the sedentariness row; the listener attached earlier stays in
			// place either way.
			sedentarinessLayout.setVisibility(View.GONE);
			sedentarinessLayout.setClickable(false);
			((TextView) rootView.findViewById(R.id.TV_sedentariness))
					.setEnabled(false);
			((ImageView) rootView.findViewById(R.id.set_sedentariness))
					.setEnabled(false);
		} else {
			sedentarinessLayout.setVisibility(View.VISIBLE);
			sedentarinessLayout.setClickable(true);
			((TextView) rootView.findViewById(R.id.TV_sedentariness))
					.setEnabled(true);
			((ImageView) rootView.findViewById(R.id.set_sedentariness))
					.setEnabled(true);
		}

		// 睡眠提醒
		if (GalbsAllData.getHdConfig().smtx == 0) {
			// With smtx 0 the sleep row is hidden and the switch forced off and unclickable. The
			// non-zero branch leaves the drawable to loadSleepSetting.
			sleepLayout.setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.TV_sleep)).setEnabled(false);
			sleepSwitch.setClickable(false);
			sleepSwitch.setBackgroundResource(R.drawable.switch_off);
		} else {
			sleepLayout.setVisibility(View.VISIBLE);
			((TextView) rootView.findViewById(R.id.TV_sleep)).setEnabled(true);
			sleepSwitch.setClickable(true);
		}

		// 时间段设置
		int isOpenTimeQuantum = GalbsAllData.getHdConfig().sjdjy;
		// As with photos, only an sjdjy of exactly 1 shows the time-period row and attaches its
		// listener.
		timeQuantumLayout = (RelativeLayout) rootView
				.findViewById(R.id.RL_time_quantum);
		if (1 == isOpenTimeQuantum) {
			timeQuantumLayout.setVisibility(View.VISIBLE);
			timeQuantumLayout.setClickable(true);
			timeQuantumLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openTimeQuantumSet();
				}
			});
			((TextView) rootView.findViewById(R.id.TV_time_quantum))
					.setEnabled(true);
			((ImageView) rootView.findViewById(R.id.set_time_quantum))
					.setEnabled(true);
		} else {
			timeQuantumLayout.setVisibility(View.GONE);
			timeQuantumLayout.setClickable(false);
			((TextView) rootView.findViewById(R.id.TV_time_quantum))
					.setEnabled(false);
			((ImageView) rootView.findViewById(R.id.set_time_quantum))
					.setEnabled(false);
		}

		// 找设备
		findDeviceLayout = (RelativeLayout) rootView
				.findViewById(R.id.RL_find_device);
		// Finding the device asks for confirmation first: the confirm button calls findDevice, and
		// cancel only dismisses.
		findDeviceLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				OnClickListener confirmL = new OnClickListener() {

					@Override
					public void onClick(View v) {

						findDevice();
					}
				};
				OnClickListener cancelL = new OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogHelper.dismiss();
					}
				};
				DialogHelper
						.showDialog(activity, getResources().getString(R.string.find_device), R.string.confirm_find_device,
								confirmL, cancelL);
			}
		});

		// 远程关机
		remoteCloseLayout = (RelativeLayout) rootView
				.findViewById(R.id.RL_remote_close_device);
		remoteCloseLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 两分钟内不允许重复操作
				if ((System.currentTimeMillis() - lastRemoteCloseTime) < 120000) {
					ToastUtils.show(activity, R.string.op_deny);
				} else {
					// The timestamp is taken when the prompt opens, not on confirm, so cancelling
					// the dialog also starts the two-minute block.
					lastRemoteCloseTime = System.currentTimeMillis();
					OnClickListener confirmL = new OnClickListener() {

						@Override
						public void onClick(View v) {
							remoteCloseDevice();
						}
					};
					OnClickListener cancelL = new OnClickListener() {

						@Override
						public void onClick(View v) {
							DialogHelper.dismiss();
						}
					};
					DialogHelper.showDialog(activity,
							getResources().getString(R.string.remote_close_device),
							R.string.confirm_close_devic, confirmL, cancelL);
				}
			}
		});

		// 恢复出厂设置: R.java names no id for this row, so the layout tags it
		rootView.findViewWithTag("reset_device").setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, ResetActivity.class));
			}
		});
	}

	/**
	 * isUpDate true refreshes the cache and label quietly. false is a user tap: it opens
	 * ActivityPowerModeSet with the current mode under request code 1, and the result is read back
	 * in onActivityResult.
	 */
	private void loadPowerMode(final Boolean isUpDate) {

		RequestHeader requestHeader = new RequestHeader(activity, RequestType.Module.SETTING,
				RequestType.Action.SETTING_POWER_MODE_INQUIRE);
		PositionRequest request = new PositionRequest(requestHeader);
		byte[] content = request.build().toByteArray();
		ByteArrayEntity reqEntitiy = new ByteArrayEntity(content);
		HttpClient.post(activity,
				activity.getResources().getString(R.string.url_setting_manager), reqEntitiy, null, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						// Transport failures toast only on user taps; timer and resume refreshes
						// fail silently.
						if (!isUpDate) {
							ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
						}

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							InqiuryPoweModeResp inqiuryPopwerModeResp = JsonParser.fromJson(responseString,
									InqiuryPoweModeResp.class);
							int state = inqiuryPopwerModeResp.getState();
							if (1 == state) {
								if (isUpDate) {
									if (GalbsAllData.getAppConfig() != null) {
										// The cache is written only on the refresh path; the
										// editor path leaves the cache alone.
										GalbsAllData.getAppConfig().batPat = inqiuryPopwerModeResp.getPowerMode();
									}
									showPowerMode(inqiuryPopwerModeResp.getPowerMode());
								} else {
									Intent intent = new Intent(activity, ActivityPowerModeSet.class);
									intent.putExtra("POWER_MODE_SET", inqiuryPopwerModeResp.getPowerMode());
									// Request code 1 ties this launch to the power-mode branch of
									// onActivityResult.
									startActivityForResult(intent, 1);
								}
							} else {
								// A non-success state toasts and is reported even on a silent
								// refresh, unlike in loadAlarmType.
								ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
								StateErrorHandler.showStateError(activity, "SettingFragment", state);
							}
						} catch (Exception e) {
							// parse JSON to model error
							if (!isUpDate) {
								ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
							}
						}
					}
				});

	}

	/**
	 * Sends the shutdown command through GAlHttp with a message string from HealthRequestBuilder,
	 * and reports the outcome in a message dialog that tells delivered apart from device offline.
	 */
	private void remoteCloseDevice() {
		RequestHeader requestHeader = new RequestHeader(activity, RequestType.Module.SETTING,
				RequestType.Action.SETTING_REMOTE_SHUTDWON);
		PositionRequest positionRequest = new PositionRequest(requestHeader);
		GAlHttp request = new GAlHttp(getString(R.string.url_setting_manager), positionRequest);
		String msg = HealthRequestBuilder.remoteShutdownMsg();
		request.post(activity, msg, new RequestCallBack() {
			@Override
			public void onRequestFailed(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showMessageDialog(activity, R.string.remote_close_device,
						R.string.close_device_fail);
			}

			@Override
			public void onRequestSucceeded(String body) {
				try {
					OnlyMsgIdResp onlyMsgIdResp = JsonParser.fromJson(body, OnlyMsgIdResp.class);
					List<OnlinePupil> onlinesItems = onlyMsgIdResp.getOnlineItems();
					// Defaults to online, so an empty list, or one with no entry for the stored
					// phone, counts as online. When several entries match, the last one wins:
					// [{A,0},{A,1}] with phone A gives 1.
					int mIsOnLine = 1;
					// A null list, or an entry with a null phone, throws inside the try and ends
					// in the failure dialog.
					if (onlinesItems.size() > 0) {
						int size = onlinesItems.size();
						String phone = AppSettings.getInstance().getPhone();
						for (int i = 0; i < size; i++) {
							if (onlinesItems.get(i).getPhone().equals(phone)) {
								mIsOnLine = onlinesItems.get(i).getOnline();
							}
						}
					}
					// State 1 with online 1 shows success; state 1 with any other online value
					// shows device-not-online; any other state shows failure.
					if (1 == onlyMsgIdResp.getState()) {
						if (1 == mIsOnLine) {
							showMessageDialog(activity, R.string.remote_close_device,
									R.string.close_device_sucess);
						} else {
							showMessageDialog(activity, R.string.remote_close_device,
									R.string.device_ont_online);
						}
					} else {
						showMessageDialog(activity, R.string.remote_close_device,
								R.string.close_device_fail);
					}
				} catch (Exception e) {
					showMessageDialog(activity, R.string.remote_close_device, R.string.close_device_fail);
				}

			}

		});
	}

	/**
	 * Maps the alarm type to its label: 1 network plus SMS, 2 network only, 3 SMS only. Other
	 * values leave the label unchanged.
	 */
	private void showAlarmType(int alarmType) {
		switch (alarmType) {
		case 1:
			alarmHintText.setText(R.string.network_sms);
			break;
		case 2:
			alarmHintText.setText(R.string.only_network);
			break;
		case 3:
			alarmHintText.setText(R.string.ony_sms);
		}
	}

	/**
	 * Same two modes as loadPowerMode: true refreshes silently, false opens
	 * ActivityAlarmReceiveType under request code 2.
	 */
	private void loadAlarmType(final Boolean isUpDate) {
		RequestHeader requestHeader = new RequestHeader(this.activity, RequestType.Module.SETTING,
				RequestType.Action.SETTING_NOTIFICATION_TYPE_INQUIRE);
		PositionRequest request = new PositionRequest(requestHeader);
		byte[] content = request.build().toByteArray();
		ByteArrayEntity reqEntitiy = new ByteArrayEntity(content);
		HttpClient.post(activity,
				activity.getResources().getString(R.string.url_setting_manager), reqEntitiy, null, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						if (!isUpDate) {
							ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							InqiuryAlarmTypeResp inquiryAlarmTypeResp = JsonParser.fromJson(
									responseString, InqiuryAlarmTypeResp.class);
							int state = inquiryAlarmTypeResp.getState();
							if (1 == state) {
								if (isUpDate) {
									if (GalbsAllData.getAppConfig() != null) {
										GalbsAllData.getAppConfig().msgRecType = inquiryAlarmTypeResp
												.getAlarmType();
									}
									showAlarmType(inquiryAlarmTypeResp.getAlarmType());
								} else {
									Intent intent = new Intent(activity, ActivityAlarmReceiveType.class);
									intent.putExtra("ALARM_RECEIVE_TYPE_SET", inquiryAlarmTypeResp
											.getAlarmType());
									startActivityForResult(intent, 2);
								}
							} else {
								// Unlike loadPowerMode, a bad state toasts only on user taps, but
								// it is passed to StateErrorHandler either way.
								if (!isUpDate) {
									ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
								}
								StateErrorHandler.showStateError(activity, "SettingFragment", state);
							}
						} catch (Exception e) {
							if (!isUpDate) {
								ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
							}
						}
					}
				});
	}

	/**
	 * Mirrors remoteCloseDevice with find-device messages. It is called only from the confirm
	 * button of the find dialog.
	 */
	private void findDevice() {
		RequestHeader requestHeader = new RequestHeader(activity, RequestType.Module.SETTING,
				RequestType.Action.SETTING_DEVICES_FIND);
		PositionRequest positionRequest = new PositionRequest(requestHeader);
		GAlHttp request = new GAlHttp(getString(R.string.url_setting_manager), positionRequest);
		String msg = HealthRequestBuilder.findDeviceMsg();
		request.post(activity, msg, new RequestCallBack() {
			@Override
			public void onRequestFailed(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showMessageDialog(activity, R.string.find_device,
						R.string.find_device_fail);
			}

			@Override
			public void onRequestSucceeded(String body) {
				try {
					OnlyMsgIdResp onlyMsgIdResp = JsonParser.fromJson(body, OnlyMsgIdResp.class);
					List<OnlinePupil> onlinesItems = onlyMsgIdResp.getOnlineItems();
					// Same online lookup as remoteCloseDevice: default 1, and the last entry
					// matching the stored phone wins.
					int mIsOnLine = 1;
					if (onlinesItems.size() > 0) {
						int size = onlinesItems.size();
						String phone = AppSettings.getInstance().getPhone();
						for (int i = 0; i < size; i++) {
							if (onlinesItems.get(i).getPhone().equals(phone)) {
								mIsOnLine = onlinesItems.get(i).getOnline();
							}
						}
					}
					if (1 == onlyMsgIdResp.getState()) {
						if (1 == mIsOnLine) {
							showMessageDialog(activity, R.string.find_device,
									R.string.find_device_sucess);
						} else {
							showMessageDialog(activity, R.string.find_device,
									R.string.device_ont_online);
						}

					} else {
						showMessageDialog(activity, R.string.find_device,
								R.string.find_device_fail);
					}
				} catch (Exception e) {
					showMessageDialog(activity, R.string.find_device,
							R.string.find_device_fail);
				}
			}

		});

	}

	/**
	 * flag 0 turns sleep monitoring off and 1 turns it on. The message body comes from
	 * HealthRequestBuilder; any other flag posts an empty string.
	 */
	private void switchSleep(final int flag) {
		RequestHeader requestHeader = new RequestHeader(this.activity, RequestType.Module.HEALTH,
				RequestType.Action.HEALTH_SLEEP_SWITCH);
		SleepSwitchRequest sleepRequest = new SleepSwitchRequest(requestHeader, 2, flag);
		GAlHttp request = new GAlHttp(getString(R.string.url_health_manager), sleepRequest);
		String msg = "";
		if (flag == 0) {
			msg = HealthRequestBuilder.sleepOffMsg();
		} else if (1 == flag) {
			msg = HealthRequestBuilder.sleepOnMsg();
		}
		request.post(activity, msg, new RequestCallBack() {
			@Override
			public void onRequestFailed(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				// Transport failures are reported through StateErrorHandler only, and the switch
				// image is left as it was.
				StateErrorHandler.showStateError(activity, "SettingFragment", -555);
			}

			@Override
			public void onRequestSucceeded(String body) {
				try {
					CommonResponse sleepResponse = JsonParser.fromJson(body, CommonResponse.class);
					int state = sleepResponse.getState();
					// On success both the cached isSleep and the switch image follow the requested
					// flag, so the next tap sends the opposite value.
					if (state == 1) {
						if (flag == 0) {
							if (GalbsAllData.getAppConfig() != null) {
								GalbsAllData.getAppConfig().isSleep = 0;
							}

							sleepSwitch.setBackgroundResource(R.drawable.switch_off);
						} else if (1 == flag) {
							if (GalbsAllData.getAppConfig() != null) {
								GalbsAllData.getAppConfig().isSleep = 1;
							}

							sleepSwitch.setBackgroundResource(R.drawable.switch_on);
						}
					} else {
						ToastUtils.show(activity, "设置失败");
						StateErrorHandler.showStateError(activity, "SettingFragment", state);
					}
				} catch (Exception e) {
					// parse JSON to model error
					e.printStackTrace();
					ToastUtils.show(activity, "设置失败");
				}
			}
		});

	}

	/**
	 * Queries the pedometer config. On state 1 it opens ActivityPedemoterSet with the whole parsed
	 * response as the "pedemoter_set" extra, which putExtra accepts only as a Serializable or
	 * Parcelable.
	 */
	private void openPedemoterSet() {
		RequestHeader requestHeader = new RequestHeader(activity, RequestType.Module.HEALTH,
				RequestType.Action.HEALTH_PEDOMETER_SETTING_INQUIRE);
		PositionRequest request = new PositionRequest(requestHeader);
		byte[] content = request.build().toByteArray();
		ByteArrayEntity reqEntitiy = new ByteArrayEntity(content);
		HttpClient
				.post(activity,
						activity.getResources().getString(R.string.url_health_manager), reqEntitiy, null, new TextHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString,
									Throwable throwable) {
								ToastUtils.show(activity, activity.getString(R.string.get_data_failure));

							}

							@Override
							public void onSuccess(int statusCode, Header[] headers, String responseString) {
								try {
									InquiryPedemoterCfgRsp inqiuryPedemoterCfgRsp = JsonParser.fromJson(
											responseString, InquiryPedemoterCfgRsp.class);
									int state = inqiuryPedemoterCfgRsp.getState();
									if (1 == state) {
										Intent intent = new Intent(activity, ActivityPedemoterSet.class);
										intent.putExtra("pedemoter_set", inqiuryPedemoterCfgRsp);
										startActivity(intent);
									} else {
										ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
										StateErrorHandler.showStateError(activity, "SettingFragment",
												state);
									}
								} catch (Exception e) {
									ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
								}
							}
						});
	}

	/**
	 * Same pattern for the blood config, under the extra key "Blood_set".
	 */
	private void openBloodSet() {
		RequestHeader requestHeader = new RequestHeader(activity, RequestType.Module.HEALTH,
				RequestType.Action.HEALTH_BLOOD_SETTING_INQUIRE);
		PositionRequest request = new PositionRequest(requestHeader);
		byte[] content = request.build().toByteArray();
		ByteArrayEntity reqEntitiy = new ByteArrayEntity(content);
		HttpClient
				.post(activity,
						activity.getResources().getString(R.string.url_health_manager), reqEntitiy, null, new TextHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString,
									Throwable throwable) {
								ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers, String responseString) {
								try {
									InquiryBloodCfgRes inquiryBloodCfgRes = JsonParser.fromJson(
											responseString, InquiryBloodCfgRes.class);
									int state = inquiryBloodCfgRes.getState();
									if (1 == state) {
										Intent intent = new Intent(activity, ActivityBloodSet.class);
										intent.putExtra("Blood_set", inquiryBloodCfgRes);
										startActivity(intent);
									} else {
										ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
										StateErrorHandler.showStateError(activity, "SettingFragment",
												state);
									}
								} catch (Exception e) {
									ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
								}
							}
						});
	}

	/**
	 * Same pattern for the temperature config, under the extra key "temperature_set".
	 */
	private void openTemperatureSet() {
		RequestHeader requestHeader = new RequestHeader(activity, RequestType.Module.HEALTH,
				RequestType.Action.HEALTH_THERMOMETER_SETTINT_INQUIRE);
		PositionRequest request = new PositionRequest(requestHeader);
		byte[] content = request.build().toByteArray();
		ByteArrayEntity reqEntitiy = new ByteArrayEntity(content);
		HttpClient
				.post(activity,
						activity.getResources().getString(R.string.url_health_manager), reqEntitiy, null, new TextHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString,
									Throwable throwable) {
								ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers, String responseString) {
								try {
									InquirTemperatureCfgRsp inquirTemperatureCfgRsp = JsonParser
											.fromJson(responseString,
													InquirTemperatureCfgRsp.class);
									int state = inquirTemperatureCfgRsp.getState();
									if (1 == state) {
										Intent intent = new Intent(activity,
												ActivityTemperatureSet.class);
										intent.putExtra("temperature_set",
												inquirTemperatureCfgRsp);
										startActivity(intent);
									} else {
										ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
										StateErrorHandler.showStateError(activity, "SettingFragment",
												state);
									}
								} catch (Exception e) {
									ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
								}
							}
						});
	}

	/**
	 * Same pattern for the time-period config on the setting endpoint. Only a transport failure
	 * uses the dedicated get_time_quantum_fail message.
	 */
	private void openTimeQuantumSet() {
		RequestHeader requestHeader = new RequestHeader(activity, RequestType.Module.SETTING,
				RequestType.Action.SETTING_TIMEQUANTUM_TYPE_INQUIRE);
		PositionRequest request = new PositionRequest(requestHeader);
		byte[] content = request.build().toByteArray();
		ByteArrayEntity reqEntitiy = new ByteArrayEntity(content);
		HttpClient
				.post(activity,
						activity.getResources().getString(R.string.url_setting_manager),
						reqEntitiy, null, new TextHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString,
									Throwable throwable) {
								ToastUtils.show(activity, activity.getString(R.string.get_time_quantum_fail));
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers, String responseString) {
								try {
									InquiryTQDataResp tqResp = JsonParser.fromJson(
											responseString, InquiryTQDataResp.class);
									int state = tqResp.getState();
									if (1 == state) {
										Intent intent = new Intent(activity, TimeQuantumActivity.class);
										intent.putExtra("TimeQuantum_set", tqResp);
										startActivity(intent);
									} else {
										ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
										StateErrorHandler.showStateError(activity, "SettingFragment",
												state);
									}
								} catch (Exception e) {
									ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
								}
							}
						});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from loadPowerMode and 2 from loadAlarmType. A missing power-mode
		// extra defaults to 0 (power save); a missing alarm-type extra defaults to 1 (network plus
		// SMS).
		switch (requestCode) {
		case 1:
			showPowerMode(data.getIntExtra("POWER_MODE_SET", 0));
			break;
		case 2:
			showAlarmType(data
					.getIntExtra("ALARM_RECEIVE_TYPE_SET", 1));
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is only inflated here. Binding happens in onResume, after activity has been set
		// just below.
		rootView = inflater.inflate(R.layout.fragment_setting, container, false);
		activity = getActivity();
		// First refresh 1000 ms after creation, then every 1800000 ms, which is every 30 minutes.
		timer.schedule(timerTask, 1000, 1800000);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops any further timer runs; this Timer cannot schedule tasks again
		// afterwards.
		timer.cancel();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Shown again through a hide/show transaction: rebinds to pick up config changes and fetch
		// fresh values, just as onResume does.
		if (!hidden) {
			bindViews(rootView);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		bindViews(rootView);
	}
}
