/*
 * Account home screen: it shows the current pupil's nickname, phone and product validity, above a
 * gallery of every stored pupil's head image that ends with an add cell which opens login. Tapping
 * another pupil runs switchAccount, which logs in with that pupil's stored phone and password,
 * saves settings, updates or adds the pupil in pupilDao and makes it current. It then refreshes
 * the views and calls queryPupilInfo, which feeds updatePupilsFromCfg and updateProductInfo. The
 * static messageHandler lets other code ask for a refresh, and refreshRunnable tells other pages
 * to reload after a switch.
 */
package com.quamevia.alding2.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.request.LoginRequest;
import com.quamevia.alding2.request.PupilInfoRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.dao.PupilInfo;
import com.quamevia.alding2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.alding2.entity.GalbsAllData;
import com.quamevia.alding2.entity.LoginResponseInfo;
import com.quamevia.alding2.entity.PupilInfoCfg;
import com.quamevia.alding2.service.KernelService;
import com.quamevia.alding2.utils.ActivityResultDispatcher;
import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.alding2.utils.BatteryIcons;
import com.quamevia.alding2.utils.ConnectionUtil;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.alding2.view.CircleImageView;
import com.quamevia.alding2.view.DialogHelper;
import com.quamevia.alding2.view.gmap.PositionGMapFragment;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.commons.util.NetworkChecker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 帐号主页
 * 
 */
public class Accounts extends BaseSwipeBackActivity {
	/**
	 * Static so that the static startLogin can change the logged-in flag without an instance.
	 */
	private static AppSettings settings=AppSettings.getInstance();

	/**
	 * Static so other classes can post to this screen; it is created in initMessageHandler.
	 * Message 5 makes selectedPupil current and refreshes; message 4 only refreshes.
	 */
	public static Handler messageHandler;
	/**
	 * Created anew in every onCreate; the success path of switchAccount posts refreshRunnable on
	 * it, so it must exist before any switch completes.
	 */
	private static Handler delayHandler;
	private HeadImageAdapter headAdapter;
	/**
	 * The same list instance is handed to headAdapter, so refreshCurrentPupil clears and refills
	 * it in place; assigning a new list would leave the adapter showing the old one.
	 */
	private List<PupilInfo> pupils;
	private Gallery headGallery;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();
	private RelativeLayout nicknameLayout, grantLayout,
			myGalbsLayout, moreProductLayout, useHelpLayout,checkVersionLayout;
	private RelativeLayout resetPasswordLayout, aboutLayout;
	private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};
	private Button exitButton;
	private DisplayImageOptions imageOptions;
	private TextView nicknameText;
	private TextView phoneText;

	private ImageView productLogoView;
	private TextView productNameText;
	private TextView validTimeText;
	private ActivityResultDispatcher resultDispatcher;
	/**
	 * Pupil last tapped in the gallery, read again when messageHandler gets message 5.
	 */
	private PupilInfo selectedPupil;
	/**
	 * Set to this in onCreate before any helper runs; the anonymous listeners and HTTP callbacks
	 * all use it.
	 */
	protected Context context;

	/**
	 * Opens the login screen and passes flag as "from_flag". Only flag 2 clears the logged-in
	 * setting and sends message 1 to KernelService.handler when that handler exists; flag 1, used
	 * for adding an account or a failed switch, leaves the login state alone.
	 */
	public static void startLogin(Context context, int flag) {
		Intent intent = new Intent(context, Activity_login.class);

		if (flag == 2) {
			//更新保持登录状态
			settings.setLoggedIn(false).save();
			if(KernelService.handler!=null){
				Message message=new Message();
				message.what=1;
				KernelService.handler.sendMessage(message);
			}
			
		}
		intent.putExtra("from_flag", flag);
		context.startActivity(intent);
	}

	/**
	 * Copies authorization, validity, end time, logo and product name from each returned item onto
	 * the stored pupil with the same phone, then saves it. A null cfg or a null item list does
	 * nothing. The pupil found for each phone is used without a null check, so every returned
	 * phone must match a stored pupil.
	 */
	private void updatePupilsFromCfg(PupilInfoCfg cfg) {
		if (cfg == null)
			return;
		if (cfg.getItems() == null)
			return;

		for (int i = 0; i < cfg.getItems().size(); i++) {
			PupilInfo pupil = pupilDao.findPupilByPhoneNum(cfg.getItems()
					.get(i).getPhone());
			pupil.setAuthorization(cfg.getItems().get(i).getAuthorization());
			pupil.setBIsValidity(cfg.getItems().get(i).getBIsValidity());
			pupil.setEndValidTime(cfg.getItems().get(i).getEndValidTime());
			pupil.setLogoUrl(cfg.getItems().get(i).getLogoUrl());
			pupil.setProductName(cfg.getItems().get(i).getProductName());
			pupilDao.modifyPupil(pupil);
		}
	}

	/**
	 * Without Wi-Fi or mobile data this only shows a toast. Otherwise it posts a login request and
	 * shows a progress dialog that both callbacks dismiss.
	 */
	private void switchAccount(final String phone, final String password) {
		String url;
		NetworkChecker checker = new NetworkChecker(context);
		if (!checker.isWifiConnected() && !checker.isMobileConnected()) {
			ToastUtils.show(context,
					getString(R.string.network_exception), Toast.LENGTH_SHORT);
		} else {
			final RequestHeader header = new RequestHeader(this,
					RequestType.Module.USER_MANAGER, RequestType.Action.LOGIN);
			// The login request is serialized to bytes and posted as the raw body of the request.
			byte[] data = new LoginRequest(phone, password, header).build().toByteArray();
			url = getResources().getString(R.string.url_user_manager);
			DialogHelper
					.showProgress(context, context.getString(R.string.switching));
			ByteArrayEntity entity = new ByteArrayEntity(data);
			HttpClient.post(this, url, entity, null,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								String json = new String(responseBody, "UTF-8");
								// An empty body ends the callback with nothing changed; the
								// finally block still dismisses the progress dialog.
								if (TextUtils.isEmpty(json)) {
									return;
								} else {
									final LoginResponseInfo response = JsonParser
											.fromJson(json, LoginResponseInfo.class);
									int state = response.getState();
									// Any state other than 1 is treated as an error: the error is
									// shown and login opens with flag 1, which keeps the current
									// logged-in setting.
									if (state != 1) {
										StateErrorHandler.showStateError(
												context, "Accounts", state);
										startLogin(context,1);
										return;
									}
									settings.setLoggedIn(true).save();
									// Message 1 goes to KernelService after the logged-in flag is
									// set, the same message startLogin with flag 2 sends after
									// clearing it.
									if(KernelService.handler!=null){
										Message message=new Message();
										message.what=1;
										KernelService.handler.sendMessage(message);
									}
									int localization = response
											.getLocalization();
									boolean hasNet = ConnectionUtil
											.isConnected(getApplicationContext());
									// Localization 1 with no connection refuses the switch, and
									// startLogin with flag 2 logs the user out. Any other case
									// saves the new localization.
									if (localization == 1 && !hasNet) {
										Toast.makeText(context,
												context.getString(R.string.outside_order_tip),	Toast.LENGTH_LONG)
												.show();
										startLogin(context,2);
										return;
									} else {
										settings.setLocalization(localization).save();
									}
									settings.setGroupId(response.getGroupId())
											.save();
									//有新账号登录更新此缓存
									settings.setCache("").save();
									// The post is delayed 500 ms, so the other pages reload only
									// after the phone, password and current pupil below have been
									// saved.
									delayHandler.postDelayed(refreshRunnable, 500L);
									settings.setPhone(phone).setPassword(password).setEmail(response.getEmail())
											.setEditable(response.getIsEdit() == 1).setRegistered(
													response.getExist() == 1).setGuardianPhone(response.getgPhone())
											.save();

									// The previous current pupil is captured before it changes;
									// its localization decides at the end how the app data is
									// reloaded.
									PupilInfo selected = pupilDao
											.getCurrPupil();
									// Used only when the phone is not stored yet: track false and
									// authorization 2, with logo and product name left empty until
									// queryPupilInfo fills them.
									PupilInfo pupil = new PupilInfo(response
											.getPhone(), response.getNickName(),
											response.getHdUrl(), response.getEmail(),
											true,response.getOnline()==1,
											password, false, response
													.getIsValidity(), 2,
											response.getEndValidTime(), "", "",
											response.getLocalization());
									PupilInfo found = pupilDao
											.findPupilByPhoneNum(response
													.getPhone());
									// A known pupil keeps its id, track flag, authorization, logo
									// and product name; only the fields from the login response
									// are replaced.
									if (found != null) {
										PupilInfo newInfo = new PupilInfo(
												found.getId(), response.getPhone(),
												response.getNickName(),
												response.getHdUrl(), response.getEmail(),
												true, response.getOnline()==1,password, found
														.getIsTrack(), response
														.getIsValidity(), found
														.getAuthorization(),
												response.getEndValidTime(),
												found.getLogoUrl(), found
														.getProductName(),
												response.getLocalization());
										pupilDao.modifyPupil(newInfo);
										pupilDao.setCurrPupil(newInfo);
									} else {
										pupilDao.addPupil(pupil);
										pupilDao.setCurrPupil(pupil);
									}
									// 切換设备用户
									refreshCurrentPupil();

									BatteryIcons.loadHeadImage(getApplicationContext(), response.getHdUrl());
									
									//清除旧数据
									GalbsAllData.setHdConfigNull();
									GalbsAllData.setAppConfigNull();
									GalbsAllData.setNoOperationCfgNull();

									//重新获取数据
									if(selected.getLocalization()==pupilDao.getCurrPupil().getLocalization()){
										// Same localization as before: app data is reloaded
										// through a Main object made with new, not started as an
										// activity. A changed localization instead restarts Main
										// with CLEAR_TOP and NEW_TASK.
										Main main=new Main();
										main.checkAppData(context);
									}else{
										Intent intent=new Intent(context, Main.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
								        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
										startActivity(intent);

									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Any exception while parsing or saving goes to onFailure and
								// shows the -555 error; the finally block then dismisses the
								// progress dialog a second time.
								this.onFailure(statusCode, headers, responseBody,
										e);
							} finally {
								DialogHelper.dismissProgress();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Every transport failure shows the fixed state -555, whatever
							// statusCode is.
							DialogHelper.dismissProgress();
							StateErrorHandler.showStateError(context,
									"Accounts", -555);
						}

					});

		}
	}

	/**
	 * Fetches product details for the phone. On state 1 it stores them through updatePupilsFromCfg
	 * and redraws the product area. No progress dialog is shown here, and parse exceptions are
	 * only printed. TextHttpResponseHandler delivers the body as a String.
	 */
	private void queryPupilInfo(final String phone) {
		String url;
		NetworkChecker checker = new NetworkChecker(context);
		if (!checker.isWifiConnected() && !checker.isMobileConnected()) {
			ToastUtils.show(context,
					getString(R.string.network_exception), Toast.LENGTH_SHORT);
		} else {
			final RequestHeader header = new RequestHeader(context,
					RequestType.Module.USER_MANAGER,
					RequestType.Action.PUPIL_INFO_QUERY);
			byte[] data = new PupilInfoRequest(phone, header).build().toByteArray();
			url = context.getResources().getString(R.string.url_user_manager);
			ByteArrayEntity entity = new ByteArrayEntity(data);
			HttpClient.post(context, url, entity, null,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseBody) {
							if (TextUtils.isEmpty(responseBody)) {
								return;
							} else {
								try {
									PupilInfoCfg response = JsonParser.fromJson(
											responseBody, PupilInfoCfg.class);
									int state = response.getState();
									if (state == 1) {
										updatePupilsFromCfg(response);
										updateProductInfo();
									} else {
										StateErrorHandler.showStateError(
												context, "Accounts", state);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseBody, Throwable error) {
							StateErrorHandler.showStateError(context,
									"Accounts", -555);
						}

					});
		}

	}

	private void initImageLoader() {
		// These options load both the product logo and the head images: the launcher icon shows
		// while loading and for an empty URI, and caching in memory and on disk is off. onCreate
		// runs this before refreshUserInfo, which reads imageOptions.
		this.imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.cacheInMemory(false).cacheOnDisk(false).build();
		// The dispatcher that onActivityResult forwards to is built here, so a result cannot be
		// handled before onCreate has run.
		resultDispatcher = new ActivityResultDispatcher(context, imageLoader);
	}

	private void refreshCurrentPupil() {
		// Rebuilds the nickname, the phone and the gallery list from pupilDao, then calls
		// queryPupilInfo; the product area updates later, when that response arrives.
		this.nicknameText.setText(pupilDao.getCurrPupil().getNickName());
		this.phoneText.setText(pupilDao.getCurrPupil().getPhone());

		pupils.clear();
		pupils.addAll(pupilDao.getAllPupils());
		headAdapter.notifyDataSetChanged();
		queryPupilInfo(pupilDao.getCurrPupil().getPhone());
	}

	private void refreshUserInfo() {

		// A lighter refresh used at creation: it shows the stored product info without rebuilding
		// the list or making a network call.
		this.nicknameText.setText(pupilDao.getCurrPupil().getNickName());
		this.phoneText.setText(pupilDao.getCurrPupil().getPhone());
		updateProductInfo();
	}

	private void initMessageHandler() {
		messageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 5:
					// If selectedPupil is null or has an empty phone, message 5 acts just like
					// message 4.
					if (selectedPupil != null
							&& !TextUtils.isEmpty(selectedPupil.getPhone())) {
						pupilDao.setCurrPupil(selectedPupil);
					}
					// 切換设备用户
					refreshCurrentPupil();
					break;
				case 4:// refresh pupil info
					refreshCurrentPupil();
					break;
				default:
					break;
				}
			}
		};
		// The first product query of the screen is started here, once the handler exists.
		queryPupilInfo(pupilDao.getCurrPupil().getPhone());
	}

	private void updateProductInfo() {
		// Builds the validity label. Validity 0 gives label, end time and end_of_time, all in red.
		// Validity 1 with authorization 1 gives label and free_forever in dark grey; with
		// authorization 2 it gives label and end time in dark grey. For example, validity 1,
		// authorization 2 and end time T show the label followed by T in dark grey.
		PupilInfo curr = pupilDao.getCurrPupil();
		imageLoader.displayImage(curr.getLogoUrl(), productLogoView,
				imageOptions);
		productNameText.setText(curr.getProductName());
		String validTime = getString(R.string.period_of_validity);

		SpannableStringBuilder stylist = new SpannableStringBuilder(validTime);

		if (curr.getBIsValidity() == 0) {
			validTime = getString(R.string.period_of_validity)
					+ curr.getEndValidTime()
					+ getString(R.string.end_of_time);
			stylist = new SpannableStringBuilder(validTime);
			stylist.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.red)), 0, validTime.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		} else if (curr.getBIsValidity() == 1) {
			// An authorization other than 1 or 2 leaves the bare label with no color span.
			if (curr.getAuthorization() == 1) {
				validTime = getString(R.string.period_of_validity)
						+ getString(R.string.free_forever);
				stylist = new SpannableStringBuilder(validTime);
				stylist.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.dark_grey)), 0, validTime.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			} else if (curr.getAuthorization() == 2) {
				validTime = getString(R.string.period_of_validity)
						+ curr.getEndValidTime();
				stylist = new SpannableStringBuilder(validTime);
				stylist.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.dark_grey)), 0, validTime.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
		} else {
			// Any validity other than 0 or 1 shows only the bare label, in dark grey.
			stylist.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.dark_grey)), 0, validTime.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		validTimeText.setText(stylist);
	}

	private void bindClickListeners() {
		myGalbsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MyGalbsActivity.class);
				startActivity(intent);
			}
		});
		moreProductLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MoreProductActivity.class);
				startActivity(intent);
			}
		});
		useHelpLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UseHelpActivity.class);
				startActivity(intent);
			}
		});
		resetPasswordLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ActivityResetPassword.class);
				startActivity(intent);

			}
		});
		aboutLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AboutActivity.class);
				startActivity(intent);
			}
		});
		
		checkVersionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The version check works only while Main.updateHandler exists: this screen closes
				// and message 2 goes to Main. Without that handler the tap does nothing.
				if(Main.updateHandler!=null){
					finish();
					Message msg=new Message();
					msg.what=2;
					Main.updateHandler.sendMessage(msg);
				}
				
			}
		});
		
		
		grantLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(context, GuardianListActivity.class);
				startActivity(intent); 
			}
		});
		nicknameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(context, SetNicknameActivity.class);
				startActivity(intent);
			}
		});

	}

	private void initViews() {
		// The adapter gets the same pupils list, so onCreate must fill it before this runs. The
		// gallery starts in the middle: with 3 pupils it selects position 1.
		headGallery = (Gallery) findViewById(R.id.GY_headimg_list);
		headAdapter = new HeadImageAdapter(this, pupils);
		headGallery.setAdapter(headAdapter);
		if (pupils != null) {
			headGallery.setSelection(pupils.size() / 2);
		}
		headGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last cell is the add cell, since getCount is size plus 1, so it opens login
				// with flag 1. Tapping the pupil that is already current does nothing.
				if (position == headAdapter.getCount() - 1) {
					// 登录
					startLogin(context,1);
				} else {
					selectedPupil = headAdapter.getPupil(position);
					// 切換用戶
					if (!selectedPupil.getIsCurrent()) {
						switchAccount(selectedPupil.getPhone(),
								selectedPupil.getPassword());
					}
				}
			}
		});

		exitButton = (Button) findViewById(R.id.BT_exit_login);
		exitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 退出并指向登录

				// Exit deletes the current pupil's record, logs out through flag 2, and closes
				// this screen.
				pupilDao.deletePupil(pupilDao.getCurrPupil());
				startLogin(context,2);
				finish();
			}
		});

		nicknameLayout = (RelativeLayout) findViewById(R.id.activity_set_nickname);
		nicknameText = (TextView) findViewById(R.id.nickname_txt);
		phoneText = (TextView) findViewById(R.id.phone_txt);
		grantLayout = (RelativeLayout) findViewById(R.id.activity_set_grant);

		myGalbsLayout = (RelativeLayout) findViewById(R.id.activity_my_galbs);
		moreProductLayout = (RelativeLayout) findViewById(R.id.activity_more_product);
		productLogoView = (ImageView) findViewById(R.id.product_logo_imageview);
		productNameText = (TextView) findViewById(R.id.product_name_textview);
		validTimeText = (TextView) findViewById(R.id.end_valid_time_textview);
		resetPasswordLayout = (RelativeLayout) findViewById(R.id.activity_reset_password_layout);
		/*
		 * 密码重置点的显示
		 */
		if (GalbsAllData.getHdConfig() != null) {
			// The reset-password row shows only when the hd config exists, its czmm is not 0, and
			// the setting is enabled; every other case hides it.
			if (GalbsAllData.getHdConfig().czmm == 0) {
				resetPasswordLayout.setVisibility(View.GONE);
			} else {
				if (!AppSettings.getInstance().isResetPasswordEnabled()) {
					resetPasswordLayout.setVisibility(View.GONE);
				} else {
					resetPasswordLayout.setVisibility(View.VISIBLE);
				}
			}

		} else {
			resetPasswordLayout.setVisibility(View.GONE);
		}
		aboutLayout = (RelativeLayout) findViewById(R.id.activity_set_aboutme);
		checkVersionLayout=(RelativeLayout)findViewById(R.id.activity_check_version);
		useHelpLayout=(RelativeLayout)findViewById(R.id.activity_set_usehelp);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		resultDispatcher.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the list is filled before initViews, the views and imageOptions exist
		// before refreshUserInfo, and context is set before any helper reads it.
		setContentView(R.layout.activity_set);
		delayHandler=new Handler();
		context = this;
		pupils = new ArrayList<PupilInfo>();
		pupils.addAll(pupilDao.getAllPupils());

		initViews();
		initImageLoader();
		bindClickListeners();
		initMessageHandler();
		refreshUserInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the messages still queued for this handler; the static field keeps pointing to it.
		messageHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Gallery adapter that draws one head cell for each pupil and a trailing add cell.
	 */
	private class HeadImageAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		List<PupilInfo> pupils;

		public HeadImageAdapter(Context context, List<PupilInfo> list) {
			inflater = LayoutInflater.from(context);
			pupils = list;
		}

		public PupilInfo getPupil(int position) {
			return pupils.get(position);
		}

		@Override
		public int getCount() {
			// The extra position is the add cell, so an empty list still shows one cell.
			return pupils.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return getPupil(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.head_image_item,
						parent, false);
				holder = new ViewHolder();
				holder.headImage = (CircleImageView) convertView
						.findViewById(R.id.head_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The last position shows the add button. Other cells load the pupil's head URL, and a
			// pupil that is not current is shrunk to 75 by 75 pixels.
			if (position == getCount() - 1) {
				holder.headImage.setImageResource(R.drawable.add_btn);
			} else if (pupils.size() > 0) {
				if (!pupils.get(position).getIsCurrent()) {
					ViewGroup.LayoutParams lp = holder.headImage.getLayoutParams();
					lp.height = 75;
					lp.width = 75;
					holder.headImage.setLayoutParams(lp);
				}
				imageLoader.displayImage(pupils.get(position).getHdUrl(),
						holder.headImage, imageOptions);
			}
			return convertView;
		}

		private final class ViewHolder {
			public CircleImageView headImage;
		}
	}
	
	/**
	 * Tells each page that has a live handler to reload: message 8 goes to the three pupil pages,
	 * and message 5 goes to the map fragment only when useDefaultMap returns false. Pages whose
	 * handler is null are skipped.
	 */
	private Runnable refreshRunnable=new Runnable() {
		
		@Override
		public void run() {
			if (PupilInfoPage.handler!=null) {
				Message message=Message.obtain();
				message.what=8;
				PupilInfoPage.handler.sendMessage(message);
			}
			if (PupilStatePage.handler!=null) {
				Message message=Message.obtain();
				message.what=8;
				PupilStatePage.handler.sendMessage(message);
			}
			if (PupilRecordPage.handler!=null) {
				Message message=Message.obtain();
				message.what=8;
				PupilRecordPage.handler.sendMessage(message);
			}
			if (!ConnectionUtil.useDefaultMap()) {
				if (PositionGMapFragment.messageHandler!=null) {
					Message message=Message.obtain();
					message.what=5;
					PositionGMapFragment.messageHandler.sendMessage(message);
				}
			}

		}
	};
}
