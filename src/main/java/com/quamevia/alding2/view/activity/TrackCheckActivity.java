/*
 * Compares the typed text with the password stored in AppSettings. A match records the check in
 * settings, opens TrackActivity and finishes this screen; a mismatch clears the field and shows an
 * error.
 */
package com.quamevia.alding2.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cengalabs.flatui.views.FlatEditText;
import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.alding2.utils.ToastUtils;

// Asks for the login password once before the real-time track opens; a match opens it from then on.
public class TrackCheckActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    private FlatEditText pwdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.track_check_activity);
        pwdEdit = (FlatEditText) findViewById(R.id.track_check_fet);
        findViewById(R.id.track_chekc_fbt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AppSettings settings = AppSettings.getInstance();
        // An exact, case-sensitive comparison with the saved login password.
        if (settings.getPassword().equals(pwdEdit.getText().toString())) {
            settings.setTrackChecked(true).save();
            startActivity(new Intent(this, TrackActivity.class));
            // Finishing removes this screen from the back stack, so Back from the track does not
            // return to the password prompt.
            finish();
        } else {
            pwdEdit.setText("");
            ToastUtils.show(context, R.string.input_password_error);
        }
    }
}
