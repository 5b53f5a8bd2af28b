/*
 * Fetches the device's product attributes from the user-manager endpoint and shows the product
 * logo, name, purchase start and end times and a company introduction. Tapping either section
 * opens a web page. onCreateView finds the views and builds the image options, and onResume calls
 * loadAttributes on every resume, which first checks for a mobile or Wi-Fi connection. A
 * successful response is kept in attrResp and shown by bindData, and onClick later reads the page
 * URLs from that same stored response.
 */
package com.quamevia.alding2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.alding2.R;
import com.quamevia.alding2.entity.InquiryDevicesAttrResp;
import com.quamevia.alding2.request.PositionRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.commons.util.NetworkChecker;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class ProductAttributeFragment extends Fragment implements View.OnClickListener{
	private View rootView;
	private Context context;
	/**
	 * Stays null until a response with state 1 arrives; onClick treats null as an error.
	 */
	private InquiryDevicesAttrResp attrResp = null;
	
	//设备属性
	private RelativeLayout attributeLayout;
	private ImageView logoImage;
	private TextView nameText;
	private TextView buyStartText;
	private TextView buyEndText;
	
	//公司简介
	private RelativeLayout firmLayout;
    private TextView firmIntroText; 
	
    //图片
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;

	private void initViews() {
		attributeLayout = (RelativeLayout)rootView.findViewById(R.id.product_attribute_layout);
		attributeLayout.setOnClickListener(this);
		
		logoImage = (ImageView)rootView.findViewById(R.id.product_logo_imageview);
		nameText = (TextView)rootView.findViewById(R.id.product_name_textview);
		buyStartText = (TextView)rootView.findViewById(R.id.product_buy_start_time_textview);
		buyEndText = (TextView)rootView.findViewById(R.id.product_buy_end_time_textview);
		
		firmLayout = (RelativeLayout)rootView.findViewById(R.id.firm_introduce_layout);
		firmLayout.setOnClickListener(this);
		firmIntroText = (TextView)rootView.findViewById(R.id.firm_introduce_textview);
	}
	
	private void initData(){
		context = this.getActivity();
		// Images are cached neither in memory nor on disk, so each bind loads the logo from its
		// URL again.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.cacheInMemory(false)
		.cacheOnDisk(false).build();
	}
	
	/**
	 * 获取用户设备属性
	 */
	private void loadAttributes()
	{
		NetworkChecker netChecker = new NetworkChecker(context);
		// With neither connection the method shows a toast and sends nothing; whatever was bound
		// before stays on screen.
		if (!netChecker.isMobileConnected() && !netChecker.isWifiConnected()) {
			ToastUtils.show(context, getString(R.string.network_exception), Toast.LENGTH_SHORT);
			return;
		}
		
		RequestHeader header = new RequestHeader(context, RequestType.Module.USER_MANAGER, RequestType.Action.DEVICE_ATTR_QUERY);		
		final PositionRequest rq = new PositionRequest(header);
		TextHttpResponseHandler handler = new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				if (!TextUtils.isEmpty(content)) {
					try {
						InquiryDevicesAttrResp rsp = JsonParser.fromJson(content, InquiryDevicesAttrResp.class);
						int status = rsp.getState();
						// Only state 1 is stored and bound, and other states go to
						// StateErrorHandler. A parse or binding exception shows a failure toast,
						// and an empty body is ignored.
						if (status == 1) {
							attrResp = rsp;
							bindData();
						} else {
							StateErrorHandler.showStateError(context, "ProductAttributeFragment", status);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils.show(context, R.string.get_data_failure);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				// A transport failure is reported through StateErrorHandler with a fixed code.
				StateErrorHandler.showStateError(context, "ProductAttributeFragment", -555);
			}
		};
		
		byte[] data = rq.build().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(data);

		HttpClient.post(context, context.getResources().getString(R.string.url_user_manager), entity, null, handler);
	}
	
	
	private void bindData(){
			if(attrResp != null){
				// Both sections are made visible first; the company section is hidden again below
				// when its introduction is empty.
				showViews();
				SpannableStringBuilder timeText;
				imageLoader.displayImage(attrResp.getLogoUrl(), logoImage,displayOptions);	
				nameText.setText(attrResp.getProductName());	
				buyStartText.setText(getString(R.string.start_time_buy) + attrResp.getStartTime());
				// The default end line is the label plus the end time, uncoloured. It is kept when
				// validity is neither 0 nor 1, or when validity is 1 with an authorization other
				// than 1 or 2.
				String timeTextBuffer = getString(R.string.end_time_buy) + attrResp.getEndTime();
				timeText = new SpannableStringBuilder(timeTextBuffer);
				
				// Validity 1 with authorization 1 replaces the date with the free-forever text,
				// and authorization 2 keeps the date; both are tinted dark grey across the whole
				// string. Validity 0 appends the end-of-time text and tints the line red.
				if(attrResp.getbIsValidity() == 1){
						if(attrResp.getAuthorization() == 1){
						          timeTextBuffer = getString(R.string.end_time_buy) + getString(R.string.free_forever);
						          timeText = new SpannableStringBuilder(timeTextBuffer);
						          timeText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dark_grey)),
						        		  0, timeTextBuffer.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}else if(attrResp.getAuthorization() == 2){
							     timeTextBuffer =  getString(R.string.end_time_buy) + attrResp.getEndTime();
							     timeText = new SpannableStringBuilder(timeTextBuffer);
							     timeText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dark_grey)),
							    		  0, timeTextBuffer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	                    }			
				}else if(attrResp.getbIsValidity() ==0){
					     timeTextBuffer =  getString(R.string.end_time_buy) + attrResp.getEndTime() + getString(R.string.end_of_time);
					     timeText = new SpannableStringBuilder(timeTextBuffer);
					     timeText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)),
					    		  0, timeTextBuffer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
				buyEndText.setText(timeText);
				if (TextUtils.isEmpty(attrResp.getFirmIntroduce())) {
					firmLayout.setVisibility(View.GONE);
				} else {
					//公司简介
					firmLayout.setVisibility(View.VISIBLE);
					// The introduction goes into the hint, not the text, so it appears only while
					// the text view holds no text.
					firmIntroText.setHint(attrResp.getFirmIntroduce());
					
				}
				
			}
		
	}
	
	private void showViews(){
		attributeLayout.setVisibility(View.VISIBLE);
		firmLayout.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_attribute_product, container, false);
	    initViews();
	    initData();
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the web page queries the server again.
		loadAttributes();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_attribute_layout:
			// A missing response or null URL shows "H5 URL ERROR", and an empty URL shows "H5 URL
			// EMPTY". Otherwise the URL is passed as the "h5url" extra to ProductVebViewAcitivity.
			// The company section below follows the same rules with the firm URL.
			if(attrResp != null && attrResp.getProductUrl() != null){
				if(TextUtils.isEmpty(attrResp.getProductUrl())){
					ToastUtils.show(context, "H5 URL EMPTY", Toast.LENGTH_SHORT);
				}
				else{
					Intent intent = new Intent();
					intent.setClass(context, ProductVebViewAcitivity.class);
					intent.putExtra("h5url", attrResp.getProductUrl());
					context.startActivity(intent);
				}
			}
			else{
				ToastUtils.show(context, "H5 URL ERROR", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.firm_introduce_layout:
			if(attrResp != null && attrResp.getFirmUrl() != null){
				if(TextUtils.isEmpty(attrResp.getFirmUrl())){
					ToastUtils.show(context, "H5 URL EMPTY", Toast.LENGTH_SHORT);
				}
				else{
					Intent intent = new Intent();
					intent.setClass(context, ProductVebViewAcitivity.class);
					intent.putExtra("h5url", attrResp.getFirmUrl());
					context.startActivity(intent);
				}
			}
			else{
				ToastUtils.show(context, "H5 URL ERROR", Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}
	
}
