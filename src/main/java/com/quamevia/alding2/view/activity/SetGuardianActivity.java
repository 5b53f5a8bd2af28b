/*
 * Adds a guardian by phone number and nickname. onCreate reads the current guardian list from the
 * intent, finds the views, attaches listeners and styles the header button; findViews must come
 * before setListeners, which uses those fields. A tap on the header button checks, in order, that
 * the phone is not empty, is not already listed and, when the list is empty, equals the user's own
 * phone, then that the nickname is not empty and that Wi-Fi or mobile data is connected. It then
 * posts a GUARDIAN_ADD request; on state 1 the guardian is saved locally, appended to the cached
 * app config when one exists, and the screen finishes.
 */
package com.quamevia.alding2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ImageButton;

import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.request.GuardianAddRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.dao.Guardian;
import com.quamevia.alding2.dao.impl.GuardianDaoImpl;
import com.quamevia.alding2.entity.AppConfigration;
import com.quamevia.alding2.entity.GalbsAllData;
import com.quamevia.alding2.entity.GuardianEntity;
import com.quamevia.alding2.entity.OnlyMsgIdResp;
import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.alding2.utils.GAlHttp;
import com.quamevia.alding2.utils.HealthRequestBuilder;
import com.quamevia.alding2.utils.MaxLengthWatcher;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.commons.util.NetworkChecker;

import java.util.List;

import org.apache.http.Header;

public class SetGuardianActivity extends BaseSwipeBackActivity{

	private EditText phoneEdit;
	private ImageButton phoneClearButton;
	private EditText nicknameEdit;
	private ImageButton nicknameClearButton;
	private Context context;
	/**
	 * Stays null when the intent has no "guardian_list" extra; null and empty both mean there is
	 * no guardian yet.
	 */
	private List<GuardianEntity> guardians;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_set_guardian);
		loadGuardians();
		findViews();
		setListeners();
		initHeader();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void loadGuardians(){
		Intent intent = getIntent();
		guardians = (List<GuardianEntity>) intent.getSerializableExtra("guardian_list");
	}

	private void setListeners(){

		phoneEdit.addTextChangedListener(new MaxLengthWatcher(11, phoneEdit));
		phoneClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneEdit.setText("");
			}
		});

		nicknameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text over 10 characters is cut to its first 10; the setText call fires this
				// method again, now at 10, so it stops there. Pasting 12 characters keeps the
				// first 10.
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
		nicknameClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nicknameEdit.setText("");
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are read when the button is tapped and are final so the request
				// callback can use them.
				final String phone = phoneEdit.getText().toString();
				final String nickname = nicknameEdit.getText().toString();
				// 验证手机号
				if (TextUtils.isEmpty(phone)) {
					ToastUtils.show(context, context.getString(R.string.input_phone_number_not_empty), Toast.LENGTH_SHORT);
				}
				else if (hasGuardianPhone(phone)) {
					ToastUtils.show(context, context.getString(R.string.input_phone_number_exist), Toast.LENGTH_SHORT);
				}
				else if ((getMainFlag() == 1) && (!AppSettings.getInstance().getUserPhone().equals(phone))) {
					ToastUtils.show(context, context.getString(R.string.input_my_phone_number), Toast.LENGTH_SHORT);
				}
				else {
					//验证昵称
					if (TextUtils.isEmpty(nickname)) {
						ToastUtils.show(context, context.getString(R.string.input_nickname_not_empty), Toast.LENGTH_SHORT);
					}
					else {
						// 验证是否无网络
						NetworkChecker checker = new NetworkChecker(context);
						if (checker.isWifiConnected() || checker.isMobileConnected())  {
							// The local record is built before the request, with the main flag as
							// a boolean, and is saved only if the server replies with state 1.
							final Guardian currentGuardian = new Guardian(phone, nickname, (getMainFlag() == 1), "");
							String requestBody = HealthRequestBuilder.buildGuardianBody(phone, nickname);
							RequestHeader header = new RequestHeader(context,
									RequestType.Module.USER_MANAGER,
									RequestType.Action.GUARDIAN_ADD);
							GuardianAddRequest request = new GuardianAddRequest(phone, nickname, getMainFlag(), header);
							GAlHttp http = new GAlHttp(context.getResources().getString(R.string.url_user_manager), request);
							http.post(context, requestBody, new GAlHttp.RequestCallBack() {
								//请求失败
								@Override
								public void onRequestFailed(int statusCode,
															Header[] headers, String responseString, Throwable throwable) {
									// Failure shows code -555 and closes the screen, so the typed
									// values are lost.
									StateErrorHandler.showStateError(context, "SetGuardianActivity", -555);
									finish();
								}

								//请求成功
								@Override
								public void onRequestSucceeded(String responseString) {
									// An empty response is a failed request.
									if (TextUtils.isEmpty(responseString)) {
										// Routed with status 0 and null headers, so it shows -555
										// and closes the screen as a failed request does.
										onRequestFailed(0, null, responseString, null);
										return;
									}
									try {
										// 解析返回结果
									    OnlyMsgIdResp resp = JsonParser.fromJson(responseString, OnlyMsgIdResp.class);
									    int state = resp.getState();
									    // Any state other than 1 is shown by StateErrorHandler and
									    // the screen stays open for another try.
									    if (state == 1) {
									    	GuardianDaoImpl.getInstance().addGuardian(currentGuardian);
									    	
									    	// The cached app config is changed only when it and
									    	// its guardianItems list both exist; otherwise the
									    	// guardian is stored only through GuardianDaoImpl.
									    	if((GalbsAllData.getAppConfig()!=null)&&(GalbsAllData.getAppConfig().guardianItems!=null)){
									    			AppConfigration appConfigration=new AppConfigration();
									    			// JsonGuardian is an inner class, so an
									    			// AppConfigration instance is made just to create
									    			// it.
									    			AppConfigration.JsonGuardian jsonGuardian=	appConfigration.new	JsonGuardian();
									    			jsonGuardian.guardian=phone;
									    			// getMainFlag gives the same value sent in the
									    			// request, as guardians is not changed after
									    			// onCreate.
									    			jsonGuardian.isMain=getMainFlag();
									    			GalbsAllData.getAppConfig().guardianItems.add(jsonGuardian);
									    			Activity_login.updateMainGuardian(GalbsAllData.getAppConfig().guardianItems);
									    			//在App的config中增加一个帮扶人
									    	}
									        finish();
									    }else {
									        // 显示错误信息
									    	StateErrorHandler.showStateError(context, "SetGuardianActivity", state);
									    }
									}

									catch (Exception ex) {
										// A reply that cannot be read is a failed request.
										ex.printStackTrace();
										onRequestFailed(0, null, responseString, ex);
									}
								}
							});
						}
						//无网络
						else {
							ToastUtils.show(context, getString(R.string.network_exception), Toast.LENGTH_SHORT);
						}
					}
				}
			}
		});
	}

	private void findViews(){
		phoneEdit = (EditText) findViewById(R.id.activity_set_guardian_edit);
		phoneClearButton = (ImageButton) findViewById(R.id.activity_set_guardian_edit_clear);
		nicknameEdit = (EditText) findViewById(R.id.activity_set_nickname_edit);
		nicknameClearButton = (ImageButton) findViewById(R.id.activity_set_nickname_edit_clear);
	}

	private void initHeader(){
		ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.white);
		if (csl != null) {
			rightButton.setTextColor(csl);
		}
		rightButton.setText(R.string.sure);
		rightButton.setTextSize(18);
	}

	//获取主帮扶人标志：没有帮扶人时为1
	private int getMainFlag(){
		// Returns 1 for a null or empty list and 0 otherwise; an intent list of two guardians
		// gives 0.
		if(guardians == null || guardians.size() == 0){
			return 1;
		}else {
			return 0;
		}
	}

	private boolean hasGuardianPhone(String guardianPhone){
		boolean found = false;
		if (guardians != null) {
			int i;
			// Linear scan with an exact string match, stopping at the first equal phone; a null
			// list returns false.
			for (i = 0;i < guardians.size();i++){
				GuardianEntity guardianEntity = guardians.get(i);
				if (guardianEntity.getPhone().equals(guardianPhone)){
					found = true;
					break;
				}
			}
		}
		else {
			found = false;
		}
		return found;
	}
}
