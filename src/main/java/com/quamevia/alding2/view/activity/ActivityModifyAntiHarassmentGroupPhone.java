/*
 * Edits one number in an anti-harassment whitelist group. onCreate binds the name and phone
 * fields, wires the modify button, reads the group and the entry from the intent, and fills the
 * fields from the entry. A valid change is sent through GroupsPhonesActivity.requestPhoneChange.
 * When its handler gets what 1, the new values go to GroupsPhonesActivity.handler and this screen
 * closes.
 */
package com.quamevia.alding2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.entity.AppConfigration;
import com.quamevia.alding2.utils.ToastUtils;

public class ActivityModifyAntiHarassmentGroupPhone extends
		BaseSwipeBackActivity {

	private static String TAG = "ActivityModifyAntiHarassmentGroupPhone";
	private EditText nameEdit;
	private EditText phoneEdit;
	private Button modifyButton;
	private AppConfigration.JsonWhiteList whiteList;
	private AppConfigration.WhiteListPhones whitePhone;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_antiharassment_groupphone);
		mContext = ActivityModifyAntiHarassmentGroupPhone.this;
		// bindViews must come first because the button setup uses modifyButton. The click listener
		// reads whiteList and whitePhone only when tapped, after readIntentData has set them.
		// fillFields likewise needs readIntentData to have run.
		bindViews();
		setupModifyButton();
		readIntentData();
		fillFields();
	}

	private void bindViews() {
		nameEdit = (EditText) findViewById(R.id.ET_name);
		phoneEdit = (EditText) findViewById(R.id.ET_phone);
		modifyButton = (Button) findViewById(R.id.phone_modify_btn);
	}

	private void setupModifyButton() {
		modifyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Checks in order that both fields are non-empty, that at least one differs from
				// the entry, and that the phone is at most 11 characters. Each failure shows its
				// own toast and sends nothing.
				final String phone = phoneEdit.getText().toString();
				final String name = nameEdit.getText().toString();
				if (phone.equals("") || name.equals("")) {
					ToastUtils.show(mContext,
							mContext.getString(R.string.input_text_not_empty),
							Toast.LENGTH_SHORT);
					return;
				}
				boolean phoneDiff = !phone.equals(whitePhone.phone);
				boolean nameDiff = !name.equals(whitePhone.name);
				if (!phoneDiff && !nameDiff) {
					ToastUtils
							.show(mContext,
									mContext.getString(R.string.input_content_no_modify),
									Toast.LENGTH_SHORT);
					return;
				}
				if (phone.length() > 11) {
					ToastUtils.show(mContext, mContext
							.getString(R.string.input_phone_numberlenth_error), Toast.LENGTH_SHORT);
				} else {
					if (phoneDiff || nameDiff) {
						// Phone changes win: with both phone and name edited the type is still 1;
						// type 2 means only the name changed.
						int changeType = phoneDiff ? 1 : 2;
						GroupsPhonesActivity
								.requestPhoneChange(mContext, changeType, 2, whiteList.title,
										whitePhone.phone, phone, name,
										new Handler() {

											@Override
											public void handleMessage(Message msg) {
												super.handleMessage(msg);
												// Only what 1 forwards and finishes; any other reply
												// leaves the screen open with the edits. phone and
												// name are the values read when the button was
												// tapped, not the current field text.
												if (msg.what == 1) {
													Message msgToUpdate = new Message();
													msgToUpdate.what = 2;
													Bundle b = new Bundle();
													b.putString("phone", phone);
													b.putString("oldPhone",
															whitePhone.phone);
													b.putString("phoneName",
															name);
													msgToUpdate.setData(b);
													GroupsPhonesActivity.handler
															.sendMessage(msgToUpdate);
													ActivityModifyAntiHarassmentGroupPhone.this
															.finish();
												}
											}
								});
					}
				}
			}
		});
	}

	private void readIntentData() {
		Intent i = getIntent();
		whiteList = (AppConfigration.JsonWhiteList) i
				.getSerializableExtra(GroupsSetActivity.EXTRA_GROUP_ITEM);
		whitePhone = (AppConfigration.WhiteListPhones) i
				.getSerializableExtra(GroupsSetActivity.WHITE_LIST_PHONE_KEY);
	}

	private void fillFields() {
		nameEdit.setText(whitePhone.name);
		phoneEdit.setText(whitePhone.phone);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
}
