/*
 * Shows the installed version name from the package manager, and opens UseHelpActivity from the
 * guide button.
 */
package com.quamevia.alding2.view.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;

// About the app: its version (website and copyright come from the layout); the guide button opens the help.
public class AboutActivity extends BaseSwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Looks up this app's own package; if the lookup fails, the stack trace is printed and the
        // text keeps the layout's value.
        try {
            ((TextView) findViewById(R.id.version_info)).setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        findViewById(R.id.userguide_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new help screen on top of this one.
                startActivity(new Intent(context, UseHelpActivity.class));
            }
        });
    }
}
