/*
 * A lazily created singleton that reads and writes GalbsApplication's preferences on every call
 * and caches nothing. Each setter writes one key through put and returns this, so calls chain as
 * in setNotifyTab(tab).save(). Getters fall back to fixed defaults: "" for text, 0 for numbers,
 * and false for flags, except reset_password_enabled and show_dialog, which default to true.
 */
package com.quamevia.alding2.utils;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.quamevia.alding2.GalbsApplication;
import com.quamevia.alding2.dao.Track;

// The app's settings over GalbsApplication's SharedPreferences; setters apply at once and chain, save() persists.
public class AppSettings {
    public static final String KEY_PHONE = "phone";
    private static final double DEFAULT_LAT = 39.914492, DEFAULT_LON = 116.407431;
    private static AppSettings instance;

    /**
     * synchronized, so two threads asking at the same first moment cannot create two instances.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return GalbsApplication.getPreferences();
    }

    /**
     * The value's runtime type picks the editor call: Boolean and Integer use their typed puts,
     * and anything else is cast to String, so a Long or Double would throw ClassCastException. A
     * null value reaches putString, which Android treats as removing the key. apply() writes in
     * the background, but reads see the new value at once.
     */
    private AppSettings put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
        return this;
    }

    /**
     * Missing text reads as "", so getPhone and the other text getters never return null.
     */
    private String str(String key) {
        return prefs().getString(key, "");
    }

    /**
     * Commits a fresh editor holding no edits; each setter has already applied its value.
     */
    public AppSettings save() {
        prefs().edit().commit();
        return this;
    }

    // the login account = the current device's number
    public AppSettings setPhone(String phone) { return put("phone", phone); }
    public String getPhone() { return str("phone"); }

    // this handset's own number (SIM 1), the user's identity in guardian lists
    public AppSettings setUserPhone(String phone) { return put("user_phone", phone); }
    public String getUserPhone() { return str("user_phone"); }
    /**
     * Both read user_phone; no separate key lies behind them.
     */
    public String getImsi() { return getUserPhone(); }
    public String getUserId() { return getUserPhone(); }

    public AppSettings setPassword(String password) { return put("password", password); }
    public String getPassword() { return str("password"); }
    public AppSettings setEmail(String email) { return put("email", email); }
    public AppSettings setEditable(boolean editable) { return put("editable", editable); }
    public AppSettings setRegistered(boolean registered) { return put("registered", registered); }
    public AppSettings setGuardianPhone(String phone) { return put("guardian_phone", phone); }
    public AppSettings setGroupId(String groupId) { return put("group_id", groupId); }
    public AppSettings setLocalization(int localization) { return put("localization", localization); }
    public AppSettings setCache(String cache) { return put("cache", cache); }
    public AppSettings setSavedNickName(String nickName) { return put("nick_name", nickName); }
    public String getSavedNickName() { return str("nick_name"); }

    public AppSettings setLoggedIn(boolean loggedIn) { return put("logged_in", loggedIn); }
    /**
     * A missing flag reads as false, so a fresh install counts as logged out.
     */
    public boolean hasLoggedIn() { return prefs().getBoolean("logged_in", false); }
    public AppSettings setLoginPageOpened(boolean opened) { return put("login_page_opened", opened); }
    public AppSettings setLoginState(int state) { return put("login_state", state); }
    /**
     * 0 by default; onSimChanged stores -1 or 1 when a SIM change ends the login.
     */
    public int getLoginState() { return prefs().getInt("login_state", 0); }
    public AppSettings setSimState(int state) { return put("sim_state", state); }
    public AppSettings setSimType(int type) { return put("sim_type", type); }

    public AppSettings setMainGuardian(boolean main) { return put("main_guardian", main); }
    public boolean isMainGuardian() { return prefs().getBoolean("main_guardian", false); }
    public boolean isResetPasswordEnabled() { return prefs().getBoolean("reset_password_enabled", true); }
    public AppSettings setShowDialog(boolean show) { return put("show_dialog", show); }
    public boolean isShowDialog() { return prefs().getBoolean("show_dialog", true); }
    public AppSettings setRemindSms(boolean remind) { return put("remind_sms", remind); }
    public boolean isRemindSms() { return prefs().getBoolean("remind_sms", false); }
    public AppSettings setAlarmChanged(boolean changed) { return put("alarm_changed", changed); }

    public AppSettings setTrackInterval(int minutes) { return put("track_interval", minutes); }
    public AppSettings setTrackStart(int hour) { return put("track_start", hour); }
    public AppSettings setTrackEnd(int hour) { return put("track_end", hour); }
    public AppSettings setTrackOn(boolean on) { return put("track_on", on); }
    public boolean isTrackOn() { return prefs().getBoolean("track_on", false); }
    public AppSettings setIsTrack(boolean isTrack) { return put("is_track", isTrack); }
    /**
     * Any nonzero int counts as true: 1 or 2 both store true, and 0 stores false.
     */
    public AppSettings setIsTrack(int isTrack) { return setIsTrack(isTrack != 0); }
    public AppSettings setTrackChecked(boolean checked) { return put("track_checked", checked); }
    public boolean isTrackChecked() { return prefs().getBoolean("track_checked", false); }

    // the last position fix, kept as JSON
    public AppSettings setTrack(Track track) { return put("track", new Gson().toJson(track)); }
    /**
     * Returns null when no fix was ever stored; otherwise Gson turns the stored JSON back into a
     * Track.
     */
    public Track getTrack() {
        String json = prefs().getString("track", null);
        return json == null ? null : new Gson().fromJson(json, Track.class);
    }
    public AppSettings setBattery(int battery) { return put("battery", battery); }
    public int getBattery() { return prefs().getInt("battery", 0); }

    /**
     * Both methods give the same fixed coordinates, once as a Baidu LatLng and once as a Google
     * Maps LatLng.
     */
    public com.baidu.mapapi.model.LatLng getDefaultCenter() {
        return new com.baidu.mapapi.model.LatLng(DEFAULT_LAT, DEFAULT_LON);
    }
    public com.google.android.gms.maps.model.LatLng getDefaultPosition() {
        return new com.google.android.gms.maps.model.LatLng(DEFAULT_LAT, DEFAULT_LON);
    }

    // chat screen state
    public AppSettings setSavedPhone(String phone) { return put("saved_phone", phone); }
    public String getSavedPhone() { return str("saved_phone"); }
    public AppSettings setSavedTab(int tab) { return put("saved_tab", tab); }
    public int getSavedTab() { return prefs().getInt("saved_tab", 0); }
    /**
     * NotificationClickReceiver writes notify_tab on each tap; it is kept apart from saved_tab,
     * the chat screen's own tab.
     */
    public AppSettings setNotifyTab(int tab) { return put("notify_tab", tab); }
    public int getNotifyTab() { return prefs().getInt("notify_tab", 0); }
}
