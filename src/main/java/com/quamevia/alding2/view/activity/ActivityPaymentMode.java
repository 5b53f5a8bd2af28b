/*
 * Lets the user choose a payment method for the package passed in as the "PayPackage_info" extra,
 * then asks the pay server to place an order. Each tap posts a request built by PayRequestBuilder
 * and, when the JSON reply has state 1, opens ActivityPayOrderShow with the parsed order and the
 * chosen pay type.
 */
package com.quamevia.alding2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.request.PayRequestBuilder;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.entity.PayOrderResp;
import com.quamevia.alding2.entity.PayPackageInfo;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 充值方式选择
 */
public class ActivityPaymentMode extends BaseSwipeBackActivity{
	
	private Context context = null;
	/**
	 * Read once in onCreate; both click handlers use its package code.
	 */
	PayPackageInfo.PayPackage selectedPackage = null;
	
	/**
	 * payType is final so the response handler can forward it; channel and packageId only go into
	 * the request body.
	 */
	private void requestPayOrder(final int payType, int channel,int packageId){
		RequestHeader requestHeader = new RequestHeader(context, RequestType.Module.PAY, RequestType.Action.PAY_ORDER);
		byte[] content = (new PayRequestBuilder(payType, channel, packageId, requestHeader)).build().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(content);
		HttpClient.post(context, context.getResources().getString(R.string.url_pay_manager), entity, null, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseString) {
				// Any exception while parsing the reply or reading its state is caught here and
				// shown as a parse failure.
				try{
					PayOrderResp payOrdeResp = JsonParser.fromJson(responseString, PayOrderResp.class);
					// Only state 1 counts as a placed order; every other value shows the
					// place-order failure toast.
					if(1 == payOrdeResp.getState()){
						Intent i = new Intent(context, ActivityPayOrderShow.class);
						i.putExtra("PayOrder_info", payOrdeResp);
						// ActivityPayOrderShow uses this value to choose the Alipay path (1) or
						// the WeChat path (2).
						i.putExtra("Pay_Type", payType);
						startActivity(i);
					}else{
						ToastUtils.show(context, R.string.place_order_fail);	
					}
				}catch(Exception ex){
					ToastUtils.show(context, R.string.parse_order_data_fail);
				}
			}
			 
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable error) {
				// Reached on HTTP or connection failure; no retry is made.
				ToastUtils.show(context, R.string.network_exception);
			}
		 });
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_payment_mode);
		 
		Intent recvIntent = this.getIntent();
		
		selectedPackage = (PayPackageInfo.PayPackage)recvIntent.getSerializableExtra("PayPackage_info");
		
		LinearLayout ll_zfb = (LinearLayout)this.findViewById(R.id.LL_ZFB_pay_mode);
		ll_zfb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// payType 1 selects the Alipay path later on; the channel value 3 is sent
				// unchanged.
				requestPayOrder(1, 3, selectedPackage.getPackageCode());
			}
		});
		
		LinearLayout ll_wx = (LinearLayout)this.findViewById(R.id.LL_WXin_pay_mode);
		ll_wx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// payType 2 selects the WeChat path later on; the channel value 2 is sent
				// unchanged.
				requestPayOrder(2, 2, selectedPackage.getPackageCode());
			}
			
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}
}
