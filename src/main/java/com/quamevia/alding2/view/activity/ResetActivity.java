/*
 * Resets the device to factory settings once the user is the main guardian and has typed the
 * stored password. A tap on comfirm runs onClick, which on a match calls resetDevice; that posts a
 * SYSTEM_MANAGER reset request to the system-manager url and listens on two paths, an SMS listener
 * and the HTTP callback. Every outcome shows a message dialog titled with the reset string. Each
 * dialog's button dismisses it and finishes the screen, except the one after a state-1 reply,
 * which clears cached configs and calls checkAppData instead.
 */
package com.quamevia.alding2.view.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.Bind;

import com.cengalabs.flatui.views.FlatButton;
import com.cengalabs.flatui.views.FlatEditText;
import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.request.PositionRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.entity.GalbsAllData;
import com.quamevia.alding2.entity.OnlyMsgIdResp;
import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.alding2.utils.GAlHttp;
import com.quamevia.alding2.utils.HealthRequestBuilder;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.alding2.view.DialogHelper;
import com.quamevia.commons.util.JsonParser;

import org.apache.http.Header;

/**
 * ResetActivity重置设备
 */
public class ResetActivity extends BaseSwipeBackActivity implements
		View.OnClickListener {

	//确认按钮
	@Bind(R.id.reset_chekc_fbt)
	FlatButton comfirm;
	
	//密码编辑框
	@Bind(R.id.reset_check_fet)
	FlatEditText pwdFet;

	AppSettings userSession = AppSettings.getInstance();

	/**
	 * Read once when the activity object is built, before onCreate, so onClick compares against
	 * the password stored at that moment.
	 */
	String password = userSession.getPassword();

	/**
	 * called from onCreate method
	 */
	private void initViews() {
		// Only comfirm gets a listener, so the activity's onClick handles just this button.
		comfirm.setOnClickListener(this);
	}

	/**
	 * operation for reset; 重置设备方法
	 */
	private void resetDevice() {
		//重置设备
		RequestHeader header = new RequestHeader(this,
				RequestType.Module.SYSTEM_MANAGER,
				RequestType.Action.DEVICES_RESET_FACTRORY_DEFALTS);
		PositionRequest request = new PositionRequest(header);

		GAlHttp alHttp = new GAlHttp(
				getString(R.string.url_sys_manager), request);

		String body = HealthRequestBuilder.buildResetDeviceBody();

		//短信监听
		alHttp.setOnSmsListener(new GAlHttp.SmsListener() {
			
			// Runs when GAlHttp reports the SMS as sent; this counts as a successful reset, and
			// the dialog's button closes it and finishes the screen.
			@Override
			public void onSmsSent() {
				DialogHelper.showMessageDialog(ResetActivity.this, 
						getResources().getString(R.string.reset_device), R.string.reset_device_success, new View.OnClickListener(){
					

					@Override
					public void onClick(View v) {
						DialogHelper.dismiss();
						finish();
					}
					
				});
			}
			
			@Override
			public void onSmsError(Throwable e) {
				DialogHelper.showMessageDialog(ResetActivity.this, 
						getResources().getString(R.string.reset_device), R.string.reset_device_fail, new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						DialogHelper.dismiss();
						finish();
					}
					
				});
			}
		});

		alHttp.post(this, body, new GAlHttp.RequestCallBack() {
	
			@Override public void onRequestFailed(int statusCode, Header[] headers,
										   String response, Throwable throwable) {
				//reset device failed
				DialogHelper.showMessageDialog(ResetActivity.this, 
						getResources().getString(R.string.reset_device), R.string.reset_device_fail, new View.OnClickListener(){
			
					@Override
					public void onClick(View v) {
						DialogHelper.dismiss();
						finish();
					}
					
				});
			}
			@Override
			public void onRequestSucceeded(String jsonStr) {
				// Any exception while parsing or reading the reply falls to the catch block below
				// and shows the failure dialog.
				try {
					OnlyMsgIdResp resp = JsonParser.fromJson(
							jsonStr, OnlyMsgIdResp.class);

					// Only state 1 counts as success; every other value takes the failure dialog.
					if (resp.getState() == 1) {

						//重置设备成功
						DialogHelper.showMessageDialog(ResetActivity.this, 
								getResources().getString(R.string.reset_device), R.string.reset_device_success, new View.OnClickListener(){
							
	
							@Override
							public void onClick(View v) {
								DialogHelper.dismiss();
								// This button does not call finish: it clears the HdConfig,
								// AppConfig and NoOperationCfg entries held in GalbsAllData, then
								// hands this screen's context to checkAppData on a new Main.
								GalbsAllData.setHdConfigNull();
								GalbsAllData.setAppConfigNull();
								GalbsAllData.setNoOperationCfgNull();
								Main activity=new Main();							
								activity.checkAppData(ResetActivity.this.context);
							}
							
						});
					} else {
						//重置设备失败
						DialogHelper.showMessageDialog(ResetActivity.this, 
								getResources().getString(R.string.reset_device), R.string.reset_device_fail, new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								DialogHelper.dismiss();
								finish();
							}
							
						});
					}
				} catch (Exception e) {
					DialogHelper.showMessageDialog(ResetActivity.this, 
							getResources().getString(R.string.reset_device), R.string.reset_device_fail, new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							DialogHelper.dismiss();
							finish();
						}
						
					});
				}
			}
		
		});
	}

	/**
	 * Checks run in order: a non-main guardian gets only a toast; otherwise the typed text must
	 * equal the stored password exactly, case included, or the field is cleared and state error
	 * -2020205 is shown with the tag ResetActivity.
	 */
	@Override
	public void onClick(View v) {
		//确认按钮点击事件
		
		if (!AppSettings.getInstance().isMainGuardian()) {
			//非主帮扶人
			ToastUtils.show(context, R.string.not_main_guaridan_hint);
		} else {
			//密码判断
			String pwd = pwdFet.getText().toString();
			if (password.equals(pwd)) {
				resetDevice();
			} else {
				//密码不正确
				pwdFet.setText("");
				StateErrorHandler.showStateError(context,
						"ResetActivity", -2020205);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_activity);
		// initViews uses the comfirm view, so it runs after setContentView.
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
