/*
 * Validates a new password typed twice and posts it to the user-manager URL as a password-modify
 * request. onClick runs the checks in a fixed order and only then calls modifyPassword. On a reply
 * with state 1, the handler calls onModified, which updates AppSettings and the current PupilInfo
 * row, signals KernelService and opens Main on a cleared stack. Any other state, a parse error or
 * an HTTP failure shows the same failure toast and leaves the stored password unchanged.
 */
package com.quamevia.alding2.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.dao.PupilInfo;
import com.quamevia.alding2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.alding2.entity.GeneralResponse;
import com.quamevia.alding2.request.LoginRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.service.KernelService;
import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

// The forced change of the initial password after a first login (isEdit == 0); then on to Main, logged in.
public class activity_mod_pwd extends BaseSwipeBackActivity implements View.OnClickListener {
    private EditText pwdEdit;
    private EditText repeatEdit;
    private final AppSettings settings = AppSettings.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_pwd);
        pwdEdit = (EditText) findViewById(R.id.ET_modPwd_pwd);
        repeatEdit = (EditText) findViewById(R.id.ET_modPwd_repeat_pwd);
        findViewById(R.id.ET_modPwd_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String pwd = pwdEdit.getText().toString();
        // Checks run in this order and stop at the first failure, so a 17-character password
        // reports the length limit rather than a format error.
        if (pwd.length() > 16) {
            ToastUtils.show(context, R.string.input_confirm_password_len_max);
        } else if (pwd.length() < 6 || !pwd.matches("[0-9A-Za-z]+")) {
            // Reached for fewer than 6 characters or any character other than ASCII letters and
            // digits: "abc12" fails on length, "abc_123" fails on the underscore, and "abc123"
            // passes.
            ToastUtils.show(context, R.string.input_password_format_error);
        } else if (!pwd.equals(repeatEdit.getText().toString())) {
            ToastUtils.show(context, R.string.input_confirm_password_differ);
        } else if (pwd.equals(settings.getPassword())) {
            // Reached when the new password equals the one already saved, so the change cannot
            // keep the current password.
            ToastUtils.show(context, R.string.input_new_password_not_first_pasword);
        } else {
            modifyPassword(pwd);
        }
    }

    private void modifyPassword(final String pwd) {
        RequestHeader header = new RequestHeader(this, RequestType.Module.USER_MANAGER, RequestType.Action.PASSWORD_MODIFY);
        // LoginRequest is given the account phone from settings and the new password; it is
        // serialised to bytes as the POST body, with no content type.
        LoginRequest request = new LoginRequest(settings.getPhone(), pwd, header);
        HttpClient.post(this, getString(R.string.url_user_manager), new ByteArrayEntity(request.build().toByteArray()), null,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        try {
                            // Only state 1 counts as success; an exception while parsing falls
                            // through to the failure toast below.
                            if (JsonParser.fromJson(response, GeneralResponse.class).getState() == 1) {
                                onModified(pwd);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ToastUtils.show(context, R.string.modify_pwd_fail_hint);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                        ToastUtils.show(context, R.string.modify_pwd_fail_hint);
                    }
                });
    }

    private void onModified(String pwd) {
        // Settings change only after the server has accepted the new password, so a failed request
        // leaves the local login as it was.
        settings.setPassword(pwd).setEditable(true).setLoggedIn(true).save();
        PupilInfo pupil = PupilInfoDaoImpl.getInstance().getCurrPupil(); // Accounts switches back with the row's password
        pupil.setPassword(pwd);
        PupilInfoDaoImpl.getInstance().modifyPupil(pupil);
        if (KernelService.handler != null) {
            KernelService.handler.sendMessage(Message.obtain(null, 1));
        }
        Intent intent = new Intent(this, Main.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
