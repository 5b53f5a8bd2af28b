/*
 * Activity with three fragment tabs switched from a one-row grid menu, plus a dialog list for
 * picking a guardian phone. onCreate restores the saved tab and builds the menu and the picker. It
 * then loads guardians from the launching intent or, if none came, from a network query.
 * applyGuardians sorts and stores the list, drops the user's own and malformed numbers, and fills
 * the picker. The chosen phone is kept in AppSettings and in GuardianFragment.selectedPhone, and
 * Handler messages with what 1 pass changes to the title and to that fragment. The current tab is
 * written back to settings when it changes and when the activity stops.
 */
package com.quamevia.alding2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.request.PupilInfoRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.dao.Guardian;
import com.quamevia.alding2.dao.impl.GuardianDaoImpl;
import com.quamevia.alding2.entity.GuardianEntity;
import com.quamevia.alding2.entity.QueryGuardianResponseInfo;
import com.quamevia.alding2.receive.NotificationClickReceiver;
import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.alding2.utils.OnSelectListener;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.alding2.view.DialogHelper;
import com.quamevia.alding2.view.adapter.GuardianListAdapter;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.commons.util.NetworkChecker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 咚聊相关页面
 * 
 */
public class IMManagerActivity extends BaseSwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Each fragment is created the first time showTab shows it and is only hidden or shown after
	 * that, so it keeps its state across tab switches.
	 */
	private TalkFragment talkFragment;
	private GuardianFragment guardianFragment;
	private ProductFragment productFragment;
	private FragmentManager fragmentManager;
	/** 当前选择的标题页索引 */
	private int currentTab = 0;
	/**
	 * Loaded from R.array.im_talk_titles. Entry 1 is used as a format string that takes the user's
	 * nickname and then the guardian's nickname; see updateTitle.
	 */
	private String[] tabTitles;
	/**
	 * Gives one grid column per entry. Its length also tells the adapter and onItemClick which
	 * item is last and gets the rounded right background.
	 */
	private String[] menuNames;
	/** 监护人列表数据 */
	private List<GuardianEntity> guardianList;
	/** 监护人列表对话框视图 */
	private View guardianPickerView;
	/**
	 * The list inside guardianPickerView. onItemClick compares the tapped adapter view to this
	 * field to tell picker taps from grid taps.
	 */
	private ListView guardianListView;
	/** 监护人列表适配器 */
	public static GuardianListAdapter guardianAdapter;
	/** 监护人列表对话框是否显示 */
	private boolean pickerShowing = false;
	/**
	 * Index into the filtered guardianList, not the full list stored by the DAO. List taps set it,
	 * and opening the picker resets it from the saved phone.
	 */
	private int selectedIndex = 0;
	/** 消息处理器 */
	public static MessageHandler messageHandler;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;
	private AppSettings preferences = AppSettings.getInstance();
	private GuardianDaoImpl guardianDao = GuardianDaoImpl.getInstance();
	/**
	 * Set by IMManagerActivity$$ViewBinder.bind and cleared by its unbind.
	 */
	@Bind(R.id.track_menu_grid)
	GridView trackGridView;

	// 隐藏所有的Fragment
	private void hideFragments(FragmentTransaction transaction)
	{
		// Hides only fragments that already exist. showTab then shows the chosen one in the same
		// transaction, so after commit only that tab is visible.
		if (talkFragment != null)
		{
			transaction.hide(talkFragment);
		}
		if (guardianFragment != null)
		{
			transaction.hide(guardianFragment);
		}
		if (productFragment != null)
		{
			transaction.hide(productFragment);
		}
	}

	// 去除本机号码以及无效的号码
	private void removeGuardianByPhone(String phone)
	{
		// If the own phone is empty, nothing is removed, not even short numbers. Otherwise an
		// entry is removed when its phone is empty or has at most 8 characters, or when it equals
		// the own phone. For example, with own phone 13800000000, the entries 12345 and
		// 13800000000 are removed. Removing through the iterator avoids a
		// ConcurrentModificationException.
		if (!TextUtils.isEmpty(phone))
		{
			Iterator<GuardianEntity> iterator = guardianList.iterator();
			while (iterator.hasNext())
			{
				GuardianEntity guardian = iterator.next();
				String cPhone = guardian.getPhone();
				if (!TextUtils.isEmpty(cPhone) && cPhone.length() > 8)
				{
					if (phone.equals(cPhone))
					{
						iterator.remove();
					}
				}else 
				{
					iterator.remove();
				}
			}
		}
	}

	/**
	 * 根据电话号码来获取昵称 如果昵称空，则直接取电话号码
	 * 
	 * @param phone
	 * @return 返回获取的昵称，为空时直接返回参数的号码
	 */
	private String resolveNickName(String phone)
	{
		String nickName = "";
		// Searches the in-memory list when it has entries and phone is non-empty; otherwise it
		// asks the DAO. The first matching entry wins, and a match with an empty nickname gives
		// back the phone itself. With no match, nickName stays empty and the return line yields
		// phone, so an unknown 13900000000 comes back unchanged.
		if (guardianList != null && guardianList.size() > 0 && !TextUtils.isEmpty(phone))
		{
			for (GuardianEntity guardian : guardianList)
			{
				String cPhone = guardian.getPhone();
				if (!TextUtils.isEmpty(cPhone) && phone.equals(cPhone))
				{
					nickName = guardian.getNickName();
					if (TextUtils.isEmpty(nickName))
					{
						nickName = phone;
					}
					break;
				}
			}
		} else
		{
			Guardian guardian = guardianDao.findGuardianByPhoneNum(phone);
			if (guardian != null)
			{
				nickName = guardian.getNickName();
			}
		}
		return !TextUtils.isEmpty(nickName) ? nickName : phone;
	}

	/**
	 * 显示选择的标题页
	 * 
	 * @param index
	 *            标题页索引
	 */
	private void showTab(int index)
	{
		// Hiding and showing happen in one transaction. An index outside 0..2 only hides every
		// tab.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		// 显示选择的标题页
		switch (index)
		{
		case 0:
			if (talkFragment == null)
			{
				talkFragment = new TalkFragment();
				transaction.add(R.id.track_fragment, talkFragment);
			} else
			{
				transaction.show(talkFragment);
			}
			break;
		case 1:
			if (guardianFragment == null)
			{
				// The fragment gets guardianList as it is on the first visit to this tab; this
				// method passes it no later changes.
				guardianFragment = GuardianFragment.newInstance(guardianList);
				transaction.add(R.id.track_fragment, guardianFragment);
			} else
			{
				transaction.show(guardianFragment);
			}
			break;
		case 2:
			if (productFragment == null)
			{
				productFragment = new ProductFragment();
				transaction.add(R.id.track_fragment, productFragment);
			} else
			{
				transaction.show(productFragment);
			}
			break;
		}
		transaction.commit();
	}

	// 初始化监护人列表视图
	private void initGuardianPicker()
	{
		// Built once and reused by every picker dialog that onClick opens, so the adapter set by
		// applyGuardians stays attached between openings.
		guardianPickerView = View.inflate(this, R.layout.activity_selected_talk_list, null);
		guardianListView = (ListView) guardianPickerView.findViewById(R.id.activity_guardian_list);
		guardianListView.setChoiceMode(android.widget.AbsListView.CHOICE_MODE_SINGLE);
		guardianListView.setOnItemClickListener(this);
	}

	// 保存当前标题页选择的状态，隐藏对话框
	private void saveStateAndHidePicker()
	{
		// The tab is always saved. The dialog is dismissed only while pickerShowing is set, so the
		// repeated calls from onPreStop, onStop and onDestroy dismiss it at most once.
		preferences.setSavedTab(currentTab);
		if (pickerShowing)
		{
			DialogHelper.dismiss();
			pickerShowing = false;
		}
	}

	/**
	 * Sets up the right title button, hidden unless tab 1 is current, and the tab grid. It reads
	 * currentTab, so it has to run after onCreate restores the saved tab.
	 */
	private void initTrackGrid()
	{
		tabTitles = getResources().getStringArray(R.array.im_talk_titles);
		rightButton.setText(R.string.select);
		rightButton.setTextColor(getResources().getColor(R.color.white));
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.GONE);
		if (currentTab == 1)
		{
			// Sets the raw title text for tab 1. onCreate later calls updateTitle, which fills in
			// the two nicknames.
			setTitleText(tabTitles[currentTab]);
			rightButton.setVisibility(View.VISIBLE);
		}
		// 菜单栏
		menuNames = getResources().getStringArray(R.array.im_menu_names);
		trackGridView.setAdapter(new TrackMenuAdapter(this));
		// One column per menu name keeps every tab in a single row.
		trackGridView.setNumColumns(menuNames.length);
		trackGridView.setGravity(Gravity.TOP);
		trackGridView.setOnItemClickListener(this);
		trackGridView.setSelection(currentTab);
	}

	/**
	 * Draws each menu item from menuNames and styles the item at currentTab as selected.
	 * onItemClick restyles the visible items itself when the tab changes.
	 */
	private class TrackMenuAdapter extends BaseAdapter
	{
		private LayoutInflater inflater = null;

		public TrackMenuAdapter(Context mContext)
		{
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount()
		{
			return menuNames.length;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.track_grid_menu, parent, false);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.track_menu_text);
				holder.dividerView = (ImageView) convertView.findViewById(R.id.track_grid_div_line);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Selected item: white text on the main colour, with a rounded left background for
			// item 0, a rounded right one for the last item, and a square one otherwise. Item 0
			// never shows its divider.
			if (position == currentTab)
			{
				holder.titleView.setTextColor(getResources().getColor(R.color.white));
				holder.dividerView.setVisibility(View.VISIBLE);

				if (position == 0)
				{
					convertView.setBackgroundResource(R.drawable.track_left_main_color_fillet);
					holder.dividerView.setVisibility(View.INVISIBLE);
				} else if (position == menuNames.length - 1)
				{
					convertView.setBackgroundResource(R.drawable.track_right_main_color_fillet);
				} else
				{
					convertView.setBackgroundResource(R.color.app_main_color);
				}
			} else
			{
				// Unselected item: main-colour text. Item 0 gets the transparent left background
				// and hides its divider, the last item gets the transparent right one, and middle
				// items get no background call here.
				holder.titleView.setTextColor(getResources().getColor(R.color.app_main_color));
				if (position == 0)
				{
					convertView.setBackgroundResource(R.drawable.track_left_transparent_fillet);
					holder.dividerView.setVisibility(View.INVISIBLE);
				} else
				{
					holder.dividerView.setVisibility(View.VISIBLE);
				}

				if (position == menuNames.length - 1)
				{
					convertView.setBackgroundResource(R.drawable.track_right_transparent_fillet);
				}
			}

			holder.titleView.setText(menuNames[position]);
			return convertView;
		}

		private final class ViewHolder
		{
			public TextView titleView;
			public ImageView dividerView;
		}
	}

	// 加载监护人列表数据
	private void loadGuardians()
	{
		Intent mIntent = getIntent();
		// The bundle path is taken only when the intent's flags equal FLAG_ACTIVITY_NEW_TASK
		// exactly, not when they merely include it. In that path a non-empty phone is saved and
		// becomes the selected phone together with the bundled list. Otherwise the list comes from
		// the guardian_list extra.
		if (mIntent.getFlags() == Intent.FLAG_ACTIVITY_NEW_TASK)
		{
			Bundle mBundle = mIntent.getBundleExtra("bundle");
			if (mBundle != null)
			{
				final String phone = mBundle.getString(AppSettings.KEY_PHONE);
				if (!TextUtils.isEmpty(phone))
				{
					preferences.setSavedPhone(phone).save();
					guardianList = (List<GuardianEntity>) mBundle.getSerializable("guardian_list");
					GuardianFragment.selectedPhone = phone;
				}
			}
		} else
		{
			guardianList = (List<GuardianEntity>) mIntent.getSerializableExtra("guardian_list");
		}
		// 优先从传递的参数中读取获取，否则从网络接口获取
		if (guardianList != null && guardianList.size() > 0)
		{
			// Runs synchronously here, so guardianListView must already exist; that is why
			// onCreate calls initGuardianPicker first.
			applyGuardians();
		} else
		{
			NetworkChecker mChecker = new NetworkChecker(context);
			// Without Wi-Fi or mobile data, only a toast is shown and guardianList stays as it
			// was.
			if (mChecker.isWifiConnected() || mChecker.isMobileConnected())
			{
				RequestHeader requestHeader = new RequestHeader(context, RequestType.Module.USER_MANAGER, RequestType.Action.GUARDIAN_LIST_QUERY);
				PupilInfoRequest request = new PupilInfoRequest("", requestHeader);
				byte[] payload = request.build().toByteArray();
				ByteArrayEntity entity = new ByteArrayEntity(payload);
				final String URL = context.getResources().getString(R.string.url_user_manager);
				// The reply comes later through these callbacks. Until then guardianList may be
				// null and guardianAdapter unset.
				HttpClient.post(context, URL, entity, null, new TextHttpResponseHandler()
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString)
					{
						if (!TextUtils.isEmpty(responseString))
						{
							try
							{
								QueryGuardianResponseInfo response = JsonParser.fromJson(responseString, QueryGuardianResponseInfo.class);
								int state = response.getState();
								// Only state 1 counts as success. Any other state is passed to
								// StateErrorHandler and nothing is applied.
								if (state == 1)
								{
									// A success without a list means the device has no guardians.
									guardianList = response.getGuardianList() != null ? response.getGuardianList() : new ArrayList<GuardianEntity>();
									applyGuardians();
								} else
								{
									StateErrorHandler.showStateError(context, "IMManagerActivity", state);
								}
							} catch (Exception e)
							{
								// A reply that cannot be read is a failed request; guardianList is left as it was.
								e.printStackTrace();
								onFailure(statusCode, headers, responseString, e);
							}
						} else
						{
							// An empty body is treated the same as a transport failure.
							onFailure(statusCode, headers, responseString, null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
					{
						// Every failure path reports the same state, -555, whatever statusCode or
						// throwable came in.
						StateErrorHandler.showStateError(context, "IMManagerActivity", -555);
					}
				});
			}else
			{
				ToastUtils.show(context, getString(R.string.network_exception), Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 初始化监护人的相关数据
	 */
	private void applyGuardians()
	{
		// Order matters. The list is sorted, and while it still holds the user's own entry it is
		// used to resolve and save the user's nickname and to update the DAO. Only then are the
		// own and short numbers removed, so the adapter and selectedIndex refer to the filtered
		// list. Collections.sort needs GuardianEntity to be Comparable.
		Collections.sort(guardianList);
		final String phone = preferences.getUserPhone();
		final String nickName = resolveNickName(phone);
		preferences.setSavedNickName(nickName).save();
		guardianDao.saveOrUpdate(guardianList);
		removeGuardianByPhone(phone);// 从列表中去除本机用户
		// Each call builds a new adapter. Its selection callback does nothing; the selection is
		// tracked through onItemClick instead.
		guardianAdapter = new GuardianListAdapter(context, guardianList, imageLoader, displayOptions, new OnSelectListener()
		{
			@Override
			public void OnSelected(boolean isChecked, Guardian mGuardian)
			{
			}
		});
		// Finds the saved phone in the filtered list so the picker opens on it, or on row 0 if it
		// is missing.
		selectedIndex = findSelectedIndex();
		guardianAdapter.setSelectedIndex(selectedIndex);
		guardianListView.setAdapter(guardianAdapter);
	}

	/**
	 * 根据当前缓存的phone号码在监护人列表中定位
	 * 
	 * @return 返回该phone号码的监护人位置索引
	 */
	private int findSelectedIndex()
	{
		// Linear search for the first entry whose phone equals getDefaultPhone(). It returns 0
		// when the list is null or empty or has no match; for example, a saved phone that is not
		// in a two-entry list gives 0.
		int index = 0;
		final String phone = getDefaultPhone();
		if (guardianList != null && guardianList.size() > 0)
		{
			int size = guardianList.size();
			for (int i = 0; i < size; i++)
			{
				String cPhone = guardianList.get(i).getPhone();
				if (phone.equals(cPhone))
				{
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * 返回获取到的默认phone号码
	 * 
	 * @return 返回phone号码
	 */
	private String getDefaultPhone()
	{
		// If no phone was saved, takes the first list entry's phone or, with no list, the DAO's
		// default. That choice is saved, so later calls return the same phone.
		String phone = preferences.getSavedPhone();
		if (TextUtils.isEmpty(phone))
		{
			if (guardianList != null && guardianList.size() > 0)
			{
				GuardianEntity guardian = guardianList.get(0);
				phone = guardian.getPhone();
			} else
			{
				phone = guardianDao.findDefaultToPhone();
			}
			preferences.setSavedPhone(phone).save();
		}
		return phone;
	}

	@SuppressWarnings("static-access")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Passes each touch to the current tab's fragment first, but only if that fragment exists
		// and its user-visible hint is set. Normal dispatch then always continues, so the fragment
		// sees events even when a child view consumes them.
		switch (currentTab)
		{
		case 0:
			if (talkFragment != null && talkFragment.getUserVisibleHint())
			{
				talkFragment.handleTouch(ev);
			}
			break;
		case 1:
			if (guardianFragment != null && guardianFragment.getUserVisibleHint())
			{
				guardianFragment.handleTouch(ev);
			}
			break;
		case 2:
			if (productFragment != null && productFragment.getUserVisibleHint())
			{
				productFragment.handleTouch(ev);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onPreStop()
	{
		saveStateAndHidePicker();
	}

	/** 更新标题 **/
	public void updateTitle()
	{
		// Tab 1's title is tabTitles[1] formatted with the user's nickname and the guardian's
		// nickname from resolveNickName. The user's nickname is the saved one, or the user's phone
		// when none is saved. With no guardian phone at all, select_guardian is shown. Other tabs
		// use their title unchanged.
		if (currentTab == 1)
		{
			final String phone = getDefaultPhone();
			if (!TextUtils.isEmpty(phone))
			{
				String userPhone = preferences.getUserPhone();
				String userNickName = preferences.getSavedNickName();
				if (TextUtils.isEmpty(userNickName))
				{
					userNickName = userPhone;
				}
				String guardianNickName = resolveNickName(phone);
				String title = String.format(tabTitles[1], userNickName, guardianNickName);
				setTitleText(title);
			} else
			{
				setTitleText(getResources().getString(R.string.select_guardian));
			}
		} else
		{
			setTitleText(tabTitles[currentTab]);
		}
	}

	@Override
	public void onClick(View view)
	{
		// Handles the title button, which opens the picker, and the picker dialog's Sure and
		// Cancel buttons.
		switch (view.getId())
		{
		case R.id.headBar_operation:
			// The picker opens on the saved guardian, so a pick not confirmed with Sure is dropped.
			if (guardianAdapter != null)
			{
				selectedIndex = findSelectedIndex();
				guardianAdapter.setSelectedIndex(selectedIndex);
				guardianAdapter.notifyDataSetChanged();
			}
			DialogHelper.showDialog(this, getString(R.string.select_guardian), guardianPickerView, this, this);
			pickerShowing = true;
			break;
		case R.id.dialog_button_sure:
			if (guardianList != null && guardianList.size() > 0 && guardianList.size() >= selectedIndex)
			{
				GuardianEntity guardian = guardianList.get(selectedIndex);
				String guardianPhone = guardian.getPhone();
				// Saves the chosen phone. GuardianFragment gets a what 1 message only if the phone
				// differs from its current one, while the title refresh is sent in either case.
				preferences.setSavedPhone(guardianPhone).save();
				String selectedPhone = GuardianFragment.selectedPhone;
				if (!guardianPhone.equals(selectedPhone))
				{
					GuardianFragment.selectedPhone = guardianPhone;
					Handler handler = GuardianFragment.handler;
					if (handler != null)
					{
						Message msg = Message.obtain();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}
				messageHandler.sendEmptyMessage(1);
			}
			// The dialog closes even when nothing was saved.
			pickerShowing = false;
			DialogHelper.dismiss();
			break;
		case R.id.dialog_button_cancel:
			pickerShowing = false;
			DialogHelper.dismiss();
			break;
		}
	}

	/**
	 * 消息处理类
	 */
	public static final class MessageHandler extends Handler
	{
		/**
		 * Held weakly, so a pending message does not keep the activity alive. Messages that arrive
		 * for a collected or finishing activity are dropped.
		 */
		WeakReference<IMManagerActivity> activityRef;

		public MessageHandler(IMManagerActivity activity)
		{
			activityRef = new WeakReference<IMManagerActivity>(activity);
		}

		@Override
		public void dispatchMessage(Message msg)
		{
			try
			{

				if (activityRef != null)
				{
					IMManagerActivity activity = activityRef.get();
					if (activity != null && !activity.isFinishing())
					{
						switch (msg.what)
						{
						case 1:
							activity.updateTitle();
							break;
						case 2:
							// what 2 expects a phone String in obj, and a null or empty phone does
							// nothing. The phone is saved before updateTitle so that the title
							// uses it.
							String phone = (String) msg.obj;
							if (!TextUtils.isEmpty(phone))
							{
								AppSettings.getInstance().setSavedPhone(phone).save();
								activity.updateTitle();
								Handler handler = GuardianFragment.handler;
								if (handler != null)
								{
									// selectedPhone is changed only when GuardianFragment's
									// handler exists.
									GuardianFragment.selectedPhone = phone;
									Message message = Message.obtain();
									message.what = 1;
									handler.sendMessage(message);
								}
							}
							break;
						}
					}
				}
			} catch (Exception e)
			{

			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_group);
		setHomeAsUpEnabled(false);
		fragmentManager = getSupportFragmentManager();
		// Created before loadGuardians and the notification branch, because both may send it
		// messages.
		messageHandler = new MessageHandler(this);
		// Must be built before loadGuardians, because applyGuardians may run synchronously there
		// and passes these options to the adapter.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory(false)
				.cacheOnDisk(false).build();
		// 从缓存中读取標題頁選中狀態
		int savedTab = preferences.getSavedTab();
		// A saved value outside 0..2 leaves tab 0 selected.
		if (savedTab >= 0 && savedTab <= 2)
		{
			currentTab = savedTab;
		}
		initTrackGrid();
		// Must come before loadGuardians, because applyGuardians sets its adapter on
		// guardianListView.
		initGuardianPicker();
		// 加载监护人数据
		loadGuardians();
		// 处理从通知栏的跳转
		if (NotificationClickReceiver.fromNotification)
		{
			Intent mIntent = getIntent();
			// Applies only when the app is opened from a notification and the flags are exactly
			// FLAG_ACTIVITY_NEW_TASK. The tab then comes from getNotifyTab and overrides the saved
			// one. For tab 1, the bundled phone and list replace the ones set by loadGuardians.
			if (mIntent.getFlags() == Intent.FLAG_ACTIVITY_NEW_TASK)
			{
				currentTab = preferences.getNotifyTab();
				Bundle mBundle = mIntent.getBundleExtra("bundle");
				if (mBundle != null && currentTab == 1)
				{
					final String phone = mBundle.getString(AppSettings.KEY_PHONE);
					if (!TextUtils.isEmpty(phone))
					{
						preferences.setSavedPhone(phone).save();
						guardianList = (List<GuardianEntity>) mBundle.getSerializable("guardian_list");
						GuardianFragment.selectedPhone = phone;
						messageHandler.sendEmptyMessage(1);
					}
				}
			}
			// Reset so that the next launch takes the normal path.
			NotificationClickReceiver.fromNotification = false;
		}
		// currentTab may have changed in the notification branch, so the button visibility, title
		// and grid selection are set again here before the tab is shown.
		if (currentTab == 1)
		{
			rightButton.setVisibility(View.VISIBLE);
		} else
		{
			rightButton.setVisibility(View.GONE);
		}
		updateTitle();
		trackGridView.setSelection(currentTab);
		showTab(currentTab);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		saveStateAndHidePicker();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// Shared by the guardian list and the tab grid. Taps in the picker's list choose a guardian;
		// taps on the grid switch tabs, also after the picker was closed with Back.
		if (adapterView == guardianListView)
		{
			// Only marks the row. The phone is saved when the dialog's Sure button is pressed.
			selectedIndex = position;
			guardianAdapter.setSelectedIndex(selectedIndex);
			guardianAdapter.notifyDataSetChanged();
		} else
		{
			// Tapping the current tab does nothing.
			if (currentTab != position)
			{
				// Restyles the visible grid children directly instead of redrawing through the
				// adapter. Each child is cast to a RelativeLayout, and its second child to the
				// title TextView. Every unselected item gets a plain transparent background.
				for (int i = 0; i < menuNames.length; i++)
				{
					if (i == position)
					{
						RelativeLayout mRelativeLayout = (RelativeLayout) trackGridView.getChildAt(position);
						TextView mTextView = (TextView) mRelativeLayout.getChildAt(1);
						mTextView.setTextColor(getResources().getColor(R.color.white));

						if (i == 0)
						{
							mRelativeLayout.setBackgroundResource(R.drawable.track_left_main_color_fillet);
						} else if (i == menuNames.length - 1)
						{
							mRelativeLayout.setBackgroundResource(R.drawable.track_right_main_color_fillet);
						} else
						{
							mRelativeLayout.setBackgroundResource(R.color.app_main_color);
						}
					} else
					{
						RelativeLayout mRelativeLayout = (RelativeLayout) trackGridView.getChildAt(i);
						TextView mTextView = (TextView) mRelativeLayout.getChildAt(1);
						mTextView.setTextColor(getResources().getColor(R.color.app_main_color));
						mRelativeLayout.setBackgroundResource(R.color.transparent);
					}
				}
				// currentTab is set after showTab, which does not read it, but before updateTitle
				// and the button toggle, which do. The tab is also saved at once.
				showTab(position);
				currentTab = position;
				preferences.setSavedTab(currentTab);
				updateTitle();
				if (currentTab == 1)
				{
					rightButton.setVisibility(View.VISIBLE);
				} else
				{
					rightButton.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		saveStateAndHidePicker();
	}
}
