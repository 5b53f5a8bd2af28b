/*
 * Shows the locally stored monitor photos and lets the user request a new one or delete one. A tap
 * on the photo button sends a photo-monitor request over HTTP. Acceptance, which is state 1 in the
 * response or the SMS path reporting sent, posts message 2 to the static handler, and the handler
 * opens a progress dialog whose timeout calls back into this activity. The handler also takes
 * message 3, carrying a RecordingMonitorResp to store as a new photo, message 5 to reload from the
 * DAO, and message 6 to close the progress and report no photo.
 */
package com.quamevia.alding2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.dao.PhotoBean;
import com.quamevia.alding2.dao.impl.PhotoDaoImpl;
import com.quamevia.alding2.effects.dialog.CustomProgressDialog;
import com.quamevia.alding2.entity.CommonResponse;
import com.quamevia.alding2.entity.RecordingMonitorResp;
import com.quamevia.alding2.request.PositionRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.alding2.utils.GAlHttp;
import com.quamevia.alding2.utils.HealthRequestBuilder;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.alding2.view.DialogHelper;
import com.quamevia.alding2.view.adapter.PhotoListAdapter;
import com.quamevia.commons.util.JsonParser;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.Header;

public class ActivityPhoto extends BaseSwipeBackActivity implements View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener, CustomProgressDialog.OnTimeoutListener,
		GAlHttp.SmsListener {
	private Context context;

	private View startLayout;
	private ListView photoList;
	private PhotoListAdapter photoAdapter;
	private TextView leftTimeText;
	private Thread monitorThread;
	PhotoDaoImpl photoDao = PhotoDaoImpl.getInstance();
	private AppSettings session = AppSettings.getInstance();
	/**
	 * Static and reassigned each time initViews runs, so it always points at the newest instance's
	 * handler.
	 */
	public static Handler handler;

	/**
	 * The same list object is handed to every adapter; reloadPhotos and deleteSelectedPhoto edit
	 * it in place and then notify.
	 */
	private List<PhotoBean> photos;

	static final int PHOTO_ADD_SUCCESS = 0x003;

	/**
	 * True only while the delete confirmation is open. Other dialogs here also pass this activity
	 * as their click listener, so the shared "sure" button deletes only in that state.
	 */
	private boolean deleting = false;

	private PhotoBean selectedPhoto; // 选中的照片

	/**
	 * 保存照片
	 * @param monitor
	 */
	private void savePhoto(RecordingMonitorResp monitor) {
		String downFile = monitor.getDownFile();
		// Nothing is stored when the response has no download file.
		if (!TextUtils.isEmpty(downFile)) {
			DialogHelper.dismissProgress();

			PhotoBean photoBean = new PhotoBean(getString(R.string.new_photo), session.getUserPhone(), session.getPhone(), downFile, "",
					monitor.getServerTime());
			// The row is inserted first to obtain its id; the photo is then renamed to the
			// new-photo label followed by that id (id 12 gives the label plus "12") and updated.
			long _id = photoDao.add(photoBean);
			photoBean.setName(getString(R.string.new_photo) + _id);

			photoDao.update(photoBean);
			// Appended to the in-memory list instead of reloaded; refreshAdapter then rebinds the
			// list view.
			photos.add(photoBean);
			DialogHelper.dismissProgress();
			refreshAdapter();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		startLayout = findViewById(R.id.photo_start_layout);
		photoList = (ListView) findViewById(R.id.photo_list_view);

		leftTimeText = (TextView) findViewById(R.id.photo_left_time_tv);

		handler = new ActivityPhoto.PhotoHandler(this);
		// 刷新列表
		photos = photoDao.findAll();
		refreshAdapter();
	}

	private void refreshAdapter() {
		// A new adapter on every call, with this activity as its listener; onClick expects
		// photo_del_img views to carry their row index as tag.
		photoAdapter = new PhotoListAdapter(this, photos, this);
		photoList.setAdapter(photoAdapter);
		photoList.setOnItemClickListener(this);
	}


	/**
	 * 发送拍照请求
	 */
	private void requestPhoto() {
		// 创建头部信息
		RequestHeader requestHeader = new RequestHeader(this, RequestType.Module.LOCATION, RequestType.Action.LOCATION_PHOTO_MINTOR);
		// 创建请求
		PositionRequest request = new PositionRequest(requestHeader);
		// 请求
		GAlHttp http = new GAlHttp(getString(R.string.url_position), request);
		// The SMS outcome comes back through onSmsSent and onSmsError.
		http.setOnSmsListener(this);

		GAlHttp.RequestCallBack callback = new GAlHttp.RequestCallBack() {
			/**
			 * 请求成功
			 */
			@Override
			public void onRequestSucceeded(String response) {
				try {
					CommonResponse resp = JsonParser.fromJson(response, CommonResponse.class);
					int state = resp.getState();
					// Only state 1 counts as accepted. Other states go to StateErrorHandler, and
					// unparseable responses and transport failures both report -555.
					if (state == 1) {
						ActivityPhoto.this.onPhotoRequestAccepted();
					} else {
						StateErrorHandler.showStateError(ActivityPhoto.this, "ActivityPhoto", state);
					}
				} catch (Exception e) {
					e.printStackTrace();
					StateErrorHandler.showStateError(ActivityPhoto.this, "ActivityPhoto", -555);
				}
			}

			/**
			 * 请求失败
			 */
			@Override
			public void onRequestFailed(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				StateErrorHandler.showStateError(ActivityPhoto.this, "ActivityPhoto", -555);
			}
		};
		http.post(this, HealthRequestBuilder.buildPhotoMonitorParams(), callback);
	}

	private void onPhotoRequestAccepted() {
		notifyPhotoReady();
	}

	private void notifyPhotoReady() {
		// 通知显示等待窗口
		Message message = Message.obtain();
		message.what = 2;
		// The handler was created on the UI thread in initViews, so message 2 shows the dialog
		// there even when this runs from a callback.
		handler.sendMessage(message);
		// A monitor thread, when one is set, is interrupted and cleared.
		if (monitorThread != null) {
			// 中断查询线程
			monitorThread.interrupt();
			monitorThread = null;
		}
	}

	/**
	 * 显示照片的等待窗口
	 */
	private void showGeneratingDialog() {
		// Skipped while finishing so no dialog is attached to a closing window.
		if (!isFinishing()) {
			DialogHelper.showProgress(this, getString(R.string.photo_file_generating), 90000,
					this);
		}
	}

	/**
	 * 刷新列表
	 */
	private void reloadPhotos() {
		// Does nothing before initViews has built an adapter.
		if (photoAdapter != null) {
			photos.clear();
			photos.addAll(photoDao.findAll());
			photoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 删除选中的照片
	 */
	private void deleteSelectedPhoto() {
		// Removes the photo from both the shown list and the DAO before refreshing.
		photos.remove(selectedPhoto);
		photoDao.delPhoto(selectedPhoto);
		photoAdapter.notifyDataSetChanged();
	}

	/**
	 * 短信发送失败
	 */
	@Override
	public void onSmsError(Throwable error) {
		ToastUtils.show(this, getString(R.string.send_sms_failure_please_permission), Toast.LENGTH_LONG);
	}

	/**
	 * 等待照片超时
	 */
	@Override
	public void onTimeout() {
		if (!isFinishing()) {
			DialogHelper.showMessageDialog(this, getString(R.string.photo_timeout), R.string.photo_time_out,
					this);
		}
	}

	@Override
	public void onSmsSent() {
		onPhotoRequestAccepted();
	}

	/**
	 * 相应页面监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_button_cancel:
			DialogHelper.dismiss();
			deleting = false;
			break;
		case R.id.dialog_button_sure:
			if (deleting) {
				deleting = false;
				deleteSelectedPhoto();
			}
			DialogHelper.dismiss();
			break;
		case R.id.photo_del_img:
			// The delete icon's tag holds the row index into photos.
			int position = (Integer) v.getTag();
			selectedPhoto = photos.get(position);
			String message = getString(R.string.del_photo, selectedPhoto.getName());
			DialogHelper.showDialog(this, getString(R.string.photo_delete), message, this, this);
			deleting = true;
			break;
		}
	}

	/**
	 * Receives clicks for the photo button; other ids are ignored.
	 */
	public void onClickHandler(View view) {
		switch (view.getId()) {
		case R.id.photo_img_bt:
			requestPhoto();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_monitor);
		context = this;

		initViews();
	}

	/**
	 * item被点击
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PhotoBean item = photos.get(position);
		Intent intent = new Intent(this, ActivityDisplayPhoto.class);
		// The chosen photo goes to the display screen under DISPLAY_PHOTO_KEY.
		intent.putExtra("DISPLAY_PHOTO_KEY", item);
		startActivity(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 处理监听事件
	 */
	static final class PhotoHandler extends Handler {
		/**
		 * A weak reference, so the static handler does not keep the activity reachable.
		 */
		WeakReference<ActivityPhoto> activityRef;

		public PhotoHandler(ActivityPhoto activity) {
			activityRef = new WeakReference<ActivityPhoto>(activity);
		}

		@Override
		public void dispatchMessage(Message msg) {
			ActivityPhoto activity = activityRef.get();
			switch (msg.what) {

			case 2:
				activity.showGeneratingDialog();
				break;
			case PHOTO_ADD_SUCCESS:
				RecordingMonitorResp data = (RecordingMonitorResp) msg.obj;
				activity.savePhoto(data);
				break;
			case 5:
				activity.reloadPhotos();
				break;
			case 6:
				if (!activity.isFinishing()) {
					DialogHelper.dismissProgress();
					ToastUtils.show(activity, R.string.untake_photo);
				}
				break;
			}
		}
	}
}
