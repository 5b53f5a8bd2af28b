/*
 * Shows an order passed in as the "PayOrder_info" extra and, when the pay button is tapped, either
 * forwards that order to AlipayResultActivity (payType 1) or builds, signs and sends a WeChat
 * PayReq (payType 2). onCreate reads the order and the "Pay_Type" extra, fills the text views and
 * wires the button. payByWechat stores the order id on the application, fills payReq through
 * fillPayRequest, then checks that the WeChat client is installed and supports the API before
 * sending. Every WeChat failure path shows a dialog whose button finishes the activity.
 */
package com.quamevia.alding2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quamevia.alding2.GalbsApplication;
import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.entity.PayOrderResp;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.alding2.view.DialogHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 订单生成成功显示页面
 */
public class ActivityPayOrderShow extends BaseSwipeBackActivity {
	
	private Button btnPay;
	private TextView tvGoodsName;
	private TextView tvGoodsInfo;
	private TextView tvGoodsMoney;
	private TextView tvOrderId;
	/**
	 * One shared request object; fillPayRequest overwrites all of its fields on every WeChat pay
	 * tap.
	 */
	private PayReq payReq = new PayReq();
	/**
	 * Created once per activity instance and reused for the install check, the API check,
	 * registration and sendReq.
	 */
	private IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
	private Context context = null;
	PayOrderResp payOrder = null;
	/**
	 * Replaced in onCreate by the "Pay_Type" extra; any value other than 1 or 2 makes the pay
	 * button do nothing.
	 */
	private int payType=1;//支付方式，1：支付宝，2：微信
	
	
	
	/**
	 * Returns the MD5 digest of buf as 32 lowercase hex characters, or null if any exception is
	 * thrown while digesting.
	 */
	private static class Md5Util{
		 public static final String md5Hex(byte[] buf) {  
	            final char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9','a', 'b', 'c', 'd', 'e', 'f' };  
	            try {  
	                java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");  
	                md.update(buf);  
	                byte[] bytes = md.digest();  
	                char str[] = new char[bytes.length * 2];  
	                int k = 0;  
	                for (int i = 0; i < bytes.length; i++) {// 移位 输出字符串   
	                    byte byte0 = bytes[i];  
	                    // Each digest byte becomes two characters, high nibble first; the mask is
	                    // needed because the byte is sign-extended, e.g. 0xA3 becomes int
	                    // 0xFFFFFFA3, >>> 4 gives 0x0FFFFFFA, & 0xf gives 0xa, so it writes 'a'
	                    // then '3'.
	                    str[k++] = digits[byte0 >>> 4 & 0xf];  
	                    str[k++] = digits[byte0 & 0xf];  
	                }  
	                String s = new String(str);// 换后的结果转换为字符串   
	                return s;  
	  
	            } catch (Exception e) {  
	                return null;  
	            }  
	        }  
	 
	}
	
	
	/**
	 * Joins the pairs as name=value& in list order, with no sorting or URL encoding, appends
	 * key=..., then returns the uppercase MD5 hex; the caller must therefore pass the pairs
	 * already in the required order. A null from md5Hex makes toUpperCase throw.
	 */
	private String buildSign(List<NameValuePair> params){
		StringBuilder str = new StringBuilder();
		for(int i=0;i<params.size();++i){
			str.append(params.get(i).getName());
			str.append('=');
			str.append(params.get(i).getValue());
			str.append('&');
		}
		str.append("key=");
		str.append("YOUR_API_KEY");//秘钥
		
		return Md5Util.md5Hex(str.toString().getBytes()).toUpperCase();
	}
	
	private void initViews(){
		
		btnPay=(Button)this.findViewById(R.id.BT_commit_pay);
		
		tvGoodsName = (TextView)this.findViewById(R.id.recharge_goods_info_goods_name);
		tvGoodsInfo = (TextView)this.findViewById(R.id.recharge_goods_info_goods_info);
		
		tvGoodsMoney = (TextView)this.findViewById(R.id.recharge_goods_info_goods_money);
		tvOrderId = (TextView)this.findViewById(R.id.recharge_choice_order_id);
		
	}
	
	/**
	 * No payment call happens here; the same order object is passed on under the same extra key.
	 */
	private void jumpToAlipayResult(){
		if(null != payOrder){
				Intent i = new Intent(context, AlipayResultActivity.class);
				i.putExtra("PayOrder_info", payOrder);
				startActivity(i);
		}else{
			ToastUtils.show(this, this.getString(R.string.parse_order_data_fail));
		}
	}
	
	private void payByWechat(){
		if(null != payOrder){
			((GalbsApplication)this.getApplication()).setOrderId(payOrder.getOrderId());//保存订单ID
			fillPayRequest();
			// The checks run in order: client installed, then API supported, then send;
			// Boolean.valueOf only boxes the result, so this is a plain boolean test.
			if (!Boolean.valueOf(wxApi.isWXAppInstalled())) {
				View.OnClickListener listen=new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						finish();
					}
				};
				DialogHelper.showMessageDialog(context,
						getResources().getString(R.string.WXin_hint),
						R.string.WXin_uninstall,listen);
				
			} else if (!Boolean.valueOf(wxApi.isWXAppSupportAPI())) {
				
				View.OnClickListener listen=new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						finish();
					}
				};
				DialogHelper.showMessageDialog(context,
						getResources().getString(R.string.WXin_hint),
						R.string.WXin_unsupport,listen);
			} else {
				// Registers with the appId that fillPayRequest just wrote into payReq.
				wxApi.registerApp(payReq.appId);
				// sendReq returning false only means the request was not handed over; the dialog
				// then finishes the activity.
				if(!wxApi.sendReq(payReq)){
	            	  View.OnClickListener listen=new View.OnClickListener() {
	  					
	  					@Override
	  					public void onClick(View arg0) {
	  						finish();
	  					}
	  				};
	            	DialogHelper.showMessageDialog(context,
	  						getResources().getString(R.string.WXin_hint),
	  						R.string.WXin_sendReq_fail,listen);
	            }
			}
		}else{
			ToastUtils.show(this, this.getString(R.string.parse_order_data_fail));
		}
	}
	
	
	/**
	 * The nonce is the MD5 hex of a random integer from 0 to 9999, so at most 10000 distinct
	 * values exist; e.g. 42 hashes the bytes of "42".
	 */
	private String genNonceStr() {  
	    Random random = new Random();  
	    return Md5Util.md5Hex(String.valueOf(random.nextInt(10000)).getBytes());  
	}  
	
	/**
	 * Integer division truncates to whole seconds, e.g. 1500000000999 ms gives 1500000000.
	 */
	private long getTimeStampSeconds(){
		return System.currentTimeMillis()/1000;
	}
	
	/**
	 * Requires payOrder to be non-null; payByWechat calls it only after checking that. The
	 * signature must be computed last because it reads every other field just set.
	 */
	private void fillPayRequest(){
		payReq.appId = "YOUR_WECHAT_APP_ID";//appid
		payReq.partnerId = "YOUR_PARTNER_ID";//商户ID
		payReq.prepayId = payOrder.getPrepayId();
		payReq.packageValue = "Sign="+ "WXPay";
		payReq.nonceStr = genNonceStr();//生成随机字符串
		payReq.timeStamp = String.valueOf(getTimeStampSeconds());//生成timeStamp（秒级）
		
		// The pairs are added in ascending name order because buildSign keeps list order as given.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", payReq.appId));
		signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
		signParams.add(new BasicNameValuePair("package", payReq.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
		payReq.sign = buildSign(signParams);//生成微信支付请求的签名
    
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_order_show);
		initViews();
		
		Intent recvIntent = this.getIntent();
		if(null != recvIntent){
			// If the extra is missing, payOrder stays null, the views keep their layout text and
			// the pay button only shows a toast.
			payOrder = (PayOrderResp)recvIntent.getSerializableExtra("PayOrder_info");
			if(null != payOrder){
				tvOrderId.setText("  "+payOrder.getOrderId());
				tvGoodsName.setText("  "+payOrder.getSubject());
				tvGoodsInfo.setText("  "+payOrder.getMsg());
				// The amount is followed by the unit string resource; each field is prefixed with
				// two spaces.
				tvGoodsMoney.setText("  "+(String.valueOf(payOrder.getChargeMoney()))+this.getString(R.string.momeny_unit));
				
			}
			// A missing extra defaults to 1, the Alipay path.
			payType = recvIntent.getIntExtra("Pay_Type", 1);
		}
		
		
		btnPay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(1 == payType){
					jumpToAlipayResult();
				}else if(2 == payType){
					payByWechat();
				}	
			}
			
		});
		
		wxApi.registerApp(payReq.appId);//注册到微信客户端
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

}
