/*
 * Activity base that stores itself as context in onCreate and forwards runtime permission results
 * to EasyPermissions, so subclasses that take its callbacks receive them.
 */
package com.quamevia.alding2.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import pub.devrel.easypermissions.EasyPermissions;

// Base of the main screen: keeps the context and hands permission results to EasyPermissions.
public class BaseActivity extends FragmentActivity {

    /**
     * Null until onCreate runs.
     */
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
