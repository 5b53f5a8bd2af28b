/*
 * Shows one static help string in the layout's text view; there is no state or interaction beyond
 * the swipe-back base screen.
 */
package com.quamevia.alding2.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;

// The help text.
public class UseHelpActivity extends BaseSwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_help);
        ((TextView) findViewById(R.id.help_txt)).setText(R.string.use_help_txt);
    }
}
