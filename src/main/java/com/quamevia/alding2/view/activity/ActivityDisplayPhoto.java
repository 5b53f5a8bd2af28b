/*
 * Shows one photo full size from its download URL and lets the user rename it. The photo comes
 * serialized in the intent under DISPLAY_PHOTO_KEY. The header button opens an input dialog, and
 * onClick handles the header button and the dialog's sure and cancel buttons. A changed name is
 * written to the photo DAO, set as the title and announced to ActivityPhoto through its static
 * handler.
 */
package com.quamevia.alding2.view.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cengalabs.flatui.views.FlatEditText;
import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.dao.PhotoBean;
import com.quamevia.alding2.dao.impl.PhotoDaoImpl;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.alding2.view.DialogHelper;

/**
 *@description 显示大图片
 *
 */
public class ActivityDisplayPhoto extends BaseSwipeBackActivity implements
		View.OnClickListener {
	PhotoBean photo;
	ImageView photoView;

	private FlatEditText nameInput;

	private View editDialogView;

	/**
	 * Must run after photoView is bound in onCreate. Memory and disk caching are off, and the
	 * launcher icon shows while loading or for an empty URL. The dialog view is inflated once here
	 * and reused, so text typed into it stays between openings.
	 */
	private void initPhoto() {
		photo = (PhotoBean) getIntent().getSerializableExtra(
				"DISPLAY_PHOTO_KEY");
		setTitleText(photo.getName());
		ImageLoader loader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory(false).cacheOnDisk(false).build();
		loader.displayImage(photo.getDownUrl(), photoView, options);

		rightButton.setText(R.string.edit);
		rightButton.setTextSize(18);
		rightButton.setTextColor(getResources().getColor(R.color.white));
		rightButton.setOnClickListener(this);

		editDialogView = View.inflate(this, R.layout.dialog_msg_input_view,
				null);
		nameInput = (FlatEditText) editDialogView
				.findViewById(R.id.dialog_msg_inpute_flt);
		nameInput.setHint(R.string.input_photo_hint);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_photo);
		photoView = (ImageView) findViewById(R.id.photo);

		initPhoto();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headBar_operation:		
			DialogHelper.showDialog(this,
					getString(R.string.photo_edit), editDialogView,
					this, 
					this);
			break;
		case R.id.dialog_button_sure:
			// Empty text only shows a toast and leaves the dialog open. Text equal to the current
			// name closes the dialog without writing anything.
			String text = nameInput.getText().toString();
			if (TextUtils.isEmpty(text)) {
				ToastUtils.show(this, getString(R.string.photo_name_not_empty),
						Toast.LENGTH_SHORT);
			} else {
				if (text.equals(photo.getName())) {
					DialogHelper.dismiss();
				} else {
					photo.setName(text);
					PhotoDaoImpl.getInstance().update(photo);
					Message msg;
					// Message 5 is sent only when ActivityPhoto has set its handler; otherwise the
					// DAO update and the retitle still happen, but nothing is notified.
					if (ActivityPhoto.handler != null) {
						msg = Message.obtain();
						msg.what = 5;
						ActivityPhoto.handler.sendMessage(msg);
					}

					setTitleText(text);
					DialogHelper.dismiss();
				}
			}
			break;
		case R.id.dialog_button_cancel:
			DialogHelper.dismiss();
			break;
		default:
			break;
		}
	}
}
