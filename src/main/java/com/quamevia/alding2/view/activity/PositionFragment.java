/*
 * Shows the current pupil's last known position on an embedded map, together with circular fence
 * overlays and an info window holding the head photo, time and place. onActivityCreated builds the
 * views and the map fragment, then loads fences and tracks over HTTP. onStart takes the map
 * object, and onResume starts a task that reloads tracks after 1 s and then every 30 minutes.
 * Fence responses, track responses and location pushes delivered through the static
 * positionHandler all end in showPositionMarker, which reads the latest track saved in AppSettings
 * and recentres the map on it. The static initialLoad flag decides whether a new track redraws at
 * once or only when its formatted time differs from currentTrack.
 */
package com.quamevia.alding2.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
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
import com.quamevia.alding2.base.BaseFragment;
import com.quamevia.alding2.dao.EleFence;
import com.quamevia.alding2.dao.PupilInfo;
import com.quamevia.alding2.dao.Track;
import com.quamevia.alding2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.alding2.entity.FetchFencesResp;
import com.quamevia.alding2.entity.LocationPushResp;
import com.quamevia.alding2.entity.TrackFindResp;
import com.quamevia.alding2.request.PositionRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.request.TrackQueryRequest;
import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.alding2.utils.BatteryIcons;
import com.quamevia.alding2.utils.CoordinateConverter;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.commons.DateFormats;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class PositionFragment extends BaseFragment implements InfoWindow.OnInfoWindowClickListener{
	
	/**
	 * Static so other classes can post to the instance created last; that instance is held only
	 * through a weak reference.
	 */
	public static PositionHandler positionHandler;
	public Handler uiHandler;
    private Activity activity;
	private SupportMapFragment mapFragment;
	
    private ImageView headImage;
	BitmapDescriptor headMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_mark_head);
	private InfoWindow infoWindow;
	private InfoWindow hiddenInfoWindow;
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.showImageOnLoading(R.drawable.ic_launcher)
	.showImageForEmptyUri(R.drawable.ic_launcher)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.build();
	
	PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();
	
	private BaiduMap baiduMap;
	private FragmentManager fragmentManager;
	
	private List<EleFence> fences;
	private Track currentTrack;
	
	private TextView timeText;
	private TextView locationText;
	View infoView ;
	View positionLayout;
	
	/**
	 * Static and shared across instances: onStart sets it, the first track from either a push or a
	 * query clears it, and onDestroy clears it as well.
	 */
	private static boolean initialLoad = true;
	
	private void initViews() {
		 // infoView is never attached to the layout; it is only rendered into bitmaps for the two
		 // info windows built in showPositionMarker.
		 infoView = View.inflate(activity, R.layout.map_mark_position_info, null);
		 infoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		 timeText = (TextView)infoView.findViewById(R.id.map_mark_position_time);
		 locationText = (TextView)infoView.findViewById(R.id.map_mark_position_text);
		 headImage = (ImageView) infoView.findViewById(R.id.map_mark_head_photo);
		 // getCurrPupil is dereferenced here and in every other head-photo load, so a current
		 // pupil must exist when the fragment starts.
		 imageLoader.displayImage(pupilDao.getCurrPupil().getHdUrl(), headImage,imageOptions);
		 positionLayout = infoView.findViewById(R.id.map_mark_position);
		 
		uiHandler = new Handler();
		positionHandler = new PositionHandler(this);
		fences = new ArrayList<EleFence>();
		fragmentManager = getFragmentManager();
		// The camera starts with an overlook of -20 at zoom 15, with the compass and zoom buttons
		// hidden.
		MapStatus ms = new MapStatus.Builder().overlook(-20).zoom(15).build();
		BaiduMapOptions mapOptions = new BaiduMapOptions()
				.mapStatus(ms)
				.compassEnabled(false)
				.zoomControlsEnabled(false);
		mapFragment = SupportMapFragment.newInstance(mapOptions);
		// The map fragment is added into the R.id.position container under the tag "map_position".
		// The commit is queued rather than run at once, and baiduMap is obtained later, in
		// onStart.
		fragmentManager.beginTransaction().add(R.id.position, mapFragment, "map_position").commit();
	}
	
	
	/**
	 * Maps what codes to fragment work: 1 draws the fence list in obj, 2 reloads fences, 3
	 * refreshes the head and marker, 4 handles a LocationPushResp in obj, and 5 redraws with the
	 * battery bitmap. Because dispatchMessage is overridden, a message is dropped outright when
	 * the fragment has been collected or is not marked visible to the user.
	 */
	public static class PositionHandler extends Handler {
		
		WeakReference<PositionFragment> fragment;
		
		PositionHandler(PositionFragment fragment){
			this.fragment = new WeakReference<PositionFragment>(fragment);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void dispatchMessage(Message msg) {
			if (fragment != null) {
				PositionFragment posFragment = fragment.get();
				if (posFragment != null && posFragment.getUserVisibleHint()) {
					switch (msg.what) {
						case 2:
							posFragment.loadFences();
							break;
						case 1:
							posFragment.drawFences((List<EleFence>) msg.obj);
							break;
						case 3:
							posFragment.refreshHead(null);
							break;
						case 4:
							posFragment.handleLocationPush((LocationPushResp) msg.obj);
							break;
						case 5:
							posFragment.setHeadAndCenter(null);
							break;
						default:
							break;
					}
				}
			}
		}
	}
	
	AppSettings prefs = AppSettings.getInstance();
	private void setHeadAndCenter(LatLng centerPoint){
		// The head image is replaced by a battery bitmap before the marker is redrawn. Passing
		// null leaves the centring to the saved track.
		headImage.setImageBitmap(BatteryIcons.getBitmap(activity));
    	showPositionMarker(centerPoint);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_position, container, false);
		activity = getActivity();
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		// Both requests run in parallel, and their responses may arrive in either order; each one
		// ends in showPositionMarker.
		loadFences();
		loadTracks();
	}
	
	private Runnable refreshTask = new Runnable() {
		public void run() {
			loadTracks();
			// Reschedules itself, so once onResume queues it the track reload repeats every 30
			// minutes (30 × 60 × 1000 = 1,800,000 ms) until onDestroy removes it.
			uiHandler.postDelayed(this, 30 * 60 * 1000);
		}
	};
		
	@Override
	public void onResume() {
		super.onResume();
		mapFragment.onResume();
		uiHandler.postDelayed(refreshTask, 1000);
	}
	
	/**
	 * 处理中心定位推送
	 */
	private void handleLocationPush(LocationPushResp rsp) {
		//电池
		int battery = rsp.getBattery();
		// A battery value of 0 is treated as missing and replaced by the last saved level; for
		// example, a push reporting 0 after a saved 65 keeps 65. The level is then saved and
		// forwarded to Main as what 4, with the level in arg1.
		if (battery == 0) {
			 battery = prefs.getBattery();
		}
		prefs.setBattery(battery).save();
		if (Main.updateHandler != null) {
			Message msg = Message.obtain();
			msg.what = 4;
			msg.arg1 = battery;
			Main.updateHandler.sendMessage(msg);
		}
		//位置
		if (rsp.getOpStatus() != 1) {
			return;
		}
		List<Track> liveTracks = new ArrayList<Track>();
		liveTracks.addAll(rsp.getDatas());
		// Sorted by Track's natural ordering; only the first element is kept, saved and shown.
		Collections.sort(liveTracks);
		if (!liveTracks.isEmpty()) {
			Track track = liveTracks.get(0);
			prefs.setTrack(track).save();
			// The first track after onStart redraws the marker directly. Later tracks go through
			// positionHandler as what 3, and only when their formatted date differs from
			// currentTrack, so a repeat of the same fix does not redraw.
			if (initialLoad) {
				currentTrack = track;
				initialLoad = false;
				refreshHead(null);
				
			} else if (currentTrack == null || !currentTrack.getFormatDate().equals(track.getFormatDate())) {
				currentTrack = track;
				Message msg = Message.obtain();
				msg.what = 3;
				positionHandler.sendMessage(msg);
			}
		}
		
	}
	

	@Override
	public void onStart() {
		super.onStart();
		initMap();
		initialLoad = true;
	}

	/**
	 * 绘制电子围栏圆形
	 */
	private void drawFences(List<EleFence> fences) {
		clearOverlays();
		LatLng centerPoint = null;
		// With no fences the map centres on the default point from settings; otherwise it ends on
		// the last fence's centre. Either one can be overridden by the saved track in
		// showPositionMarker.
		if (fences == null || fences.isEmpty()) {
			centerPoint = prefs.getDefaultCenter();
		} else {
			int fenceSize = fences.size();
			// One CircleOptions is reused for all fences: each pass moves its center and radius
			// and adds a new overlay, drawn with a stroke of width 3.
			CircleOptions mCircleOptions = new CircleOptions().fillColor(getResources().getColor(R.color.map_fences_fill))
					.stroke(new Stroke(3, getResources().getColor(R.color.map_fences_stroke)));
			EleFence fence = null;
			for (int i = 0; i < fenceSize; i++) {
				fence = fences.get(i);
				centerPoint = new LatLng(fence.getLat(), fence.getLon());
				mCircleOptions.center(centerPoint)
				.radius(fence.getRadius());
				baiduMap.addOverlay(mCircleOptions);
			}
		}
		refreshHead(centerPoint);
	}
		
    private void refreshHead(LatLng centerPoint) {
    	imageLoader.displayImage(pupilDao.getCurrPupil().getHdUrl(), headImage,imageOptions);
    	showPositionMarker(centerPoint);
	}
    
	private void showPositionMarker(LatLng centerPoint) {
		
		// The saved track takes precedence over the centerPoint argument, which is used only when
		// no track has been saved.
		currentTrack = prefs.getTrack();
		if (currentTrack != null) {
			centerPoint = null;
			try {
				 // If the conversion or any later step throws, centerPoint stays null and the map
				 // is not moved.
				 final LatLng lastMarkPoint = CoordinateConverter.toLatLng(currentTrack.getLat(), currentTrack.getLon());
				 centerPoint = lastMarkPoint;
				 
				 // fromView takes a bitmap of infoView as it is at that moment. The layout must
				 // therefore be made visible before the first window is built and hidden before
				 // the second, so the two windows differ only in whether the time and place block
				 // shows.
				 positionLayout.setVisibility(View.VISIBLE);
				 timeText.setText("  "+currentTrack.getFormatDate());
				 locationText.setText(currentTrack.getLocation());
				 infoWindow = new InfoWindow(BitmapDescriptorFactory
						.fromView(infoView), lastMarkPoint, -47, this);
				 
				 positionLayout.setVisibility(View.GONE);
				 hiddenInfoWindow = new InfoWindow(BitmapDescriptorFactory
							.fromView(infoView), lastMarkPoint, -47, this);
				 
				 // The expanded window is shown first. After 5 s it is replaced by the collapsed
				 // one; a collapse still pending from an earlier showing is dropped first.
				 baiduMap.showInfoWindow(infoWindow);
				 uiHandler.removeCallbacks(showInfoWindowTask);
				 uiHandler.postDelayed(showInfoWindowTask, 5000);
			} catch (Exception e) {
				//ignore
			}
		} 
		//定位位置
		if (centerPoint != null) {
			// Recentres at zoom 15, the same level as the initial map status.
			MapStatus ms = new MapStatus.Builder().target(centerPoint).zoom(15).build();
			MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(ms);
			baiduMap.setMapStatus(msu);
		}
	}
	
	private Runnable showInfoWindowTask = new Runnable() {
		public void run() {
			try {
				// Does nothing until both the map and the collapsed window exist; the photo is
				// reloaded into headImage before the collapsed window is shown.
				if (baiduMap != null && hiddenInfoWindow != null){
					imageLoader.displayImage(pupilDao.getCurrPupil().getHdUrl(), headImage,imageOptions);
					baiduMap.showInfoWindow(hiddenInfoWindow);
				}
			} catch (Exception e) {
				//ignore
			}
		}
	};
	
	@Override
	public void onInfoWindowClick() {
		// Tapping either window shows the expanded one again and restarts the 5 s countdown to
		// collapse.
		baiduMap.showInfoWindow(infoWindow);
		uiHandler.removeCallbacks(showInfoWindowTask);
		uiHandler.postDelayed(showInfoWindowTask, 5000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapFragment.onDestroy();
		initialLoad = false;
		// refreshTask and showInfoWindowTask both run on uiHandler, so clearing it stops the
		// periodic reload. positionHandler is static and would otherwise keep its pending
		// messages.
		uiHandler.removeCallbacks(refreshTask);
		uiHandler.removeCallbacksAndMessages(null);
		positionHandler.removeCallbacksAndMessages(null);
	}

	
	/**
	 * 初始化地图
	 */
	private void initMap() {
		baiduMap = mapFragment.getBaiduMap();
	}

	/**
	 * 从后台加载电子围栏信息
	 */
	private void loadFences() {
		// The head photo is reloaded on every fence query.
		imageLoader.displayImage(pupilDao.getCurrPupil().getHdUrl(), headImage,imageOptions);
		RequestHeader header = new RequestHeader(activity, RequestType.Module.LOCATION, RequestType.Action.ELETRONIC_FENCE_LIST_QUERY);
		
		final PositionRequest rq = new PositionRequest(header);
		TextHttpResponseHandler handler = new TextHttpResponseHandler() {

			// Failures of the fence query are silently ignored.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String content, Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				if (!TextUtils.isEmpty(content)) {
					try {
						FetchFencesResp rsp = JsonParser.fromJson(content, FetchFencesResp.class);
						int status = rsp.getState();
						if (status == 1) {
							// The list object is kept and refilled in place. Each fence's lat and
							// lon are then overwritten with the values returned by
							// CoordinateConverter, so the stored fences hold converted coordinates
							// before drawing.
							fences.clear();
							if (rsp.getItems() != null) {
								fences.addAll(rsp.getItems());
							}
							for(EleFence fence : fences){
								 LatLng point = CoordinateConverter.toLatLng(fence.getLat(), fence.getLon());
								 fence.setLat(point.latitude);
								 fence.setLon(point.longitude);
							}
							drawFences(fences);
						} else {
							// States other than 1 are passed to StateErrorHandler, and no fences
							// are drawn.
							StateErrorHandler.showStateError(activity, "PositionFragment", status);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		byte[] data = rq.build().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(data);
		HttpClient.post(activity, activity.getString(R.string.url_position), entity, null, handler);
	}
	
	/**
	 * 从后台加载平台位置信息
	 */
	private void loadTracks(){
		// No request is sent when there is no current pupil.
		PupilInfo pupil = pupilDao.getCurrPupil();
		if (pupil != null) {
			RequestHeader header = new RequestHeader(activity, RequestType.Module.LOCATION, RequestType.Action.TRACK_QUERY);
			Time today = new Time();
			today.setToNow();
			Date today2 = new Date(today.toMillis(false));
			// The query window ends at now, or at one day after the pupil's end-of-validity time
			// once now has passed that point, and it starts 40 minutes earlier. Example: validity
			// ends at 09:00 and now is 14:00 two days later. The limit is 09:00 the next day,
			// which now exceeds, so the end is that 09:00 and the start is 08:20. With an empty or
			// unparsable end time, the end is now.
			Date yesterday2 = new Date(today.toMillis(false));
			boolean nextDay = false;
			try{
				if (!TextUtils.isEmpty(pupil.getEndValidTime())) {
					yesterday2 = DateFormats.validDateFormat.parse(pupil.getEndValidTime());
				} 
				yesterday2 = new Date(yesterday2.getTime() + 24 * 60 * 60 * 1000);
				if(today2.compareTo(yesterday2) <= 0){
					nextDay = false;
				} else{
					nextDay = true;
				}
			}catch(ParseException ex){
				ex.printStackTrace();
			}
			String startTimeStr = "";
			String endTimeStr = "";
			if(!nextDay){
				endTimeStr = DateFormats.DATE_TIME_FORMAT.format(today2);
			}else{
				endTimeStr = DateFormats.DATE_TIME_FORMAT.format(yesterday2);
			}
			 
			today.hour = 0;
			today.minute = 0;
			today.second = 0;
			// The start is recomputed below from endTimeStr after parsing it back; the value set
			// here only remains if that parse fails.
			startTimeStr = DateFormats.DATE_TIME_FORMAT.format(new Date(yesterday2.getTime()-40*60*1000));
			try {
				startTimeStr = DateFormats.DATE_TIME_FORMAT.format(new Date(DateFormats.DATE_TIME_FORMAT.parse(endTimeStr).getTime()-40*60*1000));
			}catch (ParseException ex) {
				ex.printStackTrace();
			}
			final TrackQueryRequest rq = new TrackQueryRequest(startTimeStr, endTimeStr, header);
			TextHttpResponseHandler handler = new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String content, Throwable error) {
					// A transport failure is reported through StateErrorHandler with a fixed code.
					StateErrorHandler.showStateError(activity, "PositionFragment", -555);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					if (!TextUtils.isEmpty(content)) {
						TrackFindResp rsp;
						try {
							rsp = JsonParser.fromJson(content, TrackFindResp.class);
							int status = rsp.getState();
							if (status == 1) {
								List<Track> liveTracks = new ArrayList<Track>();
								liveTracks.addAll(rsp.getDatas());
								Collections.sort(liveTracks);
								
								if (!liveTracks.isEmpty()) {
									Track track = liveTracks.get(0);
									prefs.setTrack(track).save();
									if (initialLoad) {
										currentTrack = track;
										initialLoad = false;
										refreshHead(null);
										
									} else if (currentTrack == null || !currentTrack.getFormatDate().equals(track.getFormatDate())) {
										currentTrack = track;
										Message msg = Message.obtain();
										msg.what = 3;
										positionHandler.sendMessage(msg);
									}
								}
							
								// Uses the same battery fallback as handleLocationPush; here it
								// runs after the position step, and only when the state is 1.
								int battery = rsp.getBattery();
								if (battery == 0) {
									 battery = prefs.getBattery();
								}
								prefs.setBattery(battery).save();
								if (Main.updateHandler != null) {
									Message msg = Message.obtain();
									msg.what = 4;
									msg.arg1 = battery;
									Main.updateHandler.sendMessage(msg);
								}
							} else {
								StateErrorHandler.showStateError(activity, "PositionFragment", status);
							}
							
						} catch (Exception e) {
							// Any exception, including one from drawing, shows a long toast about
							// abnormal server data.
							e.printStackTrace();
							ToastUtils.show(activity, activity.getString(R.string.server_data_abnormal), Toast.LENGTH_LONG);
						}
					}
				}
			};
			
			byte[] data = rq.build().toByteArray();
			ByteArrayEntity entity = new ByteArrayEntity(data);
			HttpClient.post(activity, activity.getString(R.string.url_position), entity, null, handler);
		}
	}
	
	public void clearOverlays() {
		// Removes every overlay from the map; drawFences calls it first so that circles from
		// earlier responses do not accumulate.
		baiduMap.clear();		
	}
}
