/*
 * Lets a user activate an account: the confirm button sends the text of the email field to the
 * user-manager URL as a serialized binary request. A response with state 1 opens a success dialog
 * whose button starts Main and closes this screen, and other states are passed to
 * StateErrorHandler. Unreadable responses and HTTP failures both end in a long failure toast.
 */
package com.quamevia.alding2.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quamevia.alding2.R;
import com.quamevia.alding2.request.PupilInfoRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.utils.ActivateResponse;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.view.DialogHelper;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * The OnClickListener it implements serves the success dialog's button; the confirm button has its
 * own listener set in bindViews.
 */
public class activity_activate extends Activity implements View.OnClickListener {
	private Context context;
	private EditText accountInput ;
	private EditText emailInput;
	private EditText passwordInput;
	private Button confirmButton;
	
	/**
	 * 绑定所有视图
	 */
	private void bindViews() {
		accountInput = (EditText) findViewById(R.id.ET_ac_account);
	  emailInput = (EditText) findViewById(R.id.ET_ac_email);
	  passwordInput = (EditText) findViewById(R.id.ET_ac_pwd);
		confirmButton = (Button) findViewById(R.id.BT_ac_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activate(emailInput.getText().toString());
			}
		});
	}
	
	/**
	 * 激活
	 */
	private void activate(String phone){
		// 构造请求消息头
		RequestHeader header = new RequestHeader(context,
		RequestType.Module.USER_MANAGER, RequestType.Action.ACTIVATE);
		// The built request is serialized to bytes and posted as the raw entity body.
		PupilInfoRequest requestBody = new PupilInfoRequest(phone , header);
		// 构造pb,并调用post方法被数据传递到服务器。
		byte[] data = requestBody.build().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(data);

		// 拿到服务器url地址，然后用http调用
		String url = context.getResources().getString(R.string.url_user_manager);

		HttpClient.post(context, url, entity, null,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						try {
							// An empty body leaves the screen unchanged: no success dialog, no
							// error and no toast.
							String dataStr = new String(response, "UTF-8");
							if(!TextUtils.isEmpty(dataStr)){
								int state = (JsonParser.fromJson(dataStr, ActivateResponse.class))
									.getState();
								if(state == 1){			
									showActivateSuccess();
								} else{
									StateErrorHandler.showStateError(context, "tcd.galbs.view.activity/activity_activate", state);
								}
							}		
						} catch (Exception e) {
							e.printStackTrace();
							// Parse errors are routed to onFailure so they show the same failure
							// toast as a network error.
							onFailure(statusCode, headers, response, e);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorData, Throwable error) {
						Toast.makeText(context, R.string.activate_fail_hint, Toast.LENGTH_LONG).show();
					}
				});
	}
	
	private void showActivateSuccess(){
		// 开启dialog
		DialogHelper.showMessageDialog(this, null,
				R.string.activate_dialog_info, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Delegates to the activity's own onClick, which navigates to Main and
						// closes this screen.
						activity_activate.this.onClick(v);
					}
				});
	}
	@Override
	public void onClick(View v) {
		 // Main is started before finish so the user lands there instead of the previous screen.
		 startActivity(new Intent(context, Main.class));
		 finish();
		 onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activate);
		this.context = this;
		bindViews();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
}
