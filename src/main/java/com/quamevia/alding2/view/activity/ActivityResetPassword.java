/*
 * Sends the typed number in a password-reset request, but only if it passes PhoneNumberValidator.
 * On state 1 a message dialog reports success. Other states, unreadable replies and HTTP failures
 * go to StateErrorHandler.
 */
package com.quamevia.alding2.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.entity.GeneralResponse;
import com.quamevia.alding2.request.PupilInfoRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.alding2.utils.PhoneNumberValidator;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.alding2.view.DialogHelper;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

// Forgotten password: asks the platform to reset the login password of the device number typed in.
public class ActivityResetPassword extends BaseSwipeBackActivity implements View.OnClickListener {
    private static final String TAG = "ActivityResetPassword";
    private EditText numberEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        numberEdit = (EditText) findViewById(R.id.device_number_edittext);
        // Prefilled with the phone number kept in AppSettings; the user may change it before
        // sending.
        numberEdit.setText(AppSettings.getInstance().getPhone());
        findViewById(R.id.reset_pwd_confirm_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click on a view with id dialog_button_sure comes from the success dialog, which was
        // given this activity as its listener; it closes the dialog and the screen instead of
        // sending a request.
        if (v.getId() == R.id.dialog_button_sure) {
            DialogHelper.dismiss();
            finish();
            return;
        }
        String number = numberEdit.getText().toString().trim();
        // An invalid number stops here with a toast, and nothing is sent.
        if (!PhoneNumberValidator.getInstance().isValid(number)) {
            ToastUtils.show(context, R.string.input_phone_number);
            return;
        }
        RequestHeader header = new RequestHeader(this, RequestType.Module.USER_MANAGER, RequestType.Action.PASSWORD_RESET);
        // The request carries only the number, under the user-manager header for a password reset.
        PupilInfoRequest request = new PupilInfoRequest(number, header);
        HttpClient.post(this, getString(R.string.url_user_manager), new ByteArrayEntity(request.build().toByteArray()), null,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        try {
                            int state = JsonParser.fromJson(response, GeneralResponse.class).getState();
                            if (state == 1) {
                                // Passing this activity makes the dialog's button click return to
                                // onClick above.
                                DialogHelper.showMessageDialog(context, getString(R.string.reset_password),
                                        R.string.reset_password_success, ActivityResetPassword.this);
                            } else {
                                StateErrorHandler.showStateError(context, TAG, state);
                            }
                        } catch (Exception e) {
                            // The same -555 state is reported for an unparsable reply and for a
                            // failed request.
                            StateErrorHandler.showStateError(context, TAG, -555);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                        StateErrorHandler.showStateError(context, TAG, -555);
                    }
                });
    }
}
