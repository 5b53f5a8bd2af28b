/*
 * Runs the app's main screen: a four-item bottom menu swaps fragments in R.id.main_content, and a
 * title bar shows the current child's avatar, an unread alarm badge and a battery level. Other
 * components drive the screen by posting to the static handlers. weakHandler toggles the
 * no-network banner, handles SIM changes and refreshes; alarmHandler updates the badge;
 * updateHandler runs update checks and battery updates. On each start a non-zero login state sends
 * the user to login, otherwise the device and app configuration chain is loaded. An update check
 * goes from message 2 to startUpdateCheck, then to checkVersion on a worker thread, whose result
 * comes back as message 1 and may end in downloadUpdate.
 */
package com.quamevia.alding2.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseActivity;
import com.quamevia.alding2.request.ProtocolRequest;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.dao.PupilInfo;
import com.quamevia.alding2.dao.Track;
import com.quamevia.alding2.dao.impl.AlarmMsgDaoImpl;
import com.quamevia.alding2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.alding2.effects.dialog.CustomProgressDialog;
import com.quamevia.alding2.entity.AppConfigration;
import com.quamevia.alding2.entity.GalbsAllData;
import com.quamevia.alding2.entity.SelfUpdateJson;
import com.quamevia.alding2.service.KernelService;
import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.alding2.utils.BatteryIcons;
import com.quamevia.alding2.utils.ConnectionUtil;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.alding2.utils.UpdateDialog;
import com.quamevia.alding2.utils.UpdateManager;
import com.quamevia.alding2.view.DialogHelper;
import com.quamevia.alding2.view.RoundedImageView;
import com.quamevia.alding2.view.gmap.PositionGMapActivity;
import com.quamevia.alding2.view.gmap.PositionGMapFragment;
import com.quamevia.cloud.push.PushManager;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.commons.util.SimInfo;
import com.quamevia.commons.util.SmsSettings;
import com.quamevia.commons.entity.ProtocolConst;
import com.quamevia.commons.entity.ProtocolHead;

import java.lang.ref.WeakReference;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Also acts as the click listener for the error dialog's confirm button and the item click
 * listener for the menu grid.
 */
public class Main extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = Main.class.getSimpleName();
    /**
     * alarmHandler treats this what value as a plain badge refresh; every other what value is read
     * as a RequestType.Action code.
     */
    public static int ALARM_MSG_WHAT = 100;

    private View noNetworkLayout;
    private GridView menuGrid = null;
    private TextView titleText;
    private ImageView systemInfoImage;
    private TextView alarmCountText;
    private RoundedImageView pupilHeadImage;
    /**
     * Indexed by menu position and expected to have the same length as menuNames, because the
     * adapter indexes them by menuNames positions while onItemClick loops over normalIcons.length.
     */
    private int[] normalIcons, selectedIcons;
    private String[] menuNames;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions imageOptions;
    private PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();
    /**
     * The starting 50 is replaced in initMenu by the stored battery value and later by
     * updateHandler message 4.
     */
    private int batteryVol = 50;
    private TextView batteryVolText;
    private ImageView batteryImage;

    // menu fragments
    public HealthFragment healthFragment;
    public SettingFragment settingFragment;
    /**
     * Starts at 0 to match showFragment(0) in initMenu and the adapter, which draws position 0 as
     * selected.
     */
    private int currentMenuIndex = 0; // index of the selected menu item
    public LoveFragment loveFragment;
    public PositionFragment positionFragment;
    private android.support.v4.app.FragmentManager fragmentManager;
    /**
     * Each showFragment call replaces this with a fresh transaction and commits it.
     */
    private android.support.v4.app.FragmentTransaction fragmentTransaction = null;
    /**
     * Used in place of positionFragment when ConnectionUtil.useDefaultMap() is false; only one of
     * the two map fragments is created for menu position 0.
     */
    public PositionGMapFragment positionGMapFragment;

    private AppSettings appSettings = AppSettings.getInstance();
    private AlarmMsgDaoImpl alarmMsgDao = AlarmMsgDaoImpl.getInstance();

    // Upgrade
    private UpdateManager updateManager;
    private SelfUpdateJson selfUpdateJson;
    private String packageName, updateUrl, updateFileName;
    private int versionCode;

    /**
     * Cleared by checkVersion and set again in its onFinish, so a second message 2 that arrives
     * while a version request is in flight is ignored.
     */
    private boolean isActive = true;
    
    /**
     * False once a check has been started through message 2, which shows progress and every result
     * dialog. While true, only a found update is offered, and only if the "is_check" preference
     * still allows it.
     */
    private boolean isPaused = true;

    int simState;

    /**
     * Static so that fragments and services can post without holding the activity. They are built
     * in initViews and initUpdateHandler, so they are null until onCreate has run.
     */
    public static Handler weakHandler;
    public static Handler alarmHandler;
    public static Handler updateHandler;

    /**
     * Codes: 1 timeout, 2 bad or missing data, 3 network failure; any other code gives a null
     * message. The dialog's listener is this activity, so its confirm button ends up in onClick,
     * which finishes Main. The isFinishing guard keeps the dialog off a closing window.
     */
    private void showErrorDialog(Context context, int errorCode) {
        String errorMsg = null;
        switch (errorCode) {
        case 1:
            errorMsg = context.getString(R.string.get_data_timeout);
            break;
        case 2:
            errorMsg = context.getString(R.string.data_error_and_contact_customer_service);
            break;
        case 3:
            errorMsg = context.getString(R.string.network_exception);
            break;
        default:
            break;
        }
        if (!isFinishing()) {
            DialogHelper.showMessageDialog(context, context.getString(R.string.application_init), errorMsg, this);
        }
    }

    // take every created fragment off the screen before the selected one is
    // shown again
    private void detachFragments(android.support.v4.app.FragmentTransaction transaction) {
        // Fragments are created lazily and never removed, only hidden, so each keeps its state
        // between menu switches; the null checks skip ones not built yet.
        if (positionFragment != null) {
            transaction.hide(positionFragment);
        }
        if (positionGMapFragment != null) {
            transaction.hide(positionGMapFragment);
        }
        if (healthFragment != null) {
            transaction.hide(healthFragment);
        }
        if (loveFragment != null) {
            transaction.hide(loveFragment);
        }
        if (settingFragment != null) {
            transaction.hide(settingFragment);
        }
    }

    // clean the track data
    private void resetTrack(Context context) {
        // Time 0 is the epoch, so together with the null id, 0,0 coordinates and empty text this
        // stores an empty track in place of the last one.
        Date now = new Date(0);
        Track track = new Track(null, 0.0d, 0.0d, "", now);
        appSettings.setTrack(track).save();
        // Only the map fragment that matches the current map choice gets message 2, and only if
        // its static handler exists.
        if (ConnectionUtil.useDefaultMap()) {
            if (PositionFragment.positionHandler != null) {
                Message positionMsg = new Message();
                positionMsg.what = 2;
                PositionFragment.positionHandler.sendMessage(positionMsg);
            }
        } else {
            if (PositionGMapFragment.messageHandler != null) {
                Message positionMsg = new Message();
                positionMsg.what = 2;
                PositionGMapFragment.messageHandler.sendMessage(positionMsg);
            }
        }
        // save the current child's switch status
        appSettings.setIsTrack(pupilDao.getCurrPupil().getIsTrack()).save();
    }

    /**
     * Positions 0 to 3 map to location (default map or Google map fragment), love, health and
     * settings. The first visit adds the fragment and later visits show it. Any other position
     * just hides everything. All of this is applied in one commit.
     */
    private void showFragment(final int position) {
        fragmentTransaction = fragmentManager.beginTransaction();
        detachFragments(fragmentTransaction);
        switch (position) {
        case 0:
            if (ConnectionUtil.useDefaultMap()) {
                if (positionFragment == null) {
                    positionFragment = new PositionFragment();
                    fragmentTransaction.add(R.id.main_content, positionFragment);
                } else {
                    fragmentTransaction.show(positionFragment);
                }
            } else {
                if (positionGMapFragment == null) {
                    positionGMapFragment = new PositionGMapFragment();
                    fragmentTransaction.add(R.id.main_content, positionGMapFragment);
                } else {
                    fragmentTransaction.show(positionGMapFragment);
                }
            }
            break;
        case 1:
            if (loveFragment == null) {
                loveFragment = new LoveFragment();
                fragmentTransaction.add(R.id.main_content, loveFragment);
            } else {
                fragmentTransaction.show(loveFragment);
            }
            break;
        case 2:
            if (healthFragment == null) {
                healthFragment = new HealthFragment();
                fragmentTransaction.add(R.id.main_content, healthFragment);
            } else {
                fragmentTransaction.show(healthFragment);
            }
            break;
        case 3:
            if (settingFragment == null) {
                settingFragment = new SettingFragment();
                fragmentTransaction.add(R.id.main_content, settingFragment);
            } else {
                fragmentTransaction.show(settingFragment);
            }
            break;
        }
        fragmentTransaction.commit();
    }

    /**
     * updateHandler what codes: 1 = check result, with arg1 1 (update), 2 (up to date) or 3
     * (failure); 2 = start a check; 3 = store a SIM state; 4 = new battery level in arg1. A
     * Handler built with no looper binds to the calling thread, which is the main thread here
     * because this runs from onCreate.
     */
    private void initUpdateHandler() {
        isPaused = true;
        updateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 1:
                    if (msg.arg1 == 1) { // 需要更新
                        if(!isPaused) {
                            String url = selfUpdateJson.getUpdateUrl();
                            if (url.startsWith("http://") || url.startsWith("https://")) {
                                final String filename = url.substring(url.lastIndexOf("/"),
                                        url.length());
                                String path = getFilesDir().toString();
                                String upgradeInfo = selfUpdateJson.getUpgradeInfo();
                                if (!isFinishing()) {
                                    // Confirming copies the link and name into fields first,
                                    // because downloadUpdate may be re-invoked after a permission
                                    // grant and reads them from there.
                                    UpdateDialog.show(getString(R.string.check_updates), getString(R.string.find_new_version), upgradeInfo, Main.this, new UpdateDialog.OnUpdateConfirmListener() {
                                        
                                        @Override
                                        public void onCancel() {
                                            
                                        }
                                        
                                        @Override
                                        public void onConfirm() {
                                            updateUrl = url;
                                            updateFileName = filename;
                                            downloadUpdate();
                                        }
                                    });
                                }
                            }
                        }else {
                            // "is_check" defaults to true and is set back to true by checkVersion
                            // whenever a higher version number arrives. The user's "don't remind"
                            // choice therefore holds only until the next newer version.
                            final SharedPreferences preferences = getSharedPreferences("update_spf", Context.MODE_PRIVATE);
                            boolean isCheck = preferences.getBoolean("is_check", true);
                            if(isCheck && selfUpdateJson != null) {
                                String url = selfUpdateJson.getUpdateUrl();
                                if (url.startsWith("http://") || url.startsWith("https://")) {
                                    final String filename = url.substring(url.lastIndexOf("/"),
                                            url.length());
                                    String path = getFilesDir().toString();
                                    String upgradeInfo = selfUpdateJson.getUpgradeInfo();
                                    UpdateDialog.show(getString(R.string.update_tips), getString(R.string.have_new_version_is_update), getString(R.string.not_tips), upgradeInfo, Main.this, new UpdateDialog.OnUpdateChoiceListener() {
                                        
                                        @Override
                                        public void onCancel(boolean isCheck) {
                                            // The flag is the dialog's "don't remind" box. Ticking
                                            // it turns off later unrequested prompts whether the
                                            // user cancels or confirms.
                                            if(isCheck) {
                                                preferences.edit().putBoolean("is_check", false).commit();
                                            }
                                        }
                                        
                                        @Override
                                        public void onConfirm(boolean isCheck) {
                                            if(isCheck) {
                                                preferences.edit().putBoolean("is_check", false).commit();
                                            }
                                            updateUrl = url;
                                            updateFileName = filename;
                                            downloadUpdate();
                                        }
                                    });
                                }
                            }
                        }
                    } else if (msg.arg1 == 2) { // not need to update
                        // "Already newest" and the failure dialog appear only for a requested
                        // check; an unrequested check stays silent.
                        if (!isPaused) {
                            DialogHelper.showMessageDialog(Main.this, getString(R.string.check_updates), getString(R.string.newest),
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            DialogHelper.dismiss();
                                        }
                                    });
                        }
                    } else if (msg.arg1 == 3) {// get version fail
                        if (!isPaused) {
                            DialogHelper.showMessageDialog(Main.this, getString(R.string.check_updates), getString(R.string.get_version_failed), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    DialogHelper.dismiss();
                                }
                            });
                        }
                    }
                    break;
                case 2: // 检查版本
                    // Setting isPaused to false here marks this check as requested, so its
                    // progress and result dialogs are shown.
                    if (isActive) {//避免多次请求
                        isPaused = false;
                        startUpdateCheck();
                    }
                    break;
                case 3:
                    simState = msg.arg1;
                    break;
                case 4:
                    // Updates the title bar directly; BatteryIcons picks the drawable for the
                    // percentage.
                    batteryVol = msg.arg1;
                    batteryVolText.setText(batteryVol + "%");
                    int iconId = BatteryIcons.getBatteryIcon(context, batteryVol);
                    batteryImage.setBackgroundResource(iconId);
                    break;
                }
            }
        };
    }

    /**
     * Shows progress only for a requested check. If the package lookup fails, versionCode and
     * packageName keep their previous values (0 and null the first time). The network call waits
     * about two seconds on a new thread, because checkVersion blocks the thread it runs on.
     */
    private void startUpdateCheck() {
        if(!isPaused) {
            DialogHelper.showProgress(this , getString(R.string.updating));
        }
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                checkVersion(versionCode, packageName);
            };
        }.start();
    }

    /**
     * If storage access is missing, EasyPermissions asks with request code 128 and, once it is
     * granted, calls this method again through the matching annotation. Both calls read updateUrl
     * and updateFileName, which the dialog callbacks set just before.
     */
    @AfterPermissionGranted(128)
    private void downloadUpdate() {
        String[] perms = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
        if (EasyPermissions.hasPermissions(Main.this, perms)) {
            updateManager.download(updateUrl, updateFileName);
        } else {
            EasyPermissions.requestPermissions(Main.this, getString(R.string.rationale_storage), 128, perms);
        }
    }

    /**
     * Turns on the statistics library's debug output and records a custom "onCreate" event on each
     * creation.
     */
    private void initStatistics() {
        com.tencent.stat.StatConfig.setDebugEnable(true);
        com.tencent.stat.StatService.trackCustomEvent(this, "onCreate", "");
    }

    private void initViews() {
        fragmentManager = getSupportFragmentManager(); // fragment manager
        // Holds Main only weakly, so messages posted after the activity is gone cannot keep it in
        // memory.
        weakHandler = new WeakHandler(this); // handles network and refresh messages
        // Every listed alarm action only refreshes the unread badge; the count itself is always
        // read again from alarmMsgDao.
        alarmHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == ALARM_MSG_WHAT) {
                    refreshUnreadCount();
                    return;
                }
                RequestType.Action action = RequestType.Action.fromValue(msg.what);
                switch (action) {
                case CARE_SOS:
                    refreshUnreadCount();
                    break;
                case CARE_LOWER_BATTERY_ALARM:
                    refreshUnreadCount();
                    break;
                case CARE_AGAINST_FALL_ALARM:
                    refreshUnreadCount();
                    break;
                case ELETRONIC_FENCE_ALARM:
                    refreshUnreadCount();
                    break;
                case HEALTH_BLOOD_ALARM:
                    refreshUnreadCount();
                    break;
                case HEALTH_THERMOMETER_ALARM:
                    refreshUnreadCount();
                    break;
                default:
                    break;
                }
            }
        };
        // find the title bar views
        noNetworkLayout = findViewById(R.id.no_network_warn_layout);
        titleText = (TextView) findViewById(R.id.main_title_tv);
        systemInfoImage = (ImageView) findViewById(R.id.main_system_info_img);
        alarmCountText = (TextView) findViewById(R.id.alarm_count_text);
        pupilHeadImage = (RoundedImageView) findViewById(R.id.pupil_head_img);
    }

    /**
     * Must run after initViews, since showFragment needs fragmentManager. The icon arrays and
     * names are filled before the adapter is set because getView reads them.
     */
    private void initMenu() {
        // Load menu icon
        normalIcons = new int[4];
        normalIcons[0] = R.drawable.menu_position_normal;
        normalIcons[1] = R.drawable.menu_love_normal;
        normalIcons[2] = R.drawable.menu_health_normal;
        normalIcons[3] = R.drawable.menu_setting_normal;
        selectedIcons = new int[4];;
        selectedIcons[0] = R.drawable.menu_position_selected;
        selectedIcons[1] = R.drawable.menu_love_selected;
        selectedIcons[2] = R.drawable.menu_health_selected;
        selectedIcons[3] = R.drawable.menu_setting_selected;
        
        menuNames = getResources().getStringArray(R.array.main_menu_names);
        menuGrid = (GridView) findViewById(R.id.menu_grid);
        menuGrid.setAdapter(new MenuAdapter(Main.this));
        // One column per name puts every item in a single row. onItemClick relies on this, because
        // each grid child index then equals its position.
        menuGrid.setNumColumns(menuNames.length);
        // Removes the default highlight on tap; the selected state is drawn by swapping icons and
        // text colour instead.
        menuGrid.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去掉点击时默认的选择效果
        menuGrid.setGravity(Gravity.TOP);
        menuGrid.setOnItemClickListener(this);
        batteryVolText = (TextView) findViewById(R.id.map_mark_battery_vol);
        batteryVol = appSettings.getBattery();
        batteryVolText.setText(batteryVol + "%");
        batteryImage = (ImageView)findViewById(R.id.image_battery_vol);;
        int iconId = BatteryIcons.getBatteryIcon(context, batteryVol);
        batteryImage.setBackgroundResource(iconId);
        // show the first menu's fragment by default
        showFragment(0);
        
    }

    /**
     * The badge is hidden when there is no current child, when the DAO returns null, or when the
     * count is 0. Otherwise it shows the number, for example "3" for three unread messages from
     * the child's phone.
     */
    private void refreshUnreadCount() {
        if (pupilDao.getCurrPupil() == null) {
            alarmCountText.setVisibility(View.GONE);
        }else if (alarmMsgDao.findUnReadMsgBySender(pupilDao.getCurrPupil().getPhone()) == null) {
            alarmCountText.setVisibility(View.GONE);
        } else {
            int unreadCount = alarmMsgDao.findUnReadMsgBySender(pupilDao.getCurrPupil().getPhone()).size();
            if (unreadCount > 0) {
                alarmCountText.setVisibility(View.VISIBLE);
                alarmCountText.setText(String.valueOf(unreadCount));
            } else {
                alarmCountText.setVisibility(View.GONE);
            }
        }
    }

    private void loadPupilHead() {
        PupilInfo currPupil = pupilDao.getCurrPupil();
        if (currPupil == null) {
            pupilHeadImage.setImageResource(R.drawable.ic_launcher);
        } else {
            String pupilImgUrl = currPupil.getHdUrl();
            if (!TextUtils.isEmpty(pupilImgUrl) && pupilImgUrl.startsWith("http://")) {
                imageLoader.displayImage(pupilImgUrl, pupilHeadImage, imageOptions);
                BatteryIcons.loadHeadImage(getApplicationContext(), pupilImgUrl);
            } else {
                pupilHeadImage.setImageResource(R.drawable.ic_launcher);
            }
        }
    }

    /**
     * Runs on the worker thread from startUpdateCheck. Looper.prepare gives that thread a message
     * loop so the async HTTP handler can deliver its callbacks there, and Looper.loop blocks until
     * onFinish quits it. Results reach the main thread only as what 1 messages to updateHandler.
     */
    public void checkVersion(int versionCode, String packageName) {
        Looper.prepare();
        isActive = false;
        ProtocolHead protocolHead = new ProtocolHead(Main.this, ProtocolConst.RequestIdentity.SELF_UPDATE_APP);
        ProtocolRequest req = new ProtocolRequest(4, versionCode, packageName, protocolHead, ""); // send versionCode,packageName,protocolHead
        // The request is serialized to raw bytes and posted as the body to the update_url
        // resource.
        byte[] bytes = req.build().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(bytes);
        HttpClient.post(Main.this, getString(R.string.update_url), entity, null, new com.loopj.android.http.AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Message message = new Message();
                message.what = 1;
                message.arg1 = 3;
                updateHandler.sendMessage(message);
            }

            @Override
            public void onFinish() {
                // Runs after success or failure. It reopens the isActive gate, closes progress for
                // a requested check and ends the loop so the worker thread can exit.
                isActive = true;
                if (!isPaused) {
                    DialogHelper.dismissProgress();
                }
                Looper.myLooper().quit();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Message message = new Message();
                try {
                    if (responseBody != null) {
                        String firstEntityContent = new String(responseBody);
                        if (!TextUtils.isEmpty(firstEntityContent)) {
                            selfUpdateJson = JsonParser.fromJson(firstEntityContent, SelfUpdateJson.class);
                            // Only state 1 counts as a valid reply; any other state, an empty body
                            // or a null body falls through to arg1 3.
                            if (selfUpdateJson.getState() == 1) {
                                if (selfUpdateJson.isCanUpgrade()) {
                                    int newVersionNum = selfUpdateJson.getNewVersionNum();
                                    SharedPreferences sharedPreferences = getSharedPreferences("update_spf",
                                            Context.MODE_PRIVATE);
                                    int versionNum = sharedPreferences.getInt("version_num", 0);
                                    // Example: stored 5 and received 6 stores 6 and re-enables the
                                    // reminder; receiving 6 again changes nothing, so an earlier
                                    // "don't remind" still applies.
                                    if (newVersionNum > versionNum) { // newer than the last recorded version
                                        sharedPreferences.edit().putInt("version_num", newVersionNum).putBoolean("is_check", true).commit();
                                    }
                                    message.what = 1;
                                    message.arg1 = 1;// 1 can update
                                    updateHandler.sendMessage(message);
                                } else {
                                    message.what = 1;
                                    message.arg1 = 2;// 2 no update
                                    updateHandler.sendMessage(message);
                                }
                                return;
                            }
                        }
                    }
                    message.what = 1;
                    message.arg1 = 3;
                    updateHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = 1;
                    message.arg1 = 3;
                    updateHandler.sendMessage(message);
                }
            }
        });

        Looper.loop();

    }

    /**
     * Load application data
     * 
     * @param context
     */
    public void checkAppData(final Context context) {
        if (GalbsAllData.getHdConfig() == null) {
            DialogHelper.showProgress(context, context.getString(R.string.loading_application_data), 30000,
                    new CustomProgressDialog.OnTimeoutListener() {

                        @Override
                        public void onTimeout() {
                            showErrorDialog(context, 1);
                        }
                    });
            resetTrack(context);
            GalbsAllData.getHardwardConfig(context, new GalbsAllData.GetGalbsAllDataCallBack() {

                @Override
                public void onSuccess(boolean haveConfig) {
                    // Progress is closed after the first step; the later steps run with no
                    // progress shown.
                    DialogHelper.dismissProgress();
                    if (haveConfig) {
                        GalbsAllData.getNoOperationCfg(context, new GalbsAllData.GetGalbsAllDataCallBack() {

                            @Override
                            public void onSuccess(boolean haveCfg) {
                                if (haveCfg) {
                                    if (GalbsAllData.getAppConfig() == null) {
                                        GalbsAllData.getAppConfig(context, new GalbsAllData.GetGalbsAllDataCallBack() {

                                            @Override
                                            public void onSuccess(boolean haveConfig) {
                                                if (haveConfig) {
                                                    AppConfigration appConfig = GalbsAllData.getAppConfig();
                                                    // Zero means unset: an interval of 0 becomes 15 and
                                                    // an end of 0 becomes 24. For example, {interval 0,
                                                    // start 8, end 0, track 1} saves 15, 8, 24 and on.
                                                    if (appConfig.track_Interval == 0) {
                                                        appConfig.track_Interval = 15;
                                                    }
                                                    if (appConfig.track_End == 0) {
                                                        appConfig.track_End = 24;
                                                    }
                                                    // Any non-zero track value switches tracking on.
                                                    appSettings.setTrackInterval(appConfig.track_Interval).setTrackStart(appConfig.track_Start).setTrackEnd(appConfig.track_End).setTrackOn(appConfig.track == 0 ? false : true).save();
                                                    Activity_login.updateMainGuardian(appConfig.guardianItems);
                                                } else {
                                                    showErrorDialog(context, 2);
                                                }
                                            }

                                            @Override
                                            public void onFailue(int statusCode, Throwable error) {
                                                showErrorDialog(context, 3);
                                            }
                                        });
                                    }
                                } else {
                                    showErrorDialog(context, 2);
                                }
                            }

                            @Override
                            public void onFailue(int statusCode, Throwable error) {
                                showErrorDialog(context, 3);
                            }
                        });
                    } else {
                        showErrorDialog(context, 2);
                    }
                }

                @Override
                public void onFailue(int statusCode, Throwable error) {
                    DialogHelper.dismissProgress();
                    showErrorDialog(context, 3);
                }
            });
        }
    }

    /**
     * 处理SIM卡状态变化
     * @param state
     */
    public void handleSimState(int state) {
        int msgId = 0;
        switch (state) {
        case -1:
            msgId = R.string.no_sim_tips;
            break;
        case 1:
            msgId = R.string.sim_change_tips;
            break;
        default:
            msgId = R.string.sim_invalid_tips;
            break;
        }
        ToastUtils.show(this , getString(msgId));
        appSettings.setIsTrack(0).save();
        appSettings.setLoggedIn(false).save();
        startActivity(new Intent(this , Activity_login.class));
    }

    /**
     * Needs CALL_PHONE and READ_PHONE_STATE; if either is missing it asks with code 124, and the
     * annotation calls it again once both are granted. The phone data is read only when the login
     * state is 0.
     */
    @AfterPermissionGranted(124)
    public void initPhoneInfo() {
        String[] perms = {Manifest.permission.CALL_PHONE , Manifest.permission.READ_PHONE_STATE};
        if(EasyPermissions.hasPermissions(this , perms)) {
            //初始化电话号码,imei,运营商
            int checkState = appSettings.getLoginState();
            if(checkState == 0) {
                String phoneNum = SimInfo.getPhoneNumber(this);
                String imei = SimInfo.getImei(this);
                int simType = SimInfo.getSimType(this).getValue();
                appSettings.setUserPhone(phoneNum).save();
                appSettings.setSimType(simType).save();
                
                PushManager.getInstance().bindFirstPhone(phoneNum);
                PushManager.getInstance().setImei(imei);
                
                // The same number, IMEI and SIM type go to the settings, the push manager and the
                // SMS settings, so all three share one identity.
                SmsSettings.getInstance(getApplication()).setPhoneNumber(phoneNum);
                SmsSettings.getInstance(getApplication()).setImei(imei);
                SmsSettings.getInstance(getApplication()).setSimType(simType);
            }
        }else {
            EasyPermissions.requestPermissions(this , getString(R.string.rationale_call) , 124 , perms);
        }
    }
    
    /**
     * Runs on every resume and on weakHandler message 4.
     */
    public void refreshAll() {
        refreshUnreadCount();
        loadPupilHead();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the error dialog's confirm button is handled. It closes the dialog and finishes Main,
     * so every init error ends this screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.dialog_button_sure:
            DialogHelper.dismiss();
            Main.this.finish();
            break;
        }
    }

    /**
     * Routes taps by view id. The location, track and fence entries are blocked with a toast when
     * the loaded hardware config marks them unsupported (flag 0). If no config is loaded yet, they
     * are let through.
     */
    public void onClickHandler(View view) {
        Intent intent = null;
        switch (view.getId()) {
        case R.id.main_system_info_img:
            intent = new Intent(context, ActivityMsg.class);
            startActivity(intent);
            break;
        case R.id.pupil_head_img:
            startActivity(new Intent(this, Accounts.class));
            break;
        case R.id.no_network_warn_layout:
            intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            startActivity(intent);
            break;
        case R.id.dw_img:
            if (GalbsAllData.getHdConfig() != null && GalbsAllData.getHdConfig().ssdw == 0) {
                Toast.makeText(context, R.string.no_support_ddsw, Toast.LENGTH_LONG).show();
                return;
            }
            // Location also needs the current guardian to be in the app config's guardian list,
            // but only when that config has been loaded.
            if(GalbsAllData.getAppConfig() != null && !Activity_login.containsCurrentGuardian(GalbsAllData.getAppConfig().guardianItems)) {
                Toast.makeText(context, R.string.no_guardian_warning, Toast.LENGTH_LONG).show();
                return;
            }
            if (ConnectionUtil.useDefaultMap()) {
                intent = new Intent(this, PositionActivity.class);
            } else {
                intent = new Intent(this, PositionGMapActivity.class);
            }
            startActivity(intent);
            break;
        case R.id.track_img:
            if (GalbsAllData.getHdConfig() != null && GalbsAllData.getHdConfig().ssgj == 0) {
                Toast.makeText(this, R.string.no_support_ssgj, Toast.LENGTH_LONG).show();
                return;
            }
            // Goes to the track screen once tracking has been checked, and to the check screen
            // otherwise.
            if (appSettings.isTrackChecked()) {
                intent = new Intent(this, TrackActivity.class);
            } else {
                intent = new Intent(this, TrackCheckActivity.class);
            }
            startActivity(intent);
            break;
        case R.id.ele_fence_img:
            if (GalbsAllData.getHdConfig() != null && GalbsAllData.getHdConfig().ssdw == 0) {
                Toast.makeText(this, R.string.no_support_wljh, Toast.LENGTH_LONG).show();
                return;
            }
            intent = new Intent(this, FencesActivity.class);
            startActivity(intent);
            break;
        case R.id.call_center_img:
            intent = new Intent(this, CallCenterActivity.class);
            startActivity(intent);
            break;
        }
    }

    /**
     * The service is started off the main thread only when it is not already running.
     * initUpdateHandler comes after initMenu because its battery message writes to views that
     * initMenu looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if(!ConnectionUtil.isServiceRunning(context , KernelService.class.getName())) {
            new Thread() {
                public void run() {
                    Intent it = new Intent(context , KernelService.class);
                    context.startService(it);
                }
            }.start();
        }
        updateManager = new UpdateManager(getApplicationContext());
        updateManager.init();
        initStatistics();
        initViews();
        initMenu();
        initUpdateHandler();
        fragmentTransaction = fragmentManager.beginTransaction();
        initPhoneInfo();
    }

    /**
     * Pending messages are cleared, but the static handler fields still point at these handlers
     * after destruction.
     */
    @Override
    protected void onDestroy() {
        DialogHelper.dismiss();
        DialogHelper.dismissProgress();
        updateManager.release();
        weakHandler.removeCallbacksAndMessages(null);
        alarmHandler.removeCallbacksAndMessages(null);
        updateHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Taps on the current item are ignored. Each grid child is assumed to be a RelativeLayout
     * holding the icon at index 1 and the text at index 2; the tapped item gets the selected icon
     * and main colour, every other item is reset to normal and grey, and then the fragment and
     * title follow.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (currentMenuIndex != position) {
            RelativeLayout relativeLayout = (RelativeLayout) menuGrid.getChildAt(position);
            ImageView imageView = (ImageView) relativeLayout.getChildAt(1);
            imageView.setImageResource(selectedIcons[position]);
            Resources r = getBaseContext().getResources();
            ColorStateList cs = null;
            TextView selectedText = (TextView) relativeLayout.getChildAt(2);
            cs = r.getColorStateList(R.color.app_main_color);
            selectedText.setTextColor(cs);// font color
            selectedText.setText(menuNames[position]); // font
            for (int i = 0; i < normalIcons.length; i++) {
                if (i == position) {
                    continue;
                }
                relativeLayout = (RelativeLayout) menuGrid.getChildAt(i);
                imageView = (ImageView) relativeLayout.getChildAt(1);
                imageView.setImageResource(normalIcons[i]);
                TextView menuText = (TextView) relativeLayout.getChildAt(2);
                cs = r.getColorStateList(R.color.text_grey);
                menuText.setTextColor(cs);
                menuText.setText(menuNames[i]); // font
            }
            showFragment(position);
            titleText.setText(menuNames[position]);
            currentMenuIndex = position;
        }
    }

    /**
     * Back moves the whole task to the background instead of closing Main. Every key returns
     * false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { // back
            moveTaskToBack(true); // keep the application running in the background
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAll();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Runs on every start, so a SIM or login change recorded while the app was in the background
     * sends the user to login before any data is loaded.
     */
    @Override
    protected void onStart() {
        super.onStart();
        int checkState = appSettings.getLoginState();
        if(checkState != 0) {
            handleSimState(checkState);
            return ;
        }
        checkAppData(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes any open permission rationale dialog so it does not outlive the visible activity.
        EasyPermissions.dismissRationaleDialog();
    }

    /**
     * what codes: 1 shows the no-network banner, 2 hides it, 3 reruns handleSimState with the
     * stored login state, 4 calls refreshAll. Overriding dispatchMessage handles the message at
     * once instead of passing it to handleMessage.
     */
    static class WeakHandler extends Handler {

        WeakReference<Main> mainRef;

        public WeakHandler(Main main) {
            this.mainRef = new WeakReference<Main>(main);
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // The reference is null once Main is collected; the NullPointerException that
                // follows is caught below and the message is dropped.
                Main main = mainRef.get();
                switch (msg.what) {
                case 1:
                    main.noNetworkLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    main.noNetworkLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    main.handleSimState(AppSettings.getInstance().getLoginState());
                    break;
                case 4:
                    main.refreshAll();
                    break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds one cell per menu name from R.layout.grid_menu. Cells are reused through a view
     * holder stored as the view's tag.
     */
    private class MenuAdapter extends android.widget.BaseAdapter {

        private LayoutInflater inflater = null;

        public MenuAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return menuNames.length;
        }

        @Override
        public Object getItem(int position) {
            // No item objects are exposed; clicks are handled by position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_menu, parent, false);
                holder = new MenuViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.menu_image);
                holder.text = (TextView) convertView.findViewById(R.id.menu_text);
                convertView.setTag(holder);
            } else {
                holder = (MenuViewHolder) convertView.getTag();
            }
            Resources r = getBaseContext().getResources();
            ColorStateList cs = null;
            // Only position 0 is drawn as selected, matching the starting currentMenuIndex; later
            // highlights are applied in onItemClick.
            if (position == 0) {
                holder.icon.setImageResource(selectedIcons[position]);
                cs = r.getColorStateList(R.color.app_main_color);
                holder.text.setTextColor(cs);
            } else {
                holder.icon.setImageResource(normalIcons[position]);
                cs = r.getColorStateList(R.color.text_grey);
                holder.text.setTextColor(cs);
            }
            holder.text.setText(menuNames[position]);
            return convertView;
        }

        private final class MenuViewHolder {
            public ImageView icon;
            public TextView text;
        }
    }

}
