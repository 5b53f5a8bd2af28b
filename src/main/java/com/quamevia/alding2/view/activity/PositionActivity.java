/*
 * Finds and shows the current pupil's latest location on a Baidu map, and draws the pupil's
 * electronic fences as circles. onCreate builds the marker views and the map fragment, then sends
 * a location request and a fence query. A poll-mode location reply, or a guardian-list reply after
 * an SMS, sets the startTime/endTime window and schedules queryTrack through the static handler. A
 * what-1 message on that handler delivers a pushed result and stops polling. Both paths save the
 * newest track and battery to AppSettings, notify two other handlers and call showTrack.
 */
package com.quamevia.alding2.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.request.PositionRequest;
import com.quamevia.alding2.request.PupilInfoRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.request.TrackQueryRequest;
import com.quamevia.alding2.dao.EleFence;
import com.quamevia.alding2.dao.PupilInfo;
import com.quamevia.alding2.dao.Track;
import com.quamevia.alding2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.alding2.effects.dialog.CustomProgressDialog;
import com.quamevia.alding2.entity.CommonResponse;
import com.quamevia.alding2.entity.FetchFencesResp;
import com.quamevia.alding2.entity.GalbsAllData;
import com.quamevia.alding2.entity.LocationPushResp;
import com.quamevia.alding2.entity.LocationResp;
import com.quamevia.alding2.entity.QueryGuardianResponseInfo;
import com.quamevia.alding2.entity.TrackFindResp;
import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.alding2.utils.BatteryIcons;
import com.quamevia.alding2.utils.CoordinateConverter;
import com.quamevia.alding2.utils.GAlHttp;
import com.quamevia.alding2.utils.HealthRequestBuilder;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.alding2.view.DialogHelper;
import com.quamevia.commons.DateFormats;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.commons.util.NetworkChecker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 孩子位置信息
 */
public class PositionActivity extends BaseSwipeBackActivity implements
		View.OnClickListener,InfoWindow.OnInfoWindowClickListener {

    /**
     * Added to position_new_fragment in initMapViews; its map is read in onStart.
     */
    SupportMapFragment mapFragment;
    View markerView;
    View markerInfoLayout;
    private TextView timeText;
    private TextView locationText;
    ImageView onlineIcon;
    /**
     * Created when the activity is constructed and recycled in onDestroy.
     */
    BitmapDescriptor markerIcon =
            BitmapDescriptorFactory.fromResource(R.drawable.map_mark_head);
    /**
     * Filled by queryFences, which clears and refills it on each successful reply.
     */
    List<EleFence> fences;
    /**
     * Holds the newest track seen, taken from the end of a result list.
     */
    private Track lastTrack;
    private BaiduMap baiduMap;
    /**
     * startTime and endTime bound the track query. positionCallback or requestGuardianList writes
     * both before pollRunnable is posted, so queryTrack must not run before one of them has.
     */
    private String startTime;
    private String endTime;
    private Runnable pollRunnable;
    /**
     * Counts the empty track replies in the current polling chain.
     */
    private int retryCount = 0;
    private LocationResp locationResp;
    private PupilInfo pupil;
    private ImageView headImage;
    ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions imageOptions;
    PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();
    /**
     * markerWindow carries the full marker with time, address and battery; headWindow is the same
     * view with that part hidden. showTrack rebuilds both on each call.
     */
    private InfoWindow markerWindow;
    private InfoWindow headWindow;
    /**
     * Keeps the last track and battery, so a zero battery from the server can fall back to the
     * saved value.
     */
    private AppSettings trackCache = AppSettings.getInstance();
    TextView batteryText;
    ImageView batteryIcon;
    /**
     * Used by the battery icon in initMapViews before any track arrives; each later result
     * overwrites it.
     */
    private int battery = 50;
    // Reloads the head photo and switches the map to the head-only info window
    private Runnable windowRunnable = new Runnable() {

        @Override
        public void run() {
            // Does nothing until showTrack has built headWindow and onStart has fetched the map;
            // any exception here is dropped.
            try {
                    if(baiduMap!=null&&headWindow!=null){
                        imageLoader.displayImage(
                                pupilDao.getCurrPupil().getHdUrl(), headImage,
                                imageOptions);
                        baiduMap.showInfoWindow(headWindow);


                    }
            } catch (Exception e) {

            }
        }
    };

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.position_activity);

		// initData must run first: it creates the handler that requestPosition uses and the image
		// options that initMapViews passes to the loader.
		initData();
		initMapViews();
		requestPosition();
        queryFences();
	}

	@Override
	protected void onDestroy() {
		markerIcon.recycle();
        // Cancels a pending poll and a pending window switch, so neither runs against this
        // finished activity.
        handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Sets up the state that the later steps share: the fence list, the current pupil, the
	 * handler, the poll task and the image options.
	 */
	private void initData() {
        fences = new ArrayList<EleFence>();
        pupil = PupilInfoDaoImpl.getInstance().getCurrPupil();
		// The handler is a static field, so each new instance replaces the previous one's handler.
		// It holds only a weak reference to this activity.
		handler = new PositionHandler(this);
		// The query is wrapped in a task and posted with a delay, so handler.removeCallbacks can
		// cancel a scheduled query.
		pollRunnable = new Runnable() {

			@Override
			public void run() {
				queryTrack();
			}
		};

		// Turns the header's right button into the refresh control, and its clicks go to onClick.
		rightButton.setBackgroundResource(R.drawable.weather_refersh);
		rightButton.setOnClickListener(this);
		imageOptions = new DisplayImageOptions.Builder()
				.imageScaleType(
						ImageScaleType.IN_SAMPLE_INT)
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisk(true)
				.build();
	}

	/**
	 * Builds the one marker view that both info windows are rendered from, then adds the map
	 * fragment.
	 */
	private void initMapViews() {
        // Inflated with no parent, so WRAP_CONTENT layout params are set explicitly.
        markerView = View.inflate(this, R.layout.map_mark_local_position, null);
        markerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        timeText = (TextView) markerView.findViewById(
                R.id.map_mark_position_time);
        locationText = (TextView) markerView.findViewById(
                R.id.map_mark_position_text);
        onlineIcon = (ImageView) markerView.findViewById(
                R.id.map_mark_online_img);
        batteryText = (TextView) markerView
                .findViewById(R.id.map_mark_battery_vol);
        batteryIcon = (ImageView) markerView
                .findViewById(R.id.image_battery_vol);
        // Uses the default battery value until a track result sets a real one.
        int battery_id = BatteryIcons.getBatteryIcon(context, battery);
        batteryIcon.setBackgroundResource(battery_id);
        headImage = (ImageView) markerView
                .findViewById(R.id.map_mark_head_photo);
        // The head photo is loaded with caching in memory and on disk, and the placeholder is
        // shown while loading or for an empty URL.
        imageLoader.displayImage(
                pupilDao.getCurrPupil().getHdUrl(), headImage,
                imageOptions);
        markerInfoLayout = markerView.findViewById(R.id.map_mark_position);
        MapStatus status = new MapStatus.Builder()
                // 地图初始倾斜角度
                .overlook(-20f)
                        // 地图缩放级别
                .zoom(15).build();
        // Compass and zoom buttons are turned off, and the starting status sets the tilt and zoom
        // 15.
        mapFragment= SupportMapFragment
                .newInstance(new BaiduMapOptions().mapStatus(status)
                        .compassEnabled(false).zoomControlsEnabled(false));
        // Adds the map fragment to its container
        getSupportFragmentManager().beginTransaction()
                .add(R.id.position_new_fragment, mapFragment,"position_new").commit();
    }

	/**
	 * Called by the progress dialog when its timeout passes. It shows a message only if the
	 * activity is still alive, and that message's button closes both the message and the progress
	 * dialog.
	 */
	private CustomProgressDialog.OnTimeoutListener progressListener = new CustomProgressDialog.OnTimeoutListener() {
		private View.OnClickListener dismissListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogHelper.dismiss();
				DialogHelper.dismissProgress();
			}
		};

		@Override
		public void onTimeout() {
			if (!isFinishing()) {
                DialogHelper.showMessageDialog(PositionActivity.this,
                            getString(R.string.get_position),
                        getString(R.string.get_position_timeout),
                        dismissListener);
			}
		}
	};

	/**
	 * Starts a location lookup: it shows a progress dialog, then posts the location params unless
	 * the device config turns the feature off.
	 */
	private void requestPosition() {
		// Resetting here gives every manual refresh a fresh six-query budget; a poll still pending
		// from an earlier refresh is dropped so only one chain uses it.
		retryCount = 0;
		handler.removeCallbacks(pollRunnable);
		if (!isFinishing()) {
            // This dialog is closed by whichever path ends the lookup: a track, a push result, an
            // error or the timeout listener.
            DialogHelper.showProgress(this,
                        getString(R.string.geting_position), 100000,
                        progressListener);
		}

		RequestHeader header = new RequestHeader(
				this, RequestType.Module.LOCATION,
				RequestType.Action.LOCATION);
		PositionRequest posRequest = new PositionRequest(header);
		GAlHttp httpRequest = new GAlHttp(
				getString(R.string.url_position),
				posRequest);
        // After an SMS is sent, the listener attached here continues the lookup through
        // requestGuardianList.
        httpRequest.setOnSmsListener(smsListener);
		// When the config reports ssdw as 0, no request is sent. A missing config counts as
		// supported.
		if (GalbsAllData.getHdConfig() != null
				&& GalbsAllData.getHdConfig().ssdw == 0) {
            Toast.makeText(this, R.string.no_support_ddsw,
                        Toast.LENGTH_LONG).show();
            DialogHelper.dismissProgress();
		} else {
			httpRequest.post(this, HealthRequestBuilder.buildPositionParams(),
                        positionCallback);
		}
	}

	/**
	 * After GAlHttp reports an SMS as sent, the time window comes from the guardian-list reply's
	 * server time instead of a location reply.
	 */
	private GAlHttp.SmsListener smsListener = new GAlHttp.SmsListener() {

		@Override
		public void onSmsError(Throwable e) {
            ToastUtils.show(
                        PositionActivity.this,
                        getString(R.string.send_sms_failure_please_permission),
                    Toast.LENGTH_LONG);
		}

		@Override
		public void onSmsSent() {
            requestGuardianList();
		}
	};

	/**
	 * On success this only marks the pupil online or offline. In poll mode it also sets the query
	 * window and schedules the first track query.
	 */
	private GAlHttp.RequestCallBack positionCallback = new GAlHttp.RequestCallBack() {

		@Override
		public void onRequestFailed(int statusCode, Header[] headers,
				String content, Throwable error) {
            // Every HTTP failure callback in this class passes the same -555 code.
            StateErrorHandler.showStateError(
                        PositionActivity.this, "PositionActivity", -555);
            DialogHelper.dismissProgress();
		}

		@Override
		public void onRequestSucceeded(String content) {
			// An empty body does nothing, so the progress dialog stays open until its timeout.
			if (!TextUtils.isEmpty(content)) {
				try {
					locationResp = JsonParser.fromJson(content,
							LocationResp.class);
					int state = locationResp.getState();
					if (state == 1) {
						List<CommonResponse.OnlinePupil> items = locationResp.getOnlineItems();
						// Only the entry whose phone equals the current pupil's is acted on. If
						// none matches, nothing is scheduled and the dialog stays open.
						for (CommonResponse.OnlinePupil item : items) {
							String phone = item.getPhone();
							if (pupil.getPhone().equals(
									phone)) {
								if (item.getOnline() == 1) {
									pupil.setIsOnline(true);
									// In any other receive mode no poll is scheduled here. The
									// dialog then waits for a what-1 push message, which
									// handlePushResult handles, or for its timeout.
									if (LocationResp.LocationMode.LOCATION_MODE_POLL.getIndex() == locationResp
											.getDataReceMode()) {
										// Query window: 30 s before to 5 min after the server time
										startTime = locationResp.getServerTime();
										// A server time the format cannot parse throws here and
										// reaches the catch below, which closes the dialog and
										// shows the abnormal-data toast.
										long millis = DateFormats.DATE_TIME_FORMAT.parse(startTime).getTime();
										startTime = DateFormats.DATE_TIME_FORMAT.format(new Date(millis - 30000));
										endTime = DateFormats.DATE_TIME_FORMAT.format(new Date(millis + 300000));
										// The first track query runs 5 s after this reply, and
										// later retries are 30 s apart.
										handler.postDelayed(pollRunnable,5000);
									}
								} else {
									pupil.setIsOnline(false);
									if (!isFinishing()) {
										DialogHelper
												.showMessageDialog(
                                                        PositionActivity.this,
                                                                getString(R.string.user_offline),
                                                                getString(R.string.user_offline_please_try_later),
                                                                new View.OnClickListener() {

                                                                    @Override
                                                                    public void onClick(
                                                                            View v) {
                                                                        DialogHelper
                                                                                .dismiss();
                                                                        DialogHelper
                                                                                .dismissProgress();
                                                                    }
                                                                });
									}
								}
							}
						}
					} else {
                        // A state other than 1 closes the dialog, and StateErrorHandler turns the
                        // state into a message.
                        DialogHelper.dismissProgress();
						StateErrorHandler.showStateError(
                                PositionActivity.this,
								"PositionActivity", state);
					}
				} catch (Exception e) {
					e.printStackTrace();
                    DialogHelper.dismissProgress();
					ToastUtils.show(
                            PositionActivity.this,
                                    getString(R.string.server_data_abnormal),
                                    Toast.LENGTH_LONG);
				}
			}
		}
	};

	/**
	 * Asks the server for tracks between startTime and endTime, then either shows the newest one
	 * or schedules itself again.
	 */
	private void queryTrack() {
		RequestHeader header = new RequestHeader(
				this, RequestType.Module.LOCATION,
				RequestType.Action.TRACK_QUERY);
		// Reads the shared window fields when it is called, so a later reply that rewrites them
		// also changes the window of the next retry.
		TrackQueryRequest body = new TrackQueryRequest(
				startTime, endTime, header);
		TextHttpResponseHandler callback = new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				if (!TextUtils.isEmpty(content)) {
					try {
						TrackFindResp trackResp = JsonParser.fromJson(
								content, TrackFindResp.class);
						int state = trackResp.getState();
						// State 1 with tracks shows the newest one; state 1 with an empty or null
						// list counts as one retry.
						if (state == 1) {
							List<Track> tracks = trackResp.getDatas();
							if (tracks != null && !tracks.isEmpty()) {
                                DialogHelper.dismissProgress();
								// The last element is treated as the newest track.
								lastTrack = tracks.get(tracks.size() - 1);
								trackCache.setTrack(lastTrack)
										.save();
								// Both notifications are sent only after the cache has been saved.
								if (PositionFragment.positionHandler != null) {
									Message msg = Message.obtain();
									msg.what = 3;
									PositionFragment.positionHandler
											.sendMessage(msg);
								}
								battery = trackResp.getBattery();
								// A zero from the server falls back to the cache. For example, a
								// reply of 0 with 62 cached shows and saves 62, while a reply of
								// 40 replaces the cache with 40.
								if (battery == 0) {
									battery = trackCache.getBattery();
								}
								trackCache.setBattery(battery).save();
								if (Main.updateHandler != null) {
									Message msg = Message.obtain();
									msg.what = 4;
									msg.arg1 = battery;
									Main.updateHandler.sendMessage(msg);
								}
								// Track replies pass no location type, so showTrack labels them
								// "(AGPS)".
								showTrack(lastTrack, null);
                                DialogHelper.dismissProgress();
							} else {
								// No track yet: retry every 30 s, up to 6 attempts
								retryCount++;
                                DialogHelper
                                                .updateProgress(String
                                                        .format(getString(R.string.geting_n_times_position),
                                                                retryCount));
								// For example, queries run at 5, 35, 65, 95, 125 and 155 s after
								// the position reply. The sixth empty reply sets retryCount to 6,
								// which ends the chain and shows the failure toast.
								if (retryCount < 6) {
									handler.postDelayed(pollRunnable,
											30000);
								} else {
                                    DialogHelper.dismissProgress();
									ToastUtils
											.show(
                                                            PositionActivity.this,
                                                                    getString(R.string.get_position_failure),
                                                                    Toast.LENGTH_LONG);
								}
							}
						} else {
                            // A state other than 1 ends the chain without a retry.
                            DialogHelper.dismissProgress();
							StateErrorHandler.showStateError(
                                    PositionActivity.this,
									"PositionActivity", state);
						}
					} catch (Exception e) {
						e.printStackTrace();
                        DialogHelper.dismissProgress();
						ToastUtils.show(
                                PositionActivity.this,
                                        getString(R.string.server_data_abnormal),
                                        Toast.LENGTH_LONG);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String content, Throwable error) {
				StateErrorHandler.showStateError(
                        PositionActivity.this, "PositionActivity", -555);
                DialogHelper.dismissProgress();
			}};
		// The request body is serialized to bytes and posted to url_position, the same endpoint
		// the location request and the fence query use.
		byte[] data = body.build().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(data);
		HttpClient.post(this,
				getString(R.string.url_position), entity,
				null, callback);
	}

	/**
	 * Fetches the guardian list only to read the server time. It then builds the same query window
	 * as a poll-mode location reply and schedules the first track query.
	 */
	private void requestGuardianList() {
		NetworkChecker nc = new NetworkChecker(context);
		// With neither Wi-Fi nor mobile data connected, only a toast is shown and no poll is
		// scheduled.
		if (!nc.isWifiConnected() && !nc.isMobileConnected()) {
            ToastUtils.show(context,
                        getString(R.string.network_exception),
                        Toast.LENGTH_SHORT);
		} else {
			RequestHeader head = new RequestHeader(
					context,
					RequestType.Module.USER_MANAGER,
                        RequestType.Action.GUARDIAN_LIST_QUERY);
			PupilInfoRequest body = new PupilInfoRequest("",
                        head);
			byte[] data = body.build().toByteArray();
			ByteArrayEntity entity = new ByteArrayEntity(data);

			HttpClient.post(context,
                        context.getResources().getString(R.string.url_user_manager),
					entity, null, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,
								Header[] headers, String content) {
							if (!TextUtils.isEmpty(content)) {
								try {
									QueryGuardianResponseInfo response = JsonParser
											.fromJson(content,
                                                                    QueryGuardianResponseInfo.class);
                                    // The reply's state is not checked; only its server time is
                                    // used. A parse error is printed and no poll follows.
                                    startTime = response.getServerTime();
									long millis = DateFormats.DATE_TIME_FORMAT.parse(startTime).getTime();
									startTime = DateFormats.DATE_TIME_FORMAT.format(new Date(millis - 30000));
									endTime = DateFormats.DATE_TIME_FORMAT.format(new Date(millis + 300000));
									handler.postDelayed(pollRunnable,5000);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, String content,
								Throwable error) {
							StateErrorHandler.showStateError(
                                                PositionActivity.this.context,
                                                        "PositionActivity", -555);
						}
					});
		}
	}
	

    @Override
    protected void onStart() {
        super.onStart();
        // Read here, after super.onStart, rather than in onCreate, where the fragment was only
        // added through a committed transaction. showTrack, drawFences and onInfoWindowClick all
        // use it.
        baiduMap = mapFragment.getBaiduMap();
    }

    /**
     * A locationType of "1" labels the address "(GPS)"; any other value, null included, gives
     * "(AGPS)".
     */
    private void showTrack(Track track,String locationType) {
        LatLng point = CoordinateConverter.toLatLng(
                track.getLat(), track.getLon());
        // Each track moves the map's centre to its point at zoom 15.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(15).build());
        baiduMap.setMapStatus(mapStatusUpdate);

        // Full marker with time, address and battery first, then the head-only marker
        markerInfoLayout.setVisibility(View.VISIBLE);
        timeText.setText("  " + track.getFormatDate());
        String type =  locationType != null &&(locationType.equals("1")) ? "(GPS)": "(AGPS)";
        locationText.setText(track.getLocation() + type);
        batteryText.setText(battery + "%");
        int battery_id = BatteryIcons.getBatteryIcon(context, battery);
        batteryIcon.setBackgroundResource(battery_id);
        int resId = pupil.getIsOnline() ? R.drawable.ic_online
                : R.drawable.ic_offline;
        onlineIcon.setImageResource(resId);
        // Both windows sit 47 pixels above the point, and this activity is their click listener.
        markerWindow = new InfoWindow(
                BitmapDescriptorFactory.fromView(markerView), point, -47, this);
        // fromView turns the view into a bitmap as it is at that moment. Hiding the info part
        // before the second snapshot is what makes headWindow show only the head photo.
        markerInfoLayout.setVisibility(View.GONE);
        headWindow = new InfoWindow(
                BitmapDescriptorFactory.fromView(markerView), point, -47, this);
        baiduMap.showInfoWindow(markerWindow);
        // After 5 s windowRunnable swaps in the head-only window. A switch still pending from an
        // earlier call is dropped first, so the full window always stays its 5 s.
        handler.removeCallbacks(windowRunnable);
        handler.postDelayed(windowRunnable, 5000);
    }

    /**
     * Handles a location result that arrives as a what-1 message, which may come while polling is
     * still running.
     */
    private void handlePushResult(LocationPushResp pushResp) {
        // Cancels any scheduled track query, so a pushed result ends the polling chain; retryCount
        // is left unchanged.
        handler.removeCallbacks(pollRunnable);
        DialogHelper.dismissProgress();
        // A status other than 1 shows the failure toast here, unlike the poll path, which shows a
        // state error.
        if (pushResp.getOpStatus() == 1) {
            List<Track> tracks = pushResp.getDatas();
            if (tracks != null && !tracks.isEmpty()) {
                DialogHelper.dismissProgress();
                lastTrack = tracks.get(tracks.size() - 1);
                trackCache.setTrack(lastTrack).save();
                if (PositionFragment.positionHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = 3;
                    PositionFragment.positionHandler.sendMessage(msg);
                }
                battery = pushResp.getBattery();
                if (battery == 0) {
                    battery = trackCache.getBattery();
                }
                trackCache.setBattery(battery).save();
                if (Main.updateHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = 4;
                    msg.arg1 = battery;
                    Main.updateHandler.sendMessage(msg);
                }
                // Pushed results pass their location type, so they can be labelled "(GPS)".
                showTrack(lastTrack,pushResp.getLocationType());
            } else {
                DialogHelper.dismissProgress();
                ToastUtils.show(this, getString(R.string.get_position_failure), Toast.LENGTH_LONG);
            }
        } else {
            DialogHelper.dismissProgress();
            ToastUtils.show(this, getString(R.string.get_position_failure), Toast.LENGTH_LONG);
        }
    }

    /**
     * Requests the fence list, which onCreate calls once, and draws the reply.
     */
    private void queryFences() {
        RequestHeader header = new RequestHeader(this,
                RequestType.Module.LOCATION,
                RequestType.Action.ELETRONIC_FENCE_LIST_QUERY);

        PositionRequest posRequest = new PositionRequest(header);

        TextHttpResponseHandler callback = new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                if (!TextUtils.isEmpty(content)) {
                    try {

                        FetchFencesResp response =
                                JsonParser.fromJson(content,
                                        FetchFencesResp.class);

                        int state = response.getState();
                        if (state == 1) {
                            // Clearing before refilling keeps fences equal to the latest reply. A
                            // null item list leaves it empty, and drawFences then draws nothing.
                            fences.clear();
                            if (response.getItems() != null) {
                                fences.addAll(response.getItems());
                            }

                            drawFences(fences);

                        } else {
                            StateErrorHandler.showStateError(PositionActivity.this, "PositionActivity", state);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show(PositionActivity.this, getString(R.string.server_data_abnormal), Toast.LENGTH_LONG);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                StateErrorHandler.showStateError(
                        PositionActivity.this, "PositionActivity", -555);
            }
        };
        byte[] body = posRequest.build().toByteArray();

        ByteArrayEntity entity = new ByteArrayEntity(body);


        HttpClient.post(this, getString(R.string.url_position), entity, null, callback);
    }

    /**
     * Draws each electronic fence as a circle overlay on the map.
     *
     * @param fences
     */
    private void drawFences(List<EleFence> fences) {
        // Uses the baiduMap field, so onStart must have run first.
        if (fences != null && !fences.isEmpty()) {
            int count = fences.size();
            CircleOptions circleOptions =
                    new CircleOptions()
                            .fillColor(0x33FFA07A)
                            .stroke(new Stroke(3, 0x9FFF7256));
            // One options object is reused: each pass sets the centre and radius from one fence,
            // then adds an overlay.
            for (int i = 0; i < count; i++) {
                EleFence fence = fences.get(i);
                circleOptions
                        .center(
                                CoordinateConverter.toLatLng(fence.getLat(),
                                        fence.getLon()))
                        .radius(fence.getRadius());
                baiduMap.addOverlay(circleOptions);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the view id headBar_operation triggers a new position request; clicks from other
        // views are ignored.
        switch (v.getId()) {
            case R.id.headBar_operation:
                requestPosition();
                break;
            default:
                break;
        }
    }

    @Override
    public void onInfoWindowClick() {
        baiduMap.showInfoWindow(markerWindow);
        handler.removeCallbacks(windowRunnable);
        handler.postDelayed(windowRunnable,
                    5000);
    }

    /**
     * Public and static, so messages can be posted to it from outside the activity; initData
     * assigns it.
     */
    public static PositionHandler handler;

    /**
     * Passes what-1 messages, whose obj must be a LocationPushResp, to the activity while it is
     * still running.
     */
    public static final class PositionHandler extends Handler {
        /**
         * Held weakly, so a queued message does not keep a destroyed activity alive.
         */
        WeakReference<PositionActivity> activityRef;

        public PositionHandler(PositionActivity activity) {
            activityRef = new WeakReference<PositionActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                PositionActivity act = activityRef.get();
                // Messages that arrive while the activity is finishing are dropped. Other what
                // values go to the default Handler dispatch, and any exception in this block is
                // swallowed.
                if (!act.isFinishing()) {
                    switch (msg.what) {
                        // Pushed location result
                        case 1: {
                            act.handlePushResult((LocationPushResp) msg.obj);
                            break;
                        }
                        default:
                            super.dispatchMessage(msg);
                            break;
                    }
                }
            } catch (Exception e) {

            }
        }
    }

}
