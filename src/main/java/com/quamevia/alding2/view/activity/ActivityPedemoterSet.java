/*
 * Settings screen for a pedometer: the title-bar right button turns it on or off, and three images
 * pick an interval of 5, 10 or 15. The starting state comes from the "pedemoter_set" extra plus a
 * locally stored interval. Every change sent to the server goes through switchPedometer, which
 * updates switchState, interval and the stored row only after a reply with state 1. While the
 * pedometer is off, interval taps skip the server and are only stored and shown. Only the main
 * guardian may send changes.
 */
package com.quamevia.alding2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.request.PedometerSwitchRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.dao.HardWareInterval;
import com.quamevia.alding2.dao.impl.HardWareIntervalDaoImpl;
import com.quamevia.alding2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.alding2.entity.GalbsAllData;
import com.quamevia.alding2.entity.InquiryPedemoterCfgRsp;
import com.quamevia.alding2.entity.OnlyMsgIdResp;
import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.alding2.utils.GAlHttp;
import com.quamevia.alding2.utils.HealthRequestBuilder;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.commons.util.JsonParser;

import org.apache.http.Header;

/**
 * 计步器设置页面
 */
public class ActivityPedemoterSet extends BaseSwipeBackActivity{
	private Context context = null;
	
	private HardWareIntervalDaoImpl hardWareDao = HardWareIntervalDaoImpl
			.getInstance();
	
	private RelativeLayout row3Layout = null;
	private RelativeLayout row6Layout = null;
	private RelativeLayout row7Layout = null;
	
	private TextView tvHint = null;
	private ImageView ivPeriod5 = null;
	private ImageView ivPeriod10 = null;
	private ImageView ivPeriod15 = null;
	/**
	 * Mirrors which of 5, 10 and 15 is highlighted; after updatePeriodSelection exactly one entry
	 * is true, and the tap handlers use it to ignore taps on the current choice.
	 */
	private Boolean [] periodSelected = {false,false,false};
	
	/**
	 * initSwitch reads this without a null check, so the screen needs the extra.
	 */
	private InquiryPedemoterCfgRsp cfgResp = null;
	/**
	 * Changes only through toggleSwitchState after a successful server reply, never directly on
	 * tap.
	 */
	private int switchState = 0;//0:关闭 1：打开
	private int interval = 0;//时间间隔
	
	/**
	 * Builds both a PedometerSwitchRequest and a parameter string for the same type; a type other
	 * than 1, 2 or 3 posts an empty string.
	 */
	private void switchPedometer(final int type, final int interval){
		//type：1：开启 2：关闭 3：修改时间
		if(!AppSettings.getInstance().isMainGuardian()){
			ToastUtils.show(context, R.string.not_main_guaridan_hint);			
		}else{
			RequestHeader requestHeader = new RequestHeader(context, RequestType.Module.HEALTH, RequestType.Action.HEALTH_PEDOMETER_SWITCH);
			PedometerSwitchRequest req = new PedometerSwitchRequest(type, interval, requestHeader);
			GAlHttp alHttp = new GAlHttp(this.getString(R.string.url_health_manager), req);
			String para="";
			if(type == 3){
				para=HealthRequestBuilder.buildPedometerInterval(String.valueOf(interval));
			}else if(type == 2){
				para=HealthRequestBuilder.buildPedometerOff();
			}else if(type == 1){
				para=HealthRequestBuilder.buildPedometerOn(String.valueOf(interval));
			}
			
			alHttp.post(context, para,new GAlHttp.RequestCallBack() {
				@Override
				public void onRequestSucceeded(String content) {
					try {
						OnlyMsgIdResp switchPedemoterResp=JsonParser.fromJson(content, OnlyMsgIdResp.class);
						int state = switchPedemoterResp.getState();
						if(1 == state){
							if(1 == type || 2 == type){
								//0:关闭 1：打开；只切换到请求的状态，连点两次的第二个应答不再切换
								if((1 == type) != (1 == switchState)){
									toggleSwitchState();
								}
							}else if(3 == type){
								//请求成功后才采用新的时间间隔
								ActivityPedemoterSet.this.interval = interval;
								updatePeriodSelection(ActivityPedemoterSet.this.interval);
							}
							
							// Runs for all three types; for on and off it re-saves the unchanged
							// interval.
							saveIntervalToDb(ActivityPedemoterSet.this.interval);
							
						}else{
							// On a state other than 1 it shows a generic toast and also hands the
							// state to StateErrorHandler.
							ToastUtils.show(context, context.getString(R.string.switch_failure));
							StateErrorHandler.showStateError(context, "ActivityPedemoterSet", state);
						}
					} catch (Exception e) {
						ToastUtils.show(context, context.getString(R.string.switch_failure));		
					}
				}
	
				@Override
				public void onRequestFailed(int statusCode, Header[] headers,
						String responseString, Throwable error) {
					ToastUtils.show(context,
							context.getString(R.string.switch_failure));
				}
			});
			
		}
	}
	
	/**
	 * Clears every mark and then highlights one; any value other than 5, 10 or 15 (e.g. 0 or 20)
	 * highlights 5 without changing the interval field.
	 */
	private void updatePeriodSelection(int interval){
    	
    	for(int i=0; i<periodSelected.length; ++i){
    		periodSelected[i]=false;
    	}
    	
    	ivPeriod15.setImageResource(R.drawable.unselected);
		ivPeriod10.setImageResource(R.drawable.unselected);
		ivPeriod5.setImageResource(R.drawable.unselected);
    	
    	if(5 == interval){
    		ivPeriod5.setImageResource(R.drawable.selected);
    		periodSelected[0] = true;
    	}else if(10 == interval){
    		ivPeriod10.setImageResource(R.drawable.selected);
    		periodSelected[1] = true;
    	}else if(15 == interval){
    		ivPeriod15.setImageResource(R.drawable.selected);
    		periodSelected[2] = true;
    	}else{
    		ivPeriod5.setImageResource(R.drawable.selected);
    		periodSelected[0] = true;
    	}
    	
    }
	
	/**
	 * Updates the row for the current pupil's phone, or inserts one whose other two values are 0.
	 */
	private void saveIntervalToDb(int interval){
		
		String phone = PupilInfoDaoImpl.getInstance().getCurrPupil().getPhone();
		HardWareInterval hardWareInterval = hardWareDao
				.findHardWareByPhoneNum(phone);
		
		if(null != hardWareInterval){
			hardWareInterval.setPDInterval(interval);
			hardWareDao.modifyHardWarenterval(hardWareInterval);
		}else{
			hardWareInterval = new HardWareInterval(phone,interval,0,0);	
			hardWareDao.addHardWareInterval(hardWareInterval);
		}
		
	}
	
	/**
	 * The interval falls back from the stored value to the app config value to 5, with 0 meaning
	 * unset at each step; e.g. no row and a config of 0 gives 5.
	 */
	private void initSwitch(){
		
		switchState = cfgResp.getSwitch();
		
		//先读取本地的interval，如果本地没有，则使用配置中的
		interval = loadSavedInterval();
		
		if(0 == interval){
			interval = (GalbsAllData.getAppConfig()).odograph_Interval;
		}
		
		if(0 == interval){
			interval = 5;
		}
	
		if(1 == switchState){
			rightButton.setBackgroundResource(R.drawable.switch_on);
		}else{
			rightButton.setBackgroundResource(R.drawable.switch_off);
		}
		
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests the opposite of the current state, sending the current interval with
				// it.
				if(1 == switchState){
					switchPedometer(2, interval);//关闭
				}else{
					switchPedometer(1, interval);//打开
				}
			}
		});
	}
	
	/**
	 * Flips the icon and the field together so they cannot disagree.
	 */
	private void toggleSwitchState(){
		if(1 == switchState){
			rightButton.setBackgroundResource(R.drawable.switch_off);
			switchState = 0;
		}else{
			rightButton.setBackgroundResource(R.drawable.switch_on);
			switchState = 1;
		}
	}
	
	private void initViews(){
		
		 tvHint = (TextView)findViewById(R.id.hint);
		 tvHint.setText(R.string.set_pedemote_period);
		 
		 ivPeriod5 =(ImageView)findViewById(R.id.selected1);
		 ivPeriod5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the pedometer is on, the choice goes to the server; when off, it is stored
				// locally at once.
				if(!periodSelected[0]){
					if(1 == switchState){
						switchPedometer(3, 5);
					}else{
						interval = 5;
						saveIntervalToDb(interval);
						updatePeriodSelection(interval);
					}
				}
			}
		});
		 
		 
		 ivPeriod10 =(ImageView)findViewById(R.id.selected2);
		 ivPeriod10.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!periodSelected[1]){
					if(1 == switchState){
						switchPedometer(3, 10);
					}else{
						interval = 10;
						saveIntervalToDb(interval);
						updatePeriodSelection(interval);
					}
				}
			}
		});
		 
		
		 ivPeriod15 =(ImageView)findViewById(R.id.selected3);
		 ivPeriod15.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!periodSelected[2]){
					if(1 == switchState){
						switchPedometer(3, 15);
					}else{
						interval = 15;
						saveIntervalToDb(interval);
						updatePeriodSelection(interval);
					}
				}
			}
		});
		 
		 
		 // initSwitch must run first because it sets interval and switchState, which
		 // updatePeriodSelection and the tap handlers read.
		 initSwitch(); 	
		 updatePeriodSelection(interval);
	}
	
	/**
	 * Returns 0 when no row exists; initSwitch treats 0 as unset.
	 */
	private int loadSavedInterval(){
		String phone = PupilInfoDaoImpl.getInstance().getCurrPupil().getPhone();
		HardWareInterval hardWareInterval = hardWareDao
				.findHardWareByPhoneNum(phone);
		
		if(null != hardWareInterval){
			return hardWareInterval.getPDInterval();
		}else{
			return 0;
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		setContentView(R.layout.activity_blood_set);
		Intent recvIntent = this.getIntent();
		if(null != recvIntent){
			cfgResp = (InquiryPedemoterCfgRsp)recvIntent.getSerializableExtra("pedemoter_set");
		}
		
		initViews();

	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
}
