/*
 * Routes four menu entries through one click handler. Three of them open other screens, and the
 * fourth calls the phone number held in AppSettings. onCreate registers this activity as the
 * listener of each menu view, and onClick picks the action from the clicked view's id.
 */
package com.quamevia.alding2.view.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.utils.AppSettings;

import pub.devrel.easypermissions.EasyPermissions;

// The call center menu: recording monitor, anti-harassment groups, voice intercom and a call to the device.
public class CallCenterActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_center_layout);
        findViewById(R.id.center_menu_recording_monitor).setOnClickListener(this);
        findViewById(R.id.center_menu_anti_harassment).setOnClickListener(this);
        findViewById(R.id.center_menu_voice_dialing).setOnClickListener(this);
        findViewById(R.id.center_menu_voice_intercom).setOnClickListener(this);
    }

    /**
     * Any id not listed falls through the switch and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.center_menu_recording_monitor:
            startActivity(new Intent(this, RecordingMonitorActivity.class));
            break;
        case R.id.center_menu_anti_harassment:
            startActivity(new Intent(this, GroupsSetActivity.class));
            break;
        case R.id.center_menu_voice_intercom:
            startActivity(new Intent(this, IMManagerActivity.class));
            break;
        case R.id.center_menu_voice_dialing:
            // With CALL_PHONE already granted, ACTION_CALL dials at once. Without it, ACTION_DIAL
            // only fills the system dialer, so this path never needs to ask for the permission.
            String action = EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE) ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
            // The number is read from AppSettings on every click, so a changed number applies
            // without reopening this screen.
            startActivity(new Intent(action, Uri.parse("tel:" + AppSettings.getInstance().getPhone())));
            break;
        }
    }
}
