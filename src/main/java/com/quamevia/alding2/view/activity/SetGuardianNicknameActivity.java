/*
 * Changes one guardian's nickname. onCreate finds the views, attaches listeners, reads the
 * guardian from the intent and fills the field with its nickname; loadGuardian must run before
 * initViews, which reads that nickname. The save button rejects an empty name or one equal to the
 * current nickname, then posts a GUARDIAN_MODIFY request with the guardian's phone and the new
 * name. On state 1 it notifies GuardianDetailActivity's handler, if one exists, updates the
 * guardian held here and finishes; other states and failures show an error and leave the screen
 * open.
 */
package com.quamevia.alding2.view.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ImageButton;

import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.request.GuardianModifyRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.entity.CommonResponse;
import com.quamevia.alding2.entity.GuardianEntity;
import com.quamevia.alding2.utils.GAlHttp;
import com.quamevia.alding2.utils.HealthRequestBuilder;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.commons.util.JsonParser;

import org.apache.http.Header;

/**
 * Edits the nickname of the guardian passed under GuardianListActivity.EXTRA_GUARDIAN.
 */
public class SetGuardianNicknameActivity extends BaseSwipeBackActivity{

	/**
	 * Passed as the tag to StateErrorHandler on every error shown here.
	 */
	private static String TAG = "SetGuardianNicknameActivity";
	private EditText nicknameEdit;
	private ImageButton clearButton;
	private GuardianEntity guardian;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_guardian_nickname);
		findViews();
		setListeners();
		loadGuardian();
		initViews();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void findViews(){
		nicknameEdit = (EditText) findViewById(R.id.activity_set_nickname_edit);
		clearButton = (ImageButton) findViewById(R.id.activity_set_nickname_edit_clear);
	}

	private void setListeners(){
		nicknameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same 10-character cut as on the add screen: longer text is replaced by its first
				// 10 characters, and the repeat call stops at 10.
				if(s.toString().length() > 10){
					nicknameEdit.setText(s.toString().substring(0, 10));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nicknameEdit.setText("");
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(nicknameEdit.getText().toString())){
					ToastUtils.show(context, context.getString(R.string.input_nickname_not_empty), Toast.LENGTH_SHORT);
				}//是否与原昵称重复
				else if (guardian.getNickName().equals(nicknameEdit.getText().toString())) {
					ToastUtils.show(context, context.getString(R.string.input_nickname_exist), Toast.LENGTH_SHORT);
				}
				else {//提交更改昵称
					modifyNickname(guardian.getPhone(), nicknameEdit.getText().toString());
				}
			}
		});
	}

	private void loadGuardian(){
		Intent intent = getIntent();
		guardian = (GuardianEntity)intent.getSerializableExtra(GuardianListActivity.EXTRA_GUARDIAN);
	}
	private void initViews(){
		ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.white);
		if (csl != null) {
			rightButton.setTextColor(csl);
		}
		rightButton.setText(R.string.save);
		rightButton.setTextSize(18);

		// The watcher is already attached by setListeners, so a stored nickname of 12 characters
		// appears cut to its first 10.
		nicknameEdit.setText(guardian.getNickName());
	}

	private void modifyNickname(final String phone,final String nickname){
		RequestHeader header = new RequestHeader(this,
				RequestType.Module.USER_MANAGER,
				RequestType.Action.GUARDIAN_MODIFY);
		GuardianModifyRequest request = new GuardianModifyRequest(header,
				phone,
				nickname);
		GAlHttp http = new GAlHttp(getString(R.string.url_user_manager), request);
		// The body is built from the same phone and nickname that the request object carries.
		String requestBody = HealthRequestBuilder.buildGuardianBody(phone, nickname);
		http.post(this, requestBody, new GAlHttp.RequestCallBack() {
			//失败
			@Override
			public void onRequestFailed(int statusCode, Header[] headers,
										String responseString, Throwable throwable) {
				// Failure, or a reply that cannot be read, shows code -555 and the screen stays open.
				StateErrorHandler.showStateError(context, TAG, -555);
			}

			//成功
			@Override
			public void onRequestSucceeded(String responseString) {
				try {
					CommonResponse resp = JsonParser.fromJson(
							responseString, CommonResponse.class);
					// State 1 is the only success value; other states go to StateErrorHandler with
					// this screen's tag.
					int state = resp.getState();
					if (state == 1) {
						// 通知详情页更新昵称
						Message msg = new Message();
						// The new name is carried in the message data under the key
						// "modify_guardian_nickname".
						msg.what = 4;
						Bundle bundle = new Bundle();
						bundle.putString("modify_guardian_nickname", nickname);
						msg.setData(bundle);
						// The handler is gone once the details screen is destroyed.
						if (GuardianDetailActivity.handler != null) {
							GuardianDetailActivity.handler.sendMessage(msg);
						}
						// The guardian object here is updated only after the message is sent, just
						// before the screen closes.
						guardian.setNickName(nickname);
					    finish();
					} else {
						StateErrorHandler.showStateError(context, TAG, state);
					}

				} catch (Exception e) {
					e.printStackTrace();
					onRequestFailed(0, null, responseString, e);
				}
			}
		});


	}
}
