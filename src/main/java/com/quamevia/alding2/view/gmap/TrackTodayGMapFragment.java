/*
 * Shows today's location track on a Google map: a small red marker for each point, a line joining
 * the points, and a larger marker with a timed info window on the last or clicked point.
 * onActivityCreated adds the map fragment, posts a track query from local midnight to now, and
 * shows or hides the map by the saved tracking setting. onStart then gets the map and registers
 * the click listeners. The asynchronous reply fills tracks and calls showTracks, which fills
 * trackByPosition so that a marker click can find its Track and move the large marker there.
 */
package com.quamevia.alding2.view.gmap;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.mapapi.map.OverlayOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.alding2.GalbsApplication;
import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseFragment;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.request.TrackQueryRequest;
import com.quamevia.alding2.dao.Track;
import com.quamevia.alding2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.alding2.entity.TrackFindResp;
import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.alding2.utils.MarkerIconFactory;
import com.quamevia.alding2.utils.MapUtils;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.commons.DateFormats;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class TrackTodayGMapFragment extends BaseFragment implements
		GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener {

	private GoogleMap googleMap = null;
	BitmapDescriptor markerIcon;
	Handler handler = new Handler();
	List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	@Bind(R.id.track_off_tv)
    TextView trackClosed;
	SharedPreferences preferences = GalbsApplication.getPreferences();
	/**
	 * Hides the large marker's info window. It is posted 5000 ms after each showing, and any
	 * exception is ignored.
	 */
	private Runnable hideInfoWindowTask = new Runnable() {

		@Override
		public void run() {
			try {
				if (googleMap != null && marker != null) {
					marker.hideInfoWindow();
				}
			} catch (Exception e) {
			}

		}
	};
	/**
	 * Each successful query replaces this list entirely before it is drawn.
	 */
	List<Track> tracks = new ArrayList<Track>(10);
	/**
	 * Maps each point's LatLng to its Track so that onMarkerClick can find the Track for a clicked
	 * marker. When two tracks share a position, the later one in the list overwrites the earlier.
	 */
	private Map<LatLng, Track> trackByPosition = new HashMap<LatLng, Track>();
	/**
	 * Kept so that a redraw removes the previous line first.
	 */
	private Polyline routeLine;
	/**
	 * The single large marker; showTrackMarker removes the old one before adding the next.
	 */
	private Marker marker;
	private Track lastTrack;
	private boolean trackOn;
	private AppSettings settings = AppSettings.getInstance();
	PupilInfoDaoImpl pupilInfoDao = PupilInfoDaoImpl.getInstance();

	private SupportMapFragment mapFragment;
	private FragmentManager fragmentManager;

	
	/**
	 * The pattern gives year, month and day with Chinese unit characters, two spaces, then 24-hour
	 * time.
	 */
	private String formatTime(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss",
				Locale.CHINA);
		return sdf.format(date);
	}

	/**
	 * Needs mapFragment, which initMapFragment creates in onActivityCreated before onStart calls
	 * this. Because it runs on every start, it re-registers both listeners and rebuilds markerIcon
	 * each time.
	 */
	private void initMap() {
		googleMap = mapFragment.getMap();
		googleMap.setOnInfoWindowClickListener(this);
		googleMap.setOnMarkerClickListener(this);
		markerIcon = MarkerIconFactory.create(getActivity()
				.getApplicationContext());

		Log.i("TrackTodayGMapFragment", "mGMap is :" + googleMap);

	}

	/**
	 * Holds one Track from construction and ignores the marker argument, so the window text always
	 * comes from that Track. Returning a full view from getInfoWindow replaces the default frame,
	 * so getInfoContents is not used.
	 */
	class TrackInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private View infoView;
		private Track track;

		public TrackInfoWindowAdapter(Track track) {
			this.track = track;
			Log.i("GMapInfoWindowAdapter", "初始化 infoView！");
		}

		private void fillInfoWindow(Marker marker) {

			infoView = getActivity().getLayoutInflater().inflate(
					R.layout.map_mark_position_google_info, null);
			infoView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView timeTextView = (TextView) infoView
					.findViewById(R.id.map_mark_position_time);
			TextView locationTextView = (TextView) infoView
					.findViewById(R.id.map_mark_position_text);
			// Two leading spaces are prepended to the formatted creation time.
			timeTextView.setText("  " + formatTime(track.getCreateTime()));
			locationTextView.setText(track.getLocation());
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			fillInfoWindow(marker);
			return infoView;
		}

	}

	/**
	 * Requires a non-null track and googleMap. A new adapter for this track is set before
	 * showInfoWindow, and the hide timer is reset so that an older pending hide cannot close this
	 * window early.
	 */
	private void showTrackMarker(Track track) {

		if (marker != null) {
			marker.remove();
		}
		markerIcon = MarkerIconFactory.create(getActivity()
				.getApplicationContext());
		LatLng trackPosition = MapUtils.toLatLng(track.getLat(), track.getLon());
		MarkerOptions markerOptions = new MarkerOptions().position(trackPosition).icon(markerIcon);

		marker = googleMap.addMarker(markerOptions);
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(trackPosition, 15));

		googleMap.setInfoWindowAdapter(new TrackInfoWindowAdapter(track));
		marker.showInfoWindow();
		handler.removeCallbacks(hideInfoWindowTask);
		handler.postDelayed(hideInfoWindowTask, 5000);
	}

	/**
	 * queryTracks calls this only with a non-empty list; an empty list would make tracks.get(-1)
	 * throw.
	 */
	private void showTracks(List<Track> tracks) {

		BitmapDescriptor smallMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.track_point_red);
		// One options object is reused; only its position changes for each point before addMarker.
		MarkerOptions markerOptions = new MarkerOptions().icon(smallMarker)
				.draggable(false);
		trackByPosition.clear();
		int trackSize = tracks.size();
		List<LatLng> trackPoints = new ArrayList<LatLng>();
		for (Track track : tracks) {
			LatLng trackPosition = MapUtils.toLatLng(track.getLat(), track.getLon());
			trackPoints.add(trackPosition);
			markerOptions.position(trackPosition);
			trackByPosition.put(trackPosition, track);
			googleMap.addMarker(markerOptions);
		}

		if (routeLine != null) {
			routeLine.remove();
		}

		// A line needs at least two points and is skipped at 10000 or more. For example, 1 track
		// draws only its marker, and 3 tracks draw a line of two segments.
		if (trackSize > 1 && trackSize < 10000) {
			PolylineOptions routeLineOptions = new PolylineOptions().width(5)
					.color(getResources().getColor(R.color.map_fences_stroke))
					.addAll(trackPoints);
			routeLine = googleMap.addPolyline(routeLineOptions);
		}

		// The list's last element gets the large marker and its info window.
		lastTrack = tracks.get(trackSize - 1);
		showTrackMarker(lastTrack);
	}

	/**
	 * Asks for today's tracks from local midnight up to now. At 14:30:05 the start is today's
	 * 00:00:00 and the end is 14:30:05, both formatted with DATE_TIME_FORMAT.
	 */
	private void queryTracks() {

		RequestHeader header = new RequestHeader(context,
				RequestType.Module.LOCATION, RequestType.Action.TRACK_QUERY);
		Time now = new Time();
		now.setToNow();
		String endTime = DateFormats.DATE_TIME_FORMAT.format(new java.util.Date(
				now.toMillis(false)));
		// Zeroing hour, minute and second on the same Time turns now into local midnight, which is
		// why endTime is formatted first.
		now.hour = 0;
		now.minute = 0;
		now.second = 0;
		String startTime = DateFormats.DATE_TIME_FORMAT.format(new java.util.Date(
				now.toMillis(false)));
		TrackQueryRequest request = new TrackQueryRequest(startTime, endTime,
				header);

		// This local response handler shadows the Handler field of the same name.
		TextHttpResponseHandler handler = new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {

				// An empty body is ignored without any message.
				if (!TextUtils.isEmpty(responseString)) {
					try {
						TrackFindResp resp = JsonParser.fromJson(responseString,
								TrackFindResp.class);
						int result = resp.getState();
						// State 1 is handled as success; any other state is passed to
						// StateErrorHandler as it is.
						if (result == 1) {
                            tracks.clear();
							// A null datas list makes addAll throw. That exception, like any
							// thrown while drawing in showTracks, ends in the server-data toast
							// below.
							tracks.addAll(resp.getDatas());
							if (!tracks.isEmpty()) {
								showTracks(tracks);
							} else {
								// 此时间段没有位置信息
                                ToastUtils
										.show(context, context
                                                        .getString(R.string.get_track_empty),
												Toast.LENGTH_LONG);
							}
						} else {
                            StateErrorHandler
                                    .showStateError(context,
											"TrackTodayGMapFragment", result);
						}
					} catch (Exception e) {
						e.printStackTrace();
                        ToastUtils.show(context, context.getString(R.string.server_data_abnormal),
								Toast.LENGTH_LONG);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable error) {
                // Transport failures are reported with the fixed code -555 rather than the HTTP
                // status.
                StateErrorHandler.showStateError(context,
						"TrackTodayGMapFragment",
						-555);
			}
		};

		// The built request is turned into bytes and posted as the raw body to url_position.
		byte[] bytes = request.build().toByteArray();
		ByteArrayEntity byteArrayEntity = new ByteArrayEntity(bytes);

		HttpClient.post(context, context.getString(R.string.url_position),
				byteArrayEntity, null, handler);

	}

	/**
	 * On the first call googleMap is null, so a map fragment with compass and zoom controls on is
	 * added to track_today_fragment, and fragmentManager is kept for setTrackOn. If googleMap is
	 * already set, the existing fragment's map is reused, its listeners are re-registered and the
	 * camera moves to a fixed point at zoom 15.
	 */
	private void initMapFragment() {

		if (googleMap == null) {

			GoogleMapOptions options = new GoogleMapOptions().compassEnabled(true).zoomControlsEnabled(true);
			fragmentManager = getFragmentManager();
			mapFragment = SupportMapFragment.newInstance(options);

            fragmentManager.beginTransaction().add(R.id.track_today_fragment,
					mapFragment, "map_track_today").commit();
		} else {
			googleMap = mapFragment.getMap();
			googleMap.setOnInfoWindowClickListener(this);
			googleMap.setOnMarkerClickListener(this);
			LatLng location = MapUtils.toLatLng(39.914492, 116.407431);
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
		}
	}

	/**
	 * Does nothing until initMapFragment has set fragmentManager. When on, it shows the map and
	 * hides the trackClosed label; when off, it does the reverse.
	 */
	public void setTrackOn(boolean on) {
		if (fragmentManager != null) {
			FragmentTransaction ft = fragmentManager.beginTransaction();

			if (on) {
				ft.show(mapFragment);
				trackClosed.setVisibility(View.GONE);
			} else {
				ft.hide(mapFragment);
				trackClosed.setVisibility(View.VISIBLE);
			}

			ft.commit();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initMapFragment();
		trackOn = settings.isTrackOn();
		// Drawing the reply needs googleMap, which initMap sets in onStart.
		queryTracks();
		setTrackOn(trackOn);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.track_today_fragment,
				container, false);
		// Binds trackClosed, which setTrackOn needs.
		ButterKnife.bind(this, fragmentView);
		return fragmentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reopens the large marker's window, whichever window was clicked, and restarts the 5 s hide.
	 */
	@Override
	public void onInfoWindowClick(Marker clickedMarker) {
		marker.showInfoWindow();
		handler.removeCallbacks(hideInfoWindowTask);
		handler.postDelayed(hideInfoWindowTask, 5000);

	}

	/**
	 * Looks up the clicked marker's Track by exact position and moves the large marker there.
	 * Returning true consumes the click, so the map skips its default centering and info window.
	 */
	@Override
	public boolean onMarkerClick(Marker clickedMarker) {

		final LatLng position = clickedMarker.getPosition();
		Track track = trackByPosition.get(position);
		showTrackMarker(track);

		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		initMap();
	}

}
