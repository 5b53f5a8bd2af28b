/*
 * Shows the current pupil's latest position and electronic fences on a Google map. onCreate adds
 * the map fragment, sets up fields and the static messageHandler, asks the server for a position
 * and fetches the fences; onStart binds googleMap. Both an online reply to the position request
 * and the SMS-sent callback set a one-minute query window, then poll queryTrack through
 * messageHandler until a track arrives or six empty replies end it. A pushed LocationPushResp
 * delivered as message 1 cancels that poll. Each track found is saved with its battery level to
 * AppSettings, announced to PositionGMapFragment and Main, and drawn by showPosition as one marker
 * with a custom info window that hides after five seconds.
 */
package com.quamevia.alding2.view.gmap;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.request.RequestType.Action;
import com.quamevia.alding2.request.RequestType.Module;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.PositionRequest;
import com.quamevia.alding2.request.TrackQueryRequest;
import com.quamevia.alding2.dao.EleFence;
import com.quamevia.alding2.dao.PupilInfo;
import com.quamevia.alding2.dao.Track;
import com.quamevia.alding2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.alding2.effects.dialog.CustomProgressDialog;
import com.quamevia.alding2.entity.CommonResponse;
import com.quamevia.alding2.entity.LocationResp;
import com.quamevia.alding2.entity.FetchFencesResp;
import com.quamevia.alding2.entity.GalbsAllData;
import com.quamevia.alding2.entity.LocationPushResp;
import com.quamevia.alding2.entity.TrackFindResp;
import com.quamevia.alding2.utils.GAlHttp;
import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.alding2.utils.BatteryIcons;
import com.quamevia.alding2.utils.HealthRequestBuilder;
import com.quamevia.alding2.utils.MarkerIconFactory;
import com.quamevia.alding2.utils.MapUtils;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.alding2.view.DialogHelper;
import com.quamevia.alding2.view.activity.Main;
import com.quamevia.commons.DateFormats;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class PositionGMapActivity extends BaseSwipeBackActivity 
													implements  OnClickListener, 
													OnInfoWindowClickListener,
													OnMarkerClickListener {
	
	/**
	 * Static so other classes can hand this screen messages; reassigned in initViews each time the
	 * activity is created, and its what 1 messages carry a LocationPushResp to
	 * handleLocationResult.
	 */
	public static PositionHandler messageHandler;
	
	SupportMapFragment mapFragment;
	BitmapDescriptor markerIcon;
	
	/**
	 * The single position marker; showPosition removes the old one before adding a new one, so
	 * that method leaves at most one on the map.
	 */
	public Marker infoMarker;
	
	private PupilInfo pupil;
	private GoogleMap googleMap;
	/**
	 * Last track shown, taken as the final entry of the server's list.
	 */
	private Track currentTrack;
	/**
	 * Created in initViews and posted on messageHandler to run queryTrack; removed when a pushed
	 * result arrives or the activity is destroyed.
	 */
	private Runnable trackQueryTask;
	
	/**
	 * Filled by fetchFences and drawn as circles.
	 */
	List<EleFence> fences;
	
	/**
	 * Start and end of the track query window sent by queryTrack; endTime is serverTime plus one
	 * minute, both formatted with DATE_TIME_FORMAT.
	 */
	private String serverTime, endTime;
	
	/**
	 * Count of empty track replies since the last requestPosition, which resets it; the poll stops
	 * when it reaches six.
	 */
	private int retryCount = 0;
	
	PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();
	
	/**
	 * Persists the last track and battery level; the info window reads the battery back from here
	 * rather than from the reply.
	 */
	private AppSettings trackHelper = AppSettings.getInstance();

	
	/**
	 * Hides the info window five seconds after showPosition or a window tap schedules it. Any
	 * exception, such as infoMarker still being null, is swallowed.
	 */
	private Runnable hideInfoWindowTask = new Runnable() {
		
		@Override
		public void run() {
			try {
				if(googleMap != null) {
					infoMarker.hideInfoWindow();
				}
			} catch(Exception ex) {
				
			}
		}
	};
	
	/**
	 * Handles the reply to the position request. On state 1 it looks for the current pupil's phone
	 * among the online items: online starts the track poll, offline shows a dialog whose button
	 * closes both dialog and progress. Other states and network failure close the progress and
	 * show the state error, failure using code -555. A parse exception is only printed, leaving
	 * the progress up until its timeout.
	 */
	private GAlHttp.RequestCallBack positionResponseHandler = new GAlHttp.RequestCallBack() {
		
		@Override
		public void onRequestFailed(int statusCode, Header[] headers, String responseString,
				Throwable throwable) {
			StateErrorHandler.showStateError(PositionGMapActivity.this, "PositionGMapActivity", -555);
			DialogHelper.dismissProgress();
		}
		
		@Override
		public void onRequestSucceeded(String resonseText) {
			if(!TextUtils.isEmpty(resonseText)) {
				try {
					LocationResp resp = JsonParser.fromJson(resonseText, LocationResp.class);
					int state = resp.getState();
					if(state == 1) {
						List<CommonResponse.OnlinePupil> items = resp.getOnlineItems();
						// If no item matches the pupil's phone, nothing happens and the progress
						// stays up until it times out.
						for (CommonResponse.OnlinePupil onlinePupil : items) {
							String phone = onlinePupil.getPhone();
							if(pupil.getPhone().equals(phone)) {
								if(onlinePupil.getOnline() == 1) {
									pupil.setIsOnline(true);
									serverTime = resp.getServerTime();
									// query window ends one minute after the server time
									long time = 60 * 1000l;
									// A server time of 10:00:00 plus 60 000 ms gives an endTime of
									// 10:01:00; the first track query then runs five seconds
									// later.
									time += DateFormats.DATE_TIME_FORMAT.parse(serverTime).getTime();
									endTime = DateFormats.DATE_TIME_FORMAT.format(new Date(time));
									messageHandler.postDelayed(trackQueryTask, 5 * 1000);
								} else {
									pupil.setIsOnline(false);
									OnClickListener clickListener = new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											DialogHelper.dismiss();
											DialogHelper.dismissProgress();
										}
									};
									DialogHelper.showMessageDialog(PositionGMapActivity.this, 
											getString(R.string.user_offline), 
											getString(R.string.user_offline_please_try_later),
											clickListener);
								}
							}
						}
					} else {
						DialogHelper.dismissProgress();
						StateErrorHandler.showStateError(PositionGMapActivity.this, "PositionGMapActivity", state);
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Fires when the progress dialog from requestPosition times out; shows a timeout message whose
	 * button closes both the message and the progress.
	 */
	private CustomProgressDialog.OnTimeoutListener progressListener = new CustomProgressDialog.OnTimeoutListener() {
		
		private OnClickListener clickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogHelper.dismiss();
				DialogHelper.dismissProgress();
			}
		};
		
		@Override
		public void onTimeout() {
			DialogHelper.showMessageDialog(PositionGMapActivity.this, 
					getString(R.string.get_position), 
					getString(R.string.get_position_timeout), 
					clickListener);
		}
	};
	
	/**
	 * Callbacks for the SMS path of GAlHttp. Once the message is sent, the window starts at the
	 * device's current time instead of the server's and runs one minute, and the poll starts five
	 * seconds later, as for an online reply. A send error only shows a toast asking for the
	 * permission.
	 */
	private GAlHttp.SmsListener smsListener = new GAlHttp.SmsListener() {
		
		@Override
		public void onSmsError(Throwable throwable) {
			ToastUtils.show(PositionGMapActivity.this, 
					getString(R.string.send_sms_failure_please_permission), Toast.LENGTH_LONG);
		}
		
		@Override
		public void onSmsSent() {
			Date date = new Date();
			serverTime = DateFormats.DATE_TIME_FORMAT.format(date);
			long time = 60 * 1000l;
			try {
				time += DateFormats.DATE_TIME_FORMAT.parse(serverTime).getTime();
				endTime = DateFormats.DATE_TIME_FORMAT.format(new Date(time));
				messageHandler.postDelayed(trackQueryTask, 5 * 1000);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Replaces the marker with one at the track's coordinates, zooms the camera to level 15 on it
	 * and opens its info window. The adapter is set before showInfoWindow so the window is built
	 * from this track and location type; the hide task is removed and reposted so only the latest
	 * five-second countdown runs.
	 */
	private void showPosition(Track track, String location_type) {
		
		if(infoMarker != null) {
			infoMarker.remove();
		}
		
		LatLng latLng = MapUtils.toLatLng(track.getLat(), track.getLon());
		
		MarkerOptions options = new MarkerOptions()
									.position(latLng)
									.icon(markerIcon);

		infoMarker = googleMap.addMarker(options);
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
		
		googleMap.setInfoWindowAdapter(new PositionInfoAdapter(track,location_type));
		infoMarker.showInfoWindow();
		
		messageHandler.removeCallbacks(hideInfoWindowTask);
		messageHandler.postDelayed(hideInfoWindowTask, 5 * 1000);
	}
	
	
	/**
	 * Called by PositionHandler for a pushed result. It first cancels any pending queryTrack so
	 * the poll stops, then, for opStatus 1 with data, does the same save, notify and show steps as
	 * queryTrack, passing the reply's location type so the window can label it GPS. Any other
	 * outcome shows a failure toast.
	 */
	private void handleLocationResult(LocationPushResp locaitonResp) {
		messageHandler.removeCallbacks(trackQueryTask);
		DialogHelper.dismissProgress();
		if(locaitonResp.getOpStatus() == 1) {
			List<Track> list = locaitonResp.getDatas();
			if(list != null && !list.isEmpty()) {
				DialogHelper.dismissProgress();
				
				currentTrack = list.get(list.size() - 1);
				
				trackHelper.setTrack(currentTrack).save();
				
				// Message 3 tells the fragment that a new track has been saved; it is sent only if
				// that fragment has set its handler.
				if(PositionGMapFragment.messageHandler != null) {
					Message message = Message.obtain();
					message.what = 3;
					PositionGMapFragment.messageHandler.sendMessage(message);
				}
				
				int battery = locaitonResp.getBattery();
				// A battery of 0 is treated as missing, so the stored level is kept: stored 80
				// with a reply of 0 still gives 80.
				if(battery == 0 ) {
					
					battery = trackHelper.getBattery();
				}
				
								
				trackHelper.setBattery(battery).save();
				
				// Message 4 carries the battery level in arg1 to the main screen.
				if(Main.updateHandler != null) {
					Message message = Message.obtain();
					message.what = 4;
					message.arg1 = battery;
					Main.updateHandler.sendMessage(message);
				}
				
				showPosition(currentTrack,locaitonResp.getLocationType());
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
	 * Adds one translucent circle per fence at its coordinates and radius; a null or empty list
	 * draws nothing. One CircleOptions is reused, which works because each addCircle call takes
	 * the values set at that moment.
	 */
	private void drawFences(List<EleFence> fencesList) {
		if(fencesList != null && !fencesList.isEmpty()) {
			int len = fencesList.size();

			// Colours are ARGB with alpha in the leading byte: 0x33 keeps the fill faint and 0x9F
			// keeps the border partly see-through.
			CircleOptions options = new CircleOptions()
							.fillColor(0x33FFA07A)
							.strokeWidth(3)
							.strokeColor(0x9FFF7256);
			for (int i = 0; i < len; i++) {
				EleFence fence = fencesList.get(i);
				options.center(MapUtils.toLatLng(fence.getLat(), fence.getLon()))
							.radius(fence.getRadius());
				googleMap.addCircle(options);
			}
		}
	}
	
	/**
	 * Must run before requestPosition and fetchFences in onCreate, since their callbacks use
	 * pupil, fences, messageHandler and trackQueryTask.
	 */
	private void initViews() {
		fences = new ArrayList<EleFence>();
		pupil = PupilInfoDaoImpl.getInstance().getCurrPupil();
		// Replaces the static handler with one bound to this instance.
		messageHandler = new PositionHandler(this);
		trackQueryTask = new Runnable() {
			
			@Override
			public void run() {
				queryTrack();
			}
		};
		
		// The refresh button routes through onClick to request a new position.
		rightButton.setBackgroundResource(R.drawable.weather_refersh);
		rightButton.setOnClickListener(this);
	}


	/**
	 * Starts a new position attempt: resets the retry count and shows a progress dialog with
	 * progressListener as its timeout callback. If the device config reports ssdw 0, the request
	 * is skipped with a not-supported toast; otherwise the reply goes to positionResponseHandler
	 * and SMS events to smsListener.
	 */
	private void requestPosition() {
		retryCount = 0;
		
		DialogHelper.showProgress(this, getString(R.string.geting_position), 100000, progressListener);
		
		RequestHeader header = new RequestHeader(this, Module.LOCATION, Action.LOCATION);
		PositionRequest request = new PositionRequest(header);
		GAlHttp http = new GAlHttp(getString(R.string.url_position), request);
		http.setOnSmsListener(smsListener);
		
		if(GalbsAllData.getHdConfig() != null && GalbsAllData.getHdConfig().ssdw==0) {
			DialogHelper.dismissProgress();
			Toast.makeText(this, R.string.no_support_ddsw, Toast.LENGTH_LONG).show();
		}
		else {
			http.post(this, HealthRequestBuilder.buildPositionParams(), positionResponseHandler);
		}
	}
	
	
	/**
	 * Posts the track query for the serverTime to endTime window as a byte entity. A non-empty
	 * list ends the poll and shows the last track with no location type, so the window labels it
	 * AGPS. An empty list increments retryCount and polls again in ten seconds.
	 */
	private void queryTrack() {
		RequestHeader header = new RequestHeader(this, Module.LOCATION, Action.TRACK_QUERY);
		TrackQueryRequest request = new TrackQueryRequest(serverTime, endTime, header);
		TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				if(!TextUtils.isEmpty(responseString)) {
					
					try {
						TrackFindResp resp = JsonParser.fromJson(responseString, TrackFindResp.class);
						int state = resp.getState();
						if(state == 1) {
							List<Track> list = resp.getDatas();
							if(list != null && !list.isEmpty()) {
								DialogHelper.dismissProgress();
								currentTrack  = list.get(list.size() - 1);
								trackHelper.setTrack(currentTrack).save();
								
								
								// Like handleLocationResult, this one notifies
								// PositionGMapFragment.
								if(PositionGMapFragment.messageHandler != null) {
									Message message = Message.obtain();
									message.what = 3;
									PositionGMapFragment.messageHandler.sendMessage(message);
								}
								
								int battery = resp.getBattery();
								if(battery == 0 ) {
									
									battery = trackHelper.getBattery();
								}
								
												
								trackHelper.setBattery(battery).save();
								
								
								if(Main.updateHandler != null) {
									Message message = Message.obtain();
									message.what = 4;
									message.arg1 = battery;
									Main.updateHandler.sendMessage(message);
								}
								
								showPosition(currentTrack, null);
							} else {
								// The first query runs at five seconds, then retries follow at
								// ten-second gaps, so the sixth empty reply comes roughly 55
								// seconds plus request time after the start and gives up with a
								// failure toast.
								retryCount++;
								
								String progressText = String.format(
										getString(R.string.geting_n_times_position), 
										retryCount);
								DialogHelper.updateProgress(progressText);
								
								// no track yet: retry up to six times
								if(retryCount < 6) {
									messageHandler.postDelayed(trackQueryTask, 10000);
								} else {
									DialogHelper.dismissProgress();
									ToastUtils.show(PositionGMapActivity.this, getString(R.string.get_position_failure), Toast.LENGTH_LONG);
								}
							}
						} else {
							// A state other than 1 stops the poll with the server's state error.
							DialogHelper.dismissProgress();
							StateErrorHandler.showStateError(PositionGMapActivity.this, "PositionGMapActivity", state);
						}
					} catch(Exception ex) {
						// A parse exception also stops the poll and reports abnormal server data.
						ex.printStackTrace();
						DialogHelper.dismissProgress();
						ToastUtils.show(PositionGMapActivity.this, getString(R.string.server_data_abnormal), Toast.LENGTH_LONG);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				StateErrorHandler.showStateError(PositionGMapActivity.this, "PositionGMapActivity", -555);
				DialogHelper.dismissProgress();
			}
		};
		
		byte[] data = request.build().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(data);
		HttpClient.post(this, getString(R.string.url_position), entity, null, responseHandler);
	}
	
	
	/**
	 * Requests the fence list from the same URL as positions. A state 1 reply replaces the
	 * contents of fences, leaving it empty when items is null, and draws them; circles drawn
	 * earlier stay on the map.
	 */
	private void fetchFences() {
		RequestHeader header = new RequestHeader(this, Module.LOCATION, Action.ELETRONIC_FENCE_LIST_QUERY);
		PositionRequest request = new PositionRequest(header);
		
		TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				if(!TextUtils.isEmpty(responseString)) {
					try {
						FetchFencesResp resp = JsonParser.fromJson(responseString, FetchFencesResp.class);
						int state = resp.getState();
						if(state == 1) {
							fences.clear();
							if(resp.getItems() != null) {
								fences.addAll(resp.getItems());
							}
							drawFences(fences);
						} else {
							StateErrorHandler.showStateError(PositionGMapActivity.this, "PositionGMapActivity", state);
						}
						
					} catch(Exception ex) {
						ex.printStackTrace();
						ToastUtils.show(PositionGMapActivity.this, getString(R.string.server_data_abnormal), Toast.LENGTH_LONG);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				StateErrorHandler.showStateError(PositionGMapActivity.this, "PositionGMapActivity", -555);
			}
		};
		
		byte[] data = request.build().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(data);
		HttpClient.post(this, getString(R.string.url_position), entity, null, responseHandler);
		
	}

	/**
	 * Creates the map fragment without compass or zoom controls and adds it to
	 * position_new_fragment under the tag position_new; googleMap itself is assigned in onStart.
	 */
	private void initMap() {
		if(googleMap == null) {
			mapFragment = SupportMapFragment.newInstance(new GoogleMapOptions()
												.compassEnabled(false)
												.zoomControlsEnabled(false));
			
			getSupportFragmentManager().beginTransaction().
				add(R.id.position_new_fragment, mapFragment, "position_new").commit();
			
			if(googleMap != null) {
				googleMap = mapFragment.getMap();
				googleMap.setOnMarkerClickListener(this);
				googleMap.setOnInfoWindowClickListener(this);
				
				LatLng latLng = MapUtils.toLatLng(116.407431, 39.914492);
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
			}
		}
	}
	
	/**
	 * Only the view with id headBar_operation triggers anything; it starts a fresh
	 * requestPosition, which resets the retry count.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.headBar_operation:
			requestPosition();
			break;
		}
	}
	
	/**
	 * @ClassName PositionHandler
	 * @Description 消息处理句柄
	 */
	public static final class PositionHandler extends Handler {
		
		/**
		 * Weak so the static handler does not keep a destroyed activity alive; once it is cleared,
		 * get returns null and the exception that follows for message 1 is swallowed below.
		 */
		WeakReference<PositionGMapActivity> activityRef;

		public PositionHandler(PositionGMapActivity activity) {
			activityRef = new WeakReference<PositionGMapActivity>(activity);
		}

		@Override
		public void dispatchMessage(Message message) {
			try {
				final PositionGMapActivity activity = activityRef.get();
				// Posted Runnables such as trackQueryTask arrive with what 0 and run through
				// super.dispatchMessage in the default branch; only what 1 is handled here.
				switch (message.what) {
				case 1:
					activity.handleLocationResult((LocationPushResp)message.obj);
					break;
				default:
					super.dispatchMessage(message);
					break;
				}
			} catch (Exception e) {
			}
		}

	}
	/*****************************地图标注******************************/
	class PositionInfoAdapter implements InfoWindowAdapter {

		private Track track;
		private String locationType;
		View infoView;
		
		/**
		 * Holds the track and location type for one marker; showPosition builds a new adapter for
		 * each track it shows.
		 */
		public PositionInfoAdapter(Track track, String type) {
			this.track = track;
			this.locationType = type;
			
			infoView = getLayoutInflater().inflate(R.layout.map_mark_local_position, null);
			Log.i("GMapInfoWindowAdapter", "初始化 infoView！");
		}
		
		/**
		 * Rebuilds the window view on every call: the time, the location with "(GPS)" when
		 * locationType is "1" and "(AGPS)" otherwise, including null, the stored battery
		 * percentage and icon, and an online or offline icon from the pupil. The photo area is
		 * hidden.
		 */
		private void refreshInfoView(Marker marker) {
			
			infoView = getLayoutInflater().inflate(R.layout.map_mark_local_position, null);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			infoView.setLayoutParams(params);
			
			
			TextView timeText = (TextView)infoView.findViewById(R.id.map_mark_position_time);
			TextView positionText = (TextView)infoView.findViewById(R.id.map_mark_position_text);
			ImageView onlineImage = (ImageView)infoView.findViewById(R.id.map_mark_online_img);
			TextView batteryText =  (TextView)infoView.findViewById(R.id.map_mark_battery_vol);
			ImageView batteryImage = (ImageView)infoView.findViewById(R.id.image_battery_vol);
			
			/******************头像****************/
			infoView.findViewById(R.id.map_mark_layout_photo).setVisibility(View.GONE);
			/******************时间****************/
			timeText.setText("  "+track.getFormatDate());
			/*******************位置*************/
			String typeLabel = null;
			if(locationType!=null&&locationType.equals("1"))
				typeLabel = "(GPS)";
			else
				typeLabel = "(AGPS)";
			positionText.setText(track.getLocation()+typeLabel);
			
			/*******************电量*************/
			int battery = trackHelper.getBattery();
			batteryText.setText(battery+"%");
			batteryImage.setBackgroundResource(BatteryIcons.getBatteryIcon(context, battery));
			
			/*******************在线状态*************/
			onlineImage.setImageResource(pupil.getIsOnline() ? 
					R.drawable.ic_online : R.drawable.ic_offline);
			
		}
		
		/**
		 * Returning null here is fine because getInfoWindow always returns a view, so the map uses
		 * that whole view as the window.
		 */
		@Override
		public View getInfoContents(Marker marker) {
			
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			
			refreshInfoView(marker);
				
			return infoView;
		}
	}

	/**
	 * Order matters: the map fragment is added first, then fields and the handler are set up
	 * before the position and fence requests whose callbacks use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.position_activity);
		initMap();
		initViews();
		
		requestPosition();
		fetchFences();
	}
	
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// googleMap is first assigned here, from the fragment added in onCreate, together with the
		// marker and info-window listeners; markerIcon for showPosition is also created here.
		googleMap = mapFragment.getMap();
		googleMap.setOnMarkerClickListener(this);
		googleMap.setOnInfoWindowClickListener(this);
		
		markerIcon = MarkerIconFactory.create(getApplicationContext());
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		
		// Tapping the window shows it again and restarts its 5 s hide.
		infoMarker.showInfoWindow();
		messageHandler.removeCallbacks(hideInfoWindowTask);
		messageHandler.postDelayed(hideInfoWindowTask, 5 * 1000);
	}

	/**
	 * Returning false lets the map do its default marker handling, centring on the marker and
	 * opening its info window.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// Removes markers, circles and this screen's pending poll and hide before the activity is
		// torn down.
		googleMap.clear();
		messageHandler.removeCallbacks(trackQueryTask);
		messageHandler.removeCallbacks(hideInfoWindowTask);
		super.onDestroy();
	}
}
