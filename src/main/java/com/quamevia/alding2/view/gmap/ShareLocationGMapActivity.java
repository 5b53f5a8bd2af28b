/*
 * Shows one shared location on a Google map, with a marker and an info window that closes after a
 * delay. onCreate adds a map fragment. onStart then gets that fragment's map, reads the location,
 * title, time and sender avatar URL from the launching intent, and starts loading the avatar with
 * this activity as the listener. Whether the load completes or fails, the listener calls
 * showMarker, which places the marker, centres the camera and opens the info window for five
 * seconds; a click on the window reopens it for five more. readIntent writes location, title, time
 * and headUrl, and showMarker and the info window adapter read them later.
 */
package com.quamevia.alding2.view.gmap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.dao.MsgBean;
import com.quamevia.alding2.dao.MsgBeanGroup;
import com.quamevia.alding2.dao.PupilInfo;
import com.quamevia.alding2.dao.Track;
import com.quamevia.alding2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.alding2.utils.ConnectionUtil;
import com.quamevia.alding2.utils.MapUtils;
import com.quamevia.alding2.utils.MarkerIconFactory;
import com.quamevia.alding2.utils.ToastUtils;

public class ShareLocationGMapActivity extends BaseSwipeBackActivity implements
        ImageLoadingListener, GoogleMap.OnInfoWindowClickListener {

    GoogleMap googleMap = null;
    MapView mapView = null;
    View infoView;
    Handler handler = new Handler();
    ImageLoader imageLoader = ImageLoader.getInstance();
    PupilInfoDaoImpl pupilInfoDao = PupilInfoDaoImpl.getInstance();
    public Marker marker;
    private ImageView headPhotoView;
    /**
     * Closes the marker's info window. It is posted on handler 5000 ms after each showing, and any
     * exception from hiding is ignored.
     */
    private Runnable hideInfoWindowTask = new Runnable() {

        @Override
        public void run() {
            try {
                if (marker != null) {
                    marker.hideInfoWindow();
                }
            } catch (Exception e) {
            }

        }
    };

    /**
     * Sender avatar URL, filled by readIntent. For a chat message it stays as it was when the
     * sender's phone number is not found in the pupil store.
     */
    public String headUrl;
    /**
     * title and time fill the info window text, and title also becomes the marker title.
     */
    String title = null;
    String time = null;
    /**
     * Set by readIntent and passed to showMarker once the avatar load has completed or failed.
     */
    private LatLng location;

    /**
     * The avatar shows the launcher icon while loading or when headUrl is null or empty, is cached
     * in memory and on disk, and is subsampled by an integer factor.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .showImageOnLoading(R.drawable.ic_launcher)
            .showImageForEmptyUri(R.drawable.ic_launcher)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    SupportMapFragment mapFragment;

    /**
     * Supplies the whole info window from getInfoWindow, so the map does not fall back to
     * getInfoContents. A new view is inflated on every call and filled from the activity's time
     * and title fields, not from the marker passed in.
     */
    class LocationInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        View infoView;

        public LocationInfoWindowAdapter() {
            Log.i("GMapInfoWindowAdapter", "初始化 infoView！");
        }

        private void fillInfoWindow(Marker marker) {
            infoView = getLayoutInflater().inflate(R.layout.map_mark_position_google_info, null);
            infoView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView timeTextView = (TextView) infoView
                    .findViewById(R.id.map_mark_position_time);
            TextView locationTextView = (TextView) infoView
                    .findViewById(R.id.map_mark_position_text);
            timeTextView.setText(time);
            locationTextView.setText(title);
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
     * Needs googleMap from onStart and location from readIntent; both callers wrap it so that any
     * exception becomes the location-error toast. The avatar is displayed again here without a
     * listener, so this does not re-enter the load callbacks.
     */
    private void showMarker(LatLng latLng) {
        imageLoader.displayImage(headUrl, headPhotoView, displayOptions);
        BitmapDescriptor markerIcon = MarkerIconFactory
                .create(getApplicationContext());

        MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                .title(title)
                .icon(markerIcon);
        // A marker from an earlier start is replaced, not doubled.
        if (marker != null) {
            marker.remove();
        }
        marker = googleMap.addMarker(markerOptions);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        // The adapter is set before showInfoWindow, so the window is built from the current title
        // and time.
        googleMap.setInfoWindowAdapter(new LocationInfoWindowAdapter());
        marker.showInfoWindow();
        // An earlier pending hide task is removed, so it cannot close the window before this
        // one's 5 s have passed.
        handler.removeCallbacks(hideInfoWindowTask);
        handler.postDelayed(hideInfoWindowTask, 5000);
    }

    /**
     * Adds a map fragment with compass and zoom controls off to position_new_fragment, but only
     * while googleMap is still null. onResume calls this again, but onStart has set googleMap by
     * then, so no second fragment is added.
     */
    private void initMap() {
        if (googleMap == null) {

            mapFragment = SupportMapFragment.newInstance(new GoogleMapOptions()
                    .compassEnabled(false).zoomControlsEnabled(false));

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.add(R.id.position_new_fragment,
                    mapFragment, "position_new");
            fragmentTransaction.commit();

            if (googleMap != null) {
                googleMap.setOnInfoWindowClickListener(this);
                LatLng location = MapUtils.toLatLng(116.407431, 39.914492);
                googleMap
                        .moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
            }
        }
    }

    /**
     * FLAG_KEY chooses the source: 1 is a shared-location chat message and 2 is a recorded Track.
     * Any other value, including the default -1, leaves location, title, time and headUrl
     * unchanged.
     */
    private void readIntent() {
        Intent intent = getIntent();

        int flag = intent.getIntExtra("FLAG_KEY", -1);
        switch (flag) {
            case 1:
                // The chat mode reported by ConnectionUtil, not the extra itself, decides whether
                // the extra is cast to MsgBean or MsgBeanGroup.
                if (!ConnectionUtil.getInstance().isGroupChat()) {// 单聊
                    MsgBean msgBean = (MsgBean) intent
                            .getSerializableExtra("SHARE_LOCATION_MSG_BEAN");
                    PupilInfo sender = pupilInfoDao.findPupilByPhoneNum(msgBean.getName());
                    if (sender != null) {
                        headUrl = sender.getHdUrl();
                    }

                    title = msgBean.getText();
                    time = msgBean.getFormatDate();
                    // 坐标以逗号分隔存放在 voicePath 中
                    String[] lonLat = msgBean.getVoicePath().split(",");
                    // For a stored value "12.5,34.25", lonLat is {"12.5", "34.25"} and toLatLng
                    // receives 12.5 then 34.25. A value with no comma throws
                    // ArrayIndexOutOfBoundsException, and a non-numeric part throws
                    // NumberFormatException; both propagate out of onStart.
                    location = MapUtils.toLatLng(Double.parseDouble(lonLat[0]),
                            Double.parseDouble(lonLat[1]));
                } else {// 群聊
                    MsgBeanGroup msgBeanGroup = (MsgBeanGroup) intent
                            .getSerializableExtra("SHARE_LOCATION_MSG_BEAN");
                    PupilInfo sender = pupilInfoDao.findPupilByPhoneNum(msgBeanGroup.getName());
                    if (sender != null) {
                        headUrl = sender.getHdUrl();
                    }

                    title = msgBeanGroup.getText();
                    time = msgBeanGroup.getFormatDate();
                    // Same comma-separated layout and argument order as the single-chat branch.
                    String[] lonLat = msgBeanGroup.getVoicePath().split(",");
                    location = MapUtils.toLatLng(Double.parseDouble(lonLat[0]),
                            Double.parseDouble(lonLat[1]));
                }

                break;
            case 2:
                // A track uses the current pupil's avatar rather than looking one up from the
                // track.
                headUrl = pupilInfoDao.getCurrPupil().getHdUrl();
                Track track = (Track) intent.getSerializableExtra("SHARE_LOCATION_TRACK");

                title = track.getLocation();
                time = track.getFormatDate();
                location = MapUtils.toLatLng(track.getLat(), track.getLon());
                // The track's formatted time also becomes the screen title.
                setTitleText(time);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.position_activity);
        initMap();
    }

    @Override
    public void onResume() {
        super.onResume();
        initMap();
    }

    @Override
    protected void onDestroy() {
        // Clears the markers and other map content before teardown; this relies on onStart having
        // set googleMap.
        googleMap.clear();
        super.onDestroy();
    }

    /**
     * Runs on every start, so the intent is re-read and the avatar reloaded each time, which ends
     * in another showMarker call. googleMap must be set before the load callback places the
     * marker, and readIntent must fill headUrl before initInfoView loads it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        googleMap = mapFragment.getMap();
        googleMap.setOnInfoWindowClickListener(this);
        readIntent();
        initInfoView();
    }

    private void initInfoView() {
        // This view only hosts headPhotoView for the image loader; the marker's window comes from
        // LocationInfoWindowAdapter.
        infoView = View.inflate(this, R.layout.map_mark_position_info, null);
        infoView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        headPhotoView = (ImageView) infoView
                .findViewById(R.id.map_mark_head_photo);
        // Passing the activity as listener lets the load result drive showMarker.
        imageLoader.displayImage(headUrl, headPhotoView, displayOptions, this);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        try {
            showMarker(location);
        } catch (Exception e) {
            showLocationError();
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // A failed avatar only adds a short toast; the marker is still shown.
        ToastUtils.show(this, getString(R.string.user_head_photo_load_failure), Toast.LENGTH_SHORT);
        try {
            showMarker(location);
        } catch (Exception e) {
            showLocationError();
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    /**
     * Shows a long toast with the map_not_position text.
     */
    private void showLocationError() {
        Toast.makeText(context,
                context.getString(R.string.map_not_position),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Reopens the one marker's window through the field, not clickedMarker, and restarts the 5 s
     * timer, so each click extends how long the window stays open.
     */
    @Override
    public void onInfoWindowClick(Marker clickedMarker) {
        marker.showInfoWindow();
        handler.removeCallbacks(hideInfoWindowTask);
        handler.postDelayed(hideInfoWindowTask, 5000);
    }

}
