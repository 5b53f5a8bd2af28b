/*
 * Shows a child's latest tracked position and electronic fences on a Google map inside a fragment.
 * On activity creation it builds the handlers and adds a SupportMapFragment. It then posts a
 * fence-list query and a track query to the position URL. The replies fill the fences list and the
 * track stored in AppSettings. showFences clears the map, draws a circle for each fence, then
 * calls showCurrentTrack, which reloads the stored track and places a marker whose info window
 * hides after five seconds. A static UiMessageHandler lets other code trigger these steps while
 * the fragment is visible, and a runnable re-queries the track every half hour from onResume until
 * onDestroy.
 */
package com.quamevia.alding2.view.gmap;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseFragment;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.PositionRequest;
import com.quamevia.alding2.request.TrackQueryRequest;
import com.quamevia.alding2.dao.EleFence;
import com.quamevia.alding2.dao.PupilInfo;
import com.quamevia.alding2.dao.Track;
import com.quamevia.alding2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.alding2.entity.FetchFencesResp;
import com.quamevia.alding2.entity.LocationPushResp;
import com.quamevia.alding2.entity.TrackFindResp;
import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.alding2.utils.MarkerIconFactory;
import com.quamevia.alding2.utils.MapUtils;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.view.activity.Main;
import com.quamevia.commons.DateFormats;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Implements the info window click listener so that tapping the marker's window keeps it open for
 * another five seconds.
 */
public class PositionGMapFragment extends BaseFragment implements GoogleMap.OnInfoWindowClickListener {

	/**
	 * Static so that code outside this fragment can post to it; each initHandlers call replaces
	 * it, so it points at the most recently set-up fragment.
	 */
	public static UiMessageHandler messageHandler;

	/**
	 * A plain main-thread handler that runs the refresh and hide runnables; it is created in
	 * initHandlers, so onResume depends on onActivityCreated having run first.
	 */
	public Handler handler;
	
	/**
	 * Fragment是否初次加载
	 */
	private static boolean firstLoad = true;

	/**
	 * Holds the fragment through a WeakReference so a queued message does not keep a destroyed
	 * fragment reachable.
	 */
	public static class UiMessageHandler extends Handler {
		WeakReference<PositionGMapFragment> fragmentRef;

		UiMessageHandler(PositionGMapFragment fragment) {
			fragmentRef = new WeakReference<PositionGMapFragment>(fragment);
		}

		@Override
		public void dispatchMessage(Message msg) {
			if (fragmentRef == null) {
				return;
			}

			PositionGMapFragment fragment = fragmentRef.get();
			// Messages that arrive while the fragment is gone or not visible to the user are
			// dropped, not kept for later.
			if (fragment != null && fragment.getUserVisibleHint()) {
				// Codes: 1 draws the fence list carried in obj, 2 fetches fences again, 3 redraws
				// from the stored track, 4 applies a location push in obj, and 5 schedules a code
				// 3 redraw five seconds later.
				switch (msg.what) {
				case 1:// 显示警层信息
					fragment.showFences((List<EleFence>) msg.obj);
					break;
				case 2:// 从网络上获取电子警层信息
					fragment.fetchFences();
					break;
				case 3:
					fragment.showCurrentTrack(null);
					break;
				case 4:
					fragment.handleLocationPush((LocationPushResp) msg.obj);
					break;
				case 5:
					// The delayed code 3 passes through this same visibility check when it
					// arrives, so it is also dropped if the fragment is hidden by then.
					sendEmptyMessageDelayed(3, 5000);
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Public no-argument constructor, which the framework needs to re-create the fragment.
	 */
	public PositionGMapFragment(){
		super();
	}

	/**
	 * 当前活动对象
	 */
	private Activity activity;

	// ----------------google map start-------------------------------
	ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnLoading(R.drawable.ic_launcher)
			.showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * Created and attached under R.id.position in setupMap; initMap reads the GoogleMap from it in
	 * onStart.
	 */
	private SupportMapFragment mapFragment;
	private FragmentManager fragmentManager;
	private GoogleMap googleMap;
	// 当前地图上标记物品（即标记点）
	private Marker infoMarker;

	// ----------------google map end-------------------------------

	// 家长查询孩子信息的对象
	PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();

	// 当前的位置信息
	private Track currentTrack;

	/**
	 * 保存最近追踪记录的对象
	 */
	AppSettings trackManager = AppSettings.getInstance();

	// 当前的电子栅栏列表
	private List<EleFence> fences;

	/**
	 * Closes the marker's info window; it is posted five seconds after the window opens, and any
	 * exception from the map is swallowed.
	 */
	private Runnable hideInfoRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				if (googleMap != null && infoMarker != null) {
					infoMarker.hideInfoWindow();
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * 每隔半小时刷新一次地图
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			fetchTrack();
			// Reposts itself every 1800 * 1000 ms, that is 30 minutes; the first run comes 100 ms
			// after onResume.
			handler.postDelayed(this, 1800 * 1000);
		}
	};

	@Override
	public void onStart() {
		// onStart follows onActivityCreated, so mapFragment already exists for initMap, and
		// resetting firstLoad makes the next track result draw and center the marker directly.
		super.onStart();
		// 初始化地图对象
		initMap();
		// 当fragment加载的时候，才需要将孩子的位置放在正中间
		firstLoad = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Draws the stored track at once, before the network refresh arrives.
		showCurrentTrack(null);
		handler.postDelayed(refreshRunnable, 100);
	}

	/**
	 * 初始化地图对象
	 */
	private void initMap() {
		// Reads the map from the child fragment added in setupMap; registering this class as the
		// listener routes info window taps to onInfoWindowClick.
		googleMap = mapFragment.getMap();
		googleMap.setOnInfoWindowClickListener(this);
		Log.i("PositionGMapFragment", "mGMap is :" + googleMap);
	}

	/** 处理消息（定位结果和更新地图，从网络获取的电子栅栏） */
	private void initHandlers() {
		// The handlers and the fence list must exist before onActivityCreated starts fetchFences
		// and fetchTrack, whose callbacks use them.
		messageHandler = new UiMessageHandler(this);
		handler = new Handler();
		fences = new ArrayList<EleFence>();

		// initMap runs later in onStart, so on a new instance googleMap is still null here and
		// setupMap takes the branch that adds the map fragment.
		setupMap();
	}

	/** 获取孩子的电子栅栏信息 */
	private void fetchFences() {
		// The header names the location module and the fence-list action; the request is
		// serialized to bytes and posted as the body.
		RequestHeader header = new RequestHeader(activity, RequestType.Module.LOCATION, RequestType.Action.ELETRONIC_FENCE_LIST_QUERY);
		PositionRequest request = new PositionRequest(header);

		TextHttpResponseHandler handler = new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// The fixed state -555 is passed for a transport failure, so StateErrorHandler
				// reports it apart from server states.
				StateErrorHandler.showStateError(activity, "PositionGMapFragment", -555);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {

				// An empty body is ignored with no message to the user.
				if (!TextUtils.isEmpty(responseString)) {
					try {
						FetchFencesResp fencesResp = JsonParser.fromJson(responseString, FetchFencesResp.class);
						int state = fencesResp.getState();
						switch (state) {
						// State 1 replaces the list instead of merging; with null items the list
						// stays empty, and showFences then centers on the default position.
						case 1:
							fences.clear();
							if (fencesResp.getItems() != null) {
								fences.addAll(fencesResp.getItems());
							}
							MapUtils.adjustFences(fences);
							showFences(fences);
							break;
						default:
							StateErrorHandler.showStateError(activity, "PositionGMapFragment", state);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils.show(activity, activity.getString(R.string.server_data_abnormal), Toast.LENGTH_LONG);
					}
				}
			}

		};
		byte[] reqData = request.build().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(reqData);
		HttpClient.post(activity, activity.getString(R.string.url_position), entity, null, handler);
	}

	private void setupMap() {
		// Without a map yet, adds a SupportMapFragment with compass and zoom controls off, tagged
		// map_position; otherwise reuses the map and centers it at zoom 13 on a fixed coordinate
		// pair.
		if (googleMap == null) {
			GoogleMapOptions options = new GoogleMapOptions();
			options.compassEnabled(false);
			options.zoomControlsEnabled(false);// 是否显示地图上的缩放控件
			fragmentManager = getFragmentManager();
			mapFragment = SupportMapFragment.newInstance(options);
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(R.id.position, mapFragment, "map_position");
			ft.commit();
		} else {
			googleMap.setOnInfoWindowClickListener(this);
			LatLng gotoLatLng = MapUtils.toLatLng(39.914492, 116.407431);
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(gotoLatLng, 13));
			Log.i("PositionGMapFragment", "mGMap goto  :" + gotoLatLng);
		}

	}

	public void clearMap() {
		// Removes everything drawn, including the fence circles and the current marker.
		googleMap.clear();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order: handlers and the fence list first, then the two requests whose replies use them.
		initHandlers();
		fetchFences();
		fetchTrack();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_position, container, false);
		// Kept for the requests, strings and toasts used in the callbacks.
		activity = getActivity();

		return rootView;
	}

	/**
	 * 从网络上获取孩子的最新位置
	 */
	private void fetchTrack() {
		// Without a current pupil no track query is sent.
		PupilInfo pupil = pupilDao.getCurrPupil();
		if (pupil == null) {
			return;
		}
		RequestHeader header = new RequestHeader(activity, RequestType.Module.LOCATION, RequestType.Action.TRACK_QUERY);

		DateFormat format = DateFormats.DATE_TIME_FORMAT;
		String startTime;
		String endTime;
		/* 获取当前时间 */
		Time currTime = new Time();
		currTime.setToNow();
		Date currDate;
		Date validDate;

		currDate = new Date(currTime.toMillis(false));
		validDate = new Date(currTime.toMillis(false));

		// Example: with an empty end-valid time, validDate becomes now plus one day, compareTo
		// gives a negative result, and now is the end; at 10:00 the window is 09:20 to 10:00. If
		// now is past the expiry plus one day, that later instant is the end instead. A parse
		// failure leaves ret at -1, so now is used.
		int ret = -1;
		try {
			// 有效期结束时间（加一天）
			if (TextUtils.isEmpty(pupil.getEndValidTime())) {
				validDate = currDate;
			} else {
				validDate = DateFormats.validDateFormat.parse(pupil.getEndValidTime());
			}
			validDate = new Date(validDate.getTime() + 24 * 60 * 60 * 1000);
			ret = currDate.compareTo(validDate);

		} catch (ParseException e) {
			ret = -1;
			e.printStackTrace();
		}

		// 未超过有效期时以当前时间为结束时间，否则以有效期为结束时间；开始时间为结束时间前40分钟
		if (ret <= 0) {
			endTime = format.format(currDate);
		} else {
			endTime = format.format(validDate);
		}
		currTime.hour = 0;
		currTime.minute = 0;
		currTime.second = 0;
		// 60 * 4 * 10 * 1000 = 2,400,000 ms, which is 40 minutes.
		long backTime = 60 * 4 * 10 * 1000;
		// Starting value measured from validDate; the reparse below replaces it with end minus 40
		// minutes, so it remains only if that parse fails.
		startTime = format.format(new Date(validDate.getTime() - backTime));

		try {
			Date endDate = format.parse(endTime);
			startTime = format.format(new Date(endDate.getTime() - backTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		TrackQueryRequest trackRequest = new TrackQueryRequest(startTime, endTime, header);

		TextHttpResponseHandler handler = new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				StateErrorHandler.showStateError(activity, "PositionGMapFragment", -555);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {

				boolean notEmpty = !TextUtils.isEmpty(responseString);
				try {
					if (notEmpty) {
						TrackFindResp trackResp = JsonParser.fromJson(responseString, TrackFindResp.class);
						int state = trackResp.getState();
						switch (state) {
						case 1:
							List<Track> tmpList = new ArrayList<Track>();
							tmpList.addAll(trackResp.getDatas());
							// After sorting by Track's own ordering, the first element is saved as
							// the current track.
							Collections.sort(tmpList);
							if (tmpList.isEmpty() == false) {
								Track track = tmpList.get(0);
								trackManager.setTrack(track).save();
								// On first load the marker is drawn directly. Later replies redraw
								// through message 3 only when the formatted time differs, so a
								// repeat of the same fix does not redraw.
								if (firstLoad) {
									currentTrack = track;
									firstLoad = false;
									showCurrentTrack(null);
								} else {
									if (currentTrack == null || !currentTrack.getFormatDate().equals(track.getFormatDate())) {
										currentTrack = track;
										Message message = Message.obtain();
										message.what = 3;
										messageHandler.sendMessage(message);
									}
								}
							}
							// A battery value of 0 falls back to the stored level; the result is
							// saved and sent to Main.updateHandler as code 4 with the level in
							// arg1.
							int battery = trackResp.getBattery();
							if (battery == 0) {
								battery = trackManager.getBattery();
							}
							trackManager.setBattery(battery).save();
							if (Main.updateHandler != null) {
								Message message = Message.obtain();
								message.what = 4;
								message.arg1 = battery;
								Main.updateHandler.sendMessage(message);
							}
							break;
						default:
							StateErrorHandler.showStateError(activity, "PositionGMapFragment", state);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.show(activity, activity.getString(R.string.server_data_abnormal), Toast.LENGTH_LONG);
				}
			}

		};
		byte[] reqData = trackRequest.build().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(reqData);
		HttpClient.post(activity, activity.getString(R.string.url_position), entity, null, handler);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// firstLoad is static and shared by all instances; stopping the refresh runnable ends the
		// half-hour polling.
		firstLoad = false;
		handler.removeCallbacks(refreshRunnable);
	}

	// 显示当前的位置点信息
	private void showCurrentTrack(LatLng latLng) {
		// Always reloads from AppSettings, which the callbacks save to just before calling here,
		// so the field and the stored track agree.
		currentTrack = trackManager.getTrack();
		if (currentTrack != null) {

			if (infoMarker != null) {
				infoMarker.remove();
			}

			latLng = MapUtils.toLatLng(currentTrack.getLat(), currentTrack.getLon());
			showMarker(latLng);
		}
		// When a track exists, latLng was replaced by its position, so a passed fence center or
		// default position is used only when no track is stored.
		if (latLng != null) {
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
		}
	}

	private void showMarker(LatLng latLng) {

		// A new adapter bound to currentTrack is set each time, so the info window text matches
		// this marker.
		BitmapDescriptor markerIcon = MarkerIconFactory.create(activity.getApplicationContext());
		MarkerOptions markerOption = new MarkerOptions().position(latLng).icon(markerIcon);
		infoMarker = googleMap.addMarker(markerOption);
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
		googleMap.setInfoWindowAdapter(new TrackInfoWindowAdapter(currentTrack));
		infoMarker.showInfoWindow();
		handler.removeCallbacks(hideInfoRunnable);
		// Removing before posting leaves only one pending hide, so reopening restarts the full
		// five seconds.
		handler.postDelayed(hideInfoRunnable, 5000);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Acts on infoMarker rather than the marker passed in, reopening it and restarting the
		// hide timer.
		infoMarker.showInfoWindow();
		handler.removeCallbacks(hideInfoRunnable);
		handler.postDelayed(hideInfoRunnable, 5000);
	}

	// 电子栅栏信息显示
	private void showFences(List<EleFence> fences) {
		// Clearing first removes the old circles and marker; showCurrentTrack at the end draws the
		// marker again.
		clearMap();// 清空地图上的绘制点

		LatLng gotoLatLng;
		if (fences != null && !fences.isEmpty()) {
			int fenceCount = fences.size();
			CircleOptions overlay = new CircleOptions().fillColor(getResources().getColor(R.color.map_fences_fill)).strokeWidth(3)
					.strokeColor(getResources().getColor(R.color.map_fences_stroke));

			gotoLatLng = null;
			// The CircleOptions object is reused with a new center and radius each pass, and each
			// addCircle makes a circle from its current values. With three fences, three circles
			// are drawn and gotoLatLng ends at the last center.
			for (int i = 0; i < fenceCount; i++) {
				EleFence fence = fences.get(i);
				gotoLatLng = new LatLng(fence.getLat(), fence.getLon());
				overlay.center(gotoLatLng).radius(fence.getRadius());
				googleMap.addCircle(overlay);
			}
		} else {
			// With no fences the camera target is the default position stored in settings.
			gotoLatLng = trackManager.getDefaultPosition();
		}

		showCurrentTrack(gotoLatLng);
	}

	/**
	 * Updates battery first, whatever the status. Only opStatus 1 updates the track, with the same
	 * first-load and changed-time rules as the fetchTrack reply.
	 */
	private void handleLocationPush(LocationPushResp locatePush) {
		int battery = locatePush.getBattery();
		if (battery == 0) {
			battery = trackManager.getBattery();
		}
		trackManager.setBattery(battery).save();
		if(Main.updateHandler != null){
			Message message = Message.obtain();
			message.what = 4;
			message.arg1 = battery;
			Main.updateHandler.sendMessage(message);
		}
		
		int opStatus = locatePush.getOpStatus();
		if (opStatus == 1) {

			List<Track> tmpList = new ArrayList<Track>();
			tmpList.addAll(locatePush.getDatas());
			Collections.sort(tmpList);
			if (tmpList.isEmpty() == false) {
				Track track = tmpList.get(0);
				trackManager.setTrack(track).save();
				if (firstLoad) {
					currentTrack = track;
					firstLoad = false;
					showCurrentTrack(null);
				} else {
					if (currentTrack == null || !currentTrack.getFormatDate().equals(track.getFormatDate())) {
						currentTrack = track;

						Message message = Message.obtain();
						message.what = 3;
						messageHandler.sendMessage(message);
					}
				}
			}
		}
	}
	
	/**
	 * Supplies the whole info window from getInfoWindow; since that returns a view, the map does
	 * not use getInfoContents.
	 */
	class TrackInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private View infoView;
		private Track track;

		public TrackInfoWindowAdapter(Track track) {
			this.track = track;
			Log.i("GMapInfoWindowAdapter", "初始化 infoView！");

		}
		
		private void fillInfoView(Marker marker){
			// Inflates a new view on each call, filled with the track's formatted time after two
			// leading spaces and its location text.
			infoView = getActivity().getLayoutInflater().inflate(R.layout.map_mark_position_google_info, null);
			infoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView timeText = (TextView) infoView.findViewById(R.id.map_mark_position_time);
			TextView locationText = (TextView) infoView.findViewById(R.id.map_mark_position_text);
			timeText.setText("  " + track.getFormatDate());
			locationText.setText(track.getLocation());
		}

		@Override
		public View getInfoWindow(Marker marker) {
			fillInfoView(marker);
			return infoView;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

	}
}
