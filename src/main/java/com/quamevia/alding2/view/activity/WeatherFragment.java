/*
 * Shows current weather and a short forecast for the currently selected pupil's device, reading a
 * local cache first and otherwise asking the server. The request only starts the exchange: the
 * server's answer is checked just for state and the pupil's online flag, while the weather itself
 * arrives as message 1 on the static WeatherHandler and is drawn by handlePushResult, which also
 * rewrites the cache. Message 8 reloads the current pupil and requests again. The destroyed flag,
 * set in onCreateView and onDestroy, lets late network or timeout callbacks skip showing dialogs
 * once the fragment is gone.
 */
package com.quamevia.alding2.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevia.alding2.R;
import com.quamevia.alding2.request.PositionRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.dao.PupilInfo;
import com.quamevia.alding2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.alding2.effects.dialog.CustomProgressDialog;
import com.quamevia.alding2.entity.CommonResponse;
import com.quamevia.alding2.entity.GalbsAllData;
import com.quamevia.alding2.entity.OnlyMsgIdResp;
import com.quamevia.alding2.entity.WeatherDataJson;
import com.quamevia.alding2.entity.WeatherPushResp;
import com.quamevia.alding2.utils.GAlHttp;
import com.quamevia.alding2.utils.HealthRequestBuilder;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.alding2.utils.WeatherCache;
import com.quamevia.alding2.view.DialogHelper;
import com.quamevia.commons.util.JsonParser;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.Header;

public class WeatherFragment extends Fragment {
	/**
	 * Replaced with a handler for the new instance on every onCreateView, so messages always reach
	 * the most recently created fragment.
	 */
	public static WeatherHandler handler = null;
	private TextView todayCity = null; // 当前城市
	private ImageView refreshButton = null;// 刷新天气按钮

	private ImageView todayIcon = null; // 今天天气图标
	private TextView todayWeek = null; // 今天星期几
	private TextView todayTemperature = null;// 今天气温
	private TextView todayCloud = null; // 今天气象
	private TextView todayWind = null; // 今天风向
	private TextView airQuality = null; // 空气质量
	private TextView oneDayWeekDate = null;
	private ImageView oneDayImage = null;
	private TextView oneDayTemperature = null;
	private TextView oneDayCloud = null;
	private TextView oneDayWind = null;

	private TextView twoDayWeekDate = null;
	private ImageView twoDayImage = null;
	private TextView twoDayTemperature = null;
	private TextView twoDayCloud = null;
	private TextView twoDayWind = null;

	private TextView threeDayWeekDate = null;
	private ImageView threeDayImage = null;
	private TextView threeDayTemperature = null;
	private TextView threeDayCloud = null;
	private TextView threeDayWind = null;
	private TextView todayUvIndex = null;
	private TextView todaySunrise = null;
	private TextView todaySunset = null;
	private Activity activity;
	private boolean destroyed;
	private LayoutInflater layoutInflater;
	private ViewGroup container;
	/**
	 * Read in onCreateView and refreshed by message 8; the request callback compares its phone
	 * with each online item, so it must be set before requestWeather runs.
	 */
	private PupilInfo currentPupil;

	public static final class WeatherHandler extends Handler {
		/**
		 * Held weakly so a pending message does not keep a destroyed fragment alive.
		 */
		WeakReference<WeatherFragment> fragmentRef;

		public WeatherHandler(WeatherFragment fragment) {
			fragmentRef = new WeakReference<WeatherFragment>(fragment);
		}

		@Override
		public void dispatchMessage(Message msg) {
			try {
				// If the fragment has been collected this is null and the call below throws, which
				// the surrounding catch absorbs along with any other failure.
				WeatherFragment fragment = fragmentRef.get();
				switch (msg.what) {
				case 1:
					fragment.handlePushResult((WeatherPushResp) msg.obj);
					break;
				case 8: // Accounts switched to another device (through PupilInfoPage): ask for that one's weather
					fragment.currentPupil = PupilInfoDaoImpl.getInstance().getCurrPupil();
					fragment.requestWeather();
					break;
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * 向服务器请求天气信息
	 */
	private void requestWeather() {

		// 拿到要请求的天气信息在服务器中的url地址
		String url = getString(R.string.url_position);

		// 构造请求头
		RequestHeader header = new RequestHeader(activity,
				RequestType.Module.LOCATION,
				RequestType.Action.LOCATION_WEATHER);
		PositionRequest requestBody = new PositionRequest(header);// 将ActionId和Module统一整合PositionRequest中
		// 发送请求到服务器当中
		GAlHttp request = new GAlHttp(url, requestBody);
		/*
		 * 先从GalbsAllData中判断是否需要连接网络，如果需要，再发送http
		 * 请求，如果不需要，直接弹出toast提示天气功能关闭
		 */
		// 相关配置可能为空，需要先判断相关配置是否为空，
		// 为空时默认天气功能开启
		String param = HealthRequestBuilder.buildWeatherParams();
		// A missing config counts as weather enabled; with a config, only wztq == 0 blocks the
		// request, e.g. wztq 1 sends it and wztq 0 only shows the toast.
		if (null == GalbsAllData.getHdConfig()
				|| GalbsAllData.getHdConfig().wztq != 0) {
			request.post(activity, param, new GAlHttp.RequestCallBack() {
				@Override
				public void onRequestFailed(int statusCode, Header[] headers,
						String responseData, Throwable error) {
					DialogHelper.dismissProgress();
					ToastUtils.show(activity,
							R.string.network_exception);
				}

				@Override
				public void onRequestSucceeded(String responseData) {
					try {
						OnlyMsgIdResp response = JsonParser.fromJson(responseData,
								OnlyMsgIdResp.class);
						// State 1 means the request was accepted; the weather data is not in this
						// response and comes later through handlePushResult.
						int state = response.getState();
						switch (state) {
						case 1:
							List<CommonResponse.OnlinePupil> items = response
									.getOnlineItems();
							for (CommonResponse.OnlinePupil item : items) {
								String phone = item.getPhone();
								// Only the entry whose phone matches the current pupil matters; if
								// that device is online nothing happens here and the progress
								// dialog stays until the push result or its timeout.
								if (currentPupil.getPhone().equals(phone)) {
									// 在线解析
									int online = item.getOnline();
									if (online == 0) {
										// 用户不在线
										if (destroyed) {
											return;
										}
										DialogHelper.dismissProgress();
										try {
											DialogHelper
													.showMessageDialog(activity,
															activity.getString(R.string.fresh_weather),
															activity.getString(R.string.user_offline_please_try_later),
															new View.OnClickListener() {

																@Override
																public void onClick(
																		View v) {
																	DialogHelper
																			.dismiss();

																}
															});
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
							break;
						default:
							DialogHelper.dismissProgress();
							ToastUtils
									.show(activity,
											activity.getString(R.string.get_weather_failure));
							// Any state other than 1 gets both the generic failure toast and the
							// state-specific message.
							StateErrorHandler.showStateError(activity,
									"tcd.galbs.view.activity/WeatherFragment",
									state);
							break;
						}
					} catch (Exception e) {
						// Covers unparsable JSON and a null item list or null current pupil in the
						// loop above.
						DialogHelper.dismissProgress();
						ToastUtils.show(activity,
								activity.getString(R.string.get_weather_failure));
					}
				}
			});
		} else {
			ToastUtils.show(activity, R.string.no_support_wztq,
					Toast.LENGTH_LONG);
		}
	}

	// 查找并绑定组件
	private void bindViews(View view) {
		todayCity = (TextView) view.findViewById(R.id.today_weather);
		refreshButton = (ImageView) view.findViewById(R.id.IV_weather_refersh);

		todayIcon = (ImageView) view.findViewById(R.id.IV_weather_Image);// 插入图标
		todayWeek = (TextView) view.findViewById(R.id.TV_today_week);
		todayTemperature = (TextView) view
				.findViewById(R.id.TV_today_temparature);// 插入气温
		todayWind = (TextView) view.findViewById(R.id.TV_wind);// 插入风向
		airQuality = (TextView) view.findViewById(R.id.TV_qir_quality);// 插入空气质量

		oneDayWeekDate = (TextView) view.findViewById(R.id.TV_oneday_week_date);
		oneDayImage = (ImageView) view.findViewById(R.id.IV_oneday_image);
		oneDayTemperature = (TextView) view
				.findViewById(R.id.TV_oneday_temparature);
		oneDayCloud = (TextView) view.findViewById(R.id.TV_oneday_cloud);
		oneDayWind = (TextView) view.findViewById(R.id.TV_oneday_wind);

		twoDayWeekDate = (TextView) view.findViewById(R.id.TV_twoday_week_date);
		twoDayImage = (ImageView) view.findViewById(R.id.IV_twoday_image);
		twoDayTemperature = (TextView) view
				.findViewById(R.id.TV_twoday_temparature);
		twoDayCloud = (TextView) view.findViewById(R.id.TV_twoday_cloud);
		twoDayWind = (TextView) view.findViewById(R.id.TV_twoday_wind);

		threeDayWeekDate = (TextView) view
				.findViewById(R.id.TV_threeday_week_date);
		threeDayImage = (ImageView) view.findViewById(R.id.IV_threeday_image);
		threeDayTemperature = (TextView) view
				.findViewById(R.id.TV_threeday_temparature);
		threeDayCloud = (TextView) view.findViewById(R.id.TV_threeday_cloud);
		threeDayWind = (TextView) view.findViewById(R.id.TV_threeday_wind);

		// 设置子组件构件可点击属性
		refreshButton.setClickable(true);
		// 手动刷新天气信息onclick接口
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress dialog is only shown when an app config exists and the selected
				// pupil belongs to the current guardian, but the request below is sent in every
				// case.
				if (GalbsAllData.getAppConfig() != null) {
					boolean currentPupilIsGuardian = Activity_login
							.containsCurrentGuardian(GalbsAllData
									.getAppConfig().guardianItems);
					// 判断当前所选择的学生是，是不是当前所耦合的监护人的身份

					if (currentPupilIsGuardian) {
						// 开启dialog
						CustomProgressDialog.OnTimeoutListener progressCallback = new CustomProgressDialog.OnTimeoutListener() {
							@Override
							public void onTimeout() {
								// The timeout may fire after onDestroy, so the failure dialog is
								// skipped then.
								if (!destroyed) {
									try {
										DialogHelper
												.showMessageDialog(activity,
														activity.getString(R.string.fresh_weather),
														activity.getString(R.string.get_weather_failure),
														new View.OnClickListener() {

															@Override
															public void onClick(
																	View v) {
																DialogHelper
																		.dismiss();

															}
														});
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						};
						// 40000 ms is the wait before onTimeout shows the failure dialog if no
						// push result has dismissed the progress first.
						DialogHelper.showProgress(activity, activity.getString(R.string.geting_weather), 40000, progressCallback);
						DialogHelper.setOnTimeoutListener(progressCallback);
					}
				}
				requestWeather();
			}
		});

	}

	// 根据天气信息判断设置天气图标
	private void setWeatherIcon(ImageView view, String weather) {

		// Checks run in order with no else, so a later match overrides an earlier one: "夜间多云" also
		// contains "多云" and ends with the night icon, and "局部有晴" also contains "晴" and ends with
		// the partly-sun icon. Text matching none keeps the previous image.
		if (weather.contains("多云"))
			view.setImageResource(R.drawable.clound);
		if (weather.contains("夜间多云"))
			view.setImageResource(R.drawable.clound_night);
		if (weather.contains("晴"))
			view.setImageResource(R.drawable.sun);
		if (weather.contains("局部有晴"))
			view.setImageResource(R.drawable.partly_sun);
		if (weather.contains("局部多云"))
			view.setImageResource(R.drawable.partly_clound);
		if (weather.contains("雨"))
			view.setImageResource(R.drawable.rain);
		if (weather.contains("雪"))
			view.setImageResource(R.drawable.snow);
		if (weather.contains("闪电"))
			view.setImageResource(R.drawable.lightning);
		if (weather.contains("雷电"))
			view.setImageResource(R.drawable.thunder);

	}

	// 将数据显示到组件中
	private void showWeather(WeatherDataJson weatherdata) {
		// Data is drawn only when status is "success", error is 0 and the summary exists;
		// otherwise every view keeps its previous content.
		if (weatherdata != null
				&& weatherdata.getStatus().equals("success")
				&& weatherdata.getError() == 0
				&& weatherdata.getWeatherSum() != null) {

			todayCity.setText(weatherdata.getWeatherSum().getCurrentCity());

			// Entry 0 fills the today row and entries 1 to 3 fill the three forecast rows; with,
			// say, 2 entries only today and the first forecast row change and the others keep old
			// values.
			if (weatherdata.getWeatherSum().getWeatherData() != null) {
				int weather_data_num = weatherdata.getWeatherSum()
						.getWeatherData().size();

				if (weather_data_num >= 1) {
					setWeatherIcon(todayIcon, weatherdata.getWeatherSum()
							.getWeatherData().get(0).getWeather());
					todayWeek.setText(weatherdata.getWeatherSum()
							.getWeatherData().get(0).getDate());
					todayTemperature.setText(weatherdata.getWeatherSum()
							.getWeatherData().get(0).getTemperature());
					todayWind.setText(weatherdata.getWeatherSum()
							.getWeatherData().get(0).getWind());

					// 根据空气质量等级来注入字样
					String level = "";
					int pm_level = 0;

					// An empty pm25 string leaves the level at 0, which maps to the first band; a
					// non-numeric string throws NumberFormatException out of this method.
					if (!weatherdata.getWeatherSum().getpm25().equals(""))
						pm_level = Integer.valueOf(weatherdata.getWeatherSum()
								.getpm25());
					// Bands: up to 50, 51–100, 101–150, 151–200, above 200; e.g. "120" parses to
					// 120 and falls in the third band, slight pollution.
					if (pm_level <= 50)
						level = activity.getString(R.string.weather_fine);
					else if (pm_level > 50 && pm_level <= 100)
						level = activity.getString(R.string.weather_good);
					else if (pm_level > 100 && pm_level <= 150)
						level = activity
								.getString(R.string.weather_slight_pollution);
					else if (pm_level > 150 && pm_level <= 200)
						level = activity
								.getString(R.string.weather_middle_level_pollution);
					else if (pm_level > 200 && pm_level <= 300)
						level = activity
								.getString(R.string.weather_severe_pollution);
					else if (pm_level > 300)
						level = activity
								.getString(R.string.weather_severe_pollution);
					airQuality.setText(level);
				}
				if (weather_data_num >= 2) {
					// Forecast rows use the same keyword matching as today but with the smaller
					// drawable set, and also show the raw weather text.
					setNextDayWeatherIcon(oneDayImage, weatherdata
							.getWeatherSum().getWeatherData().get(1)
							.getWeather());
					oneDayWeekDate.setText(weatherdata.getWeatherSum()
							.getWeatherData().get(1).getDate());
					oneDayTemperature.setText(weatherdata.getWeatherSum()
							.getWeatherData().get(1).getTemperature());
					oneDayCloud.setText(weatherdata.getWeatherSum()
							.getWeatherData().get(1).getWeather());
					oneDayWind.setText(weatherdata.getWeatherSum()
							.getWeatherData().get(1).getWind());
				}
				if (weather_data_num >= 3) {
					setNextDayWeatherIcon(twoDayImage, weatherdata
							.getWeatherSum().getWeatherData().get(2)
							.getWeather());
					twoDayWeekDate.setText(weatherdata.getWeatherSum()
							.getWeatherData().get(2).getDate());
					twoDayTemperature.setText(weatherdata.getWeatherSum()
							.getWeatherData().get(2).getTemperature());
					twoDayCloud.setText(weatherdata.getWeatherSum()
							.getWeatherData().get(2).getWeather());
					twoDayWind.setText(weatherdata.getWeatherSum()
							.getWeatherData().get(2).getWind());
				}
				if (weather_data_num >= 4) {
					setNextDayWeatherIcon(threeDayImage, weatherdata
							.getWeatherSum().getWeatherData().get(3)
							.getWeather());
					threeDayWeekDate.setText(weatherdata.getWeatherSum()
							.getWeatherData().get(3).getDate());
					threeDayTemperature.setText(weatherdata.getWeatherSum()
							.getWeatherData().get(3).getTemperature());
					threeDayCloud.setText(weatherdata.getWeatherSum()
							.getWeatherData().get(3).getWeather());
					threeDayWind.setText(weatherdata.getWeatherSum()
							.getWeatherData().get(3).getWind());
				}
			}

		}
	}

	private void handlePushResult(WeatherPushResp response) {
		// Only op status 1 counts as success; every outcome dismisses the progress dialog.
		if (1 == response.getOpStatus()) {
			DialogHelper.dismissProgress();
			WeatherDataJson weatherData = response.getWeatherData();
			if (weatherData != null) {
				showWeather(weatherData);

				try {
					// Written to the same file onCreateView reads, so the next creation shows this
					// data without a request; a write failure is only logged and the shown weather
					// stands.
					WeatherCache
							.saveWeather("weather_data.xml",
									weatherData, activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else {
			// 天气请求失败
			DialogHelper.dismissProgress();
			ToastUtils.show(activity,
					activity.getString(R.string.get_weather_failure));
		}
	}

	/**
	 * 预测未来三天天气信息设置
	 */
	private void setNextDayWeatherIcon(ImageView view, String weather) {
		if (weather.contains("多云"))
			view.setImageResource(R.drawable.clounds);
		if (weather.contains("夜间多云"))
			view.setImageResource(R.drawable.clound_nights);
		if (weather.contains("晴"))
			view.setImageResource(R.drawable.suns);
		if (weather.contains("局部有晴"))
			view.setImageResource(R.drawable.partly_suns);
		if (weather.contains("局部多云"))
			view.setImageResource(R.drawable.partly_clounds);
		if (weather.contains("雨"))
			view.setImageResource(R.drawable.rains);
		if (weather.contains("雪"))
			view.setImageResource(R.drawable.snows);
		if (weather.contains("闪电"))
			view.setImageResource(R.drawable.lightnings);
		if (weather.contains("雷电"))
			view.setImageResource(R.drawable.thunders);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Cleared here because a fragment instance can get a new view after a previous onDestroy
		// set it.
		destroyed = false;
		layoutInflater = inflater;
		this.container = container;

		View view = inflater.inflate(R.layout.weather, container, false);
		activity = getActivity();
		// Created before any request starts, so a push arriving later reaches this instance.
		handler = new WeatherHandler(this);
		// Views must be bound before showWeather runs on cached data just below.
		bindViews(view);
		currentPupil = PupilInfoDaoImpl.getInstance().getCurrPupil();
		try {
			WeatherDataJson readFromCache = WeatherCache
					.readWeather("weather_data.xml", activity);
			// A cache hit shows stored data and sends no request; the refresh button is then the
			// way to ask the server.
			if (null != readFromCache) {
				// 显示在页面
				showWeather(readFromCache);
			} else {
				// 向服务器请求
				requestWeather();
			}
		} catch (IOException e) {
			// A cache read error is only logged, so the screen stays empty and no request is sent.
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public void onDestroy() {
		// Set before dismissing so callbacks that run afterwards do not open new dialogs.
		destroyed = true;
		DialogHelper.dismissProgress();
		DialogHelper.dismiss();
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
