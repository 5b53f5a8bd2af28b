package com.quamevia.alding2.view.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.dao.PupilInfo;
import com.quamevia.alding2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.alding2.entity.CommonResponse;
import com.quamevia.alding2.request.GuardianModifyRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.utils.MaxLengthWatcher;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

// Renames the current device (at most 10 characters); Accounts and Main show the new name.
public class SetNicknameActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    private static final String TAG = "SetNicknameActivity";
    private EditText nicknameEdit;
    private PupilInfo pupil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_nickname);
        pupil = PupilInfoDaoImpl.getInstance().getCurrPupil();
        nicknameEdit = (EditText) findViewById(R.id.activity_set_nickname_edit);
        nicknameEdit.addTextChangedListener(new MaxLengthWatcher(10, nicknameEdit));
        nicknameEdit.setText(pupil.getNickName());
        findViewById(R.id.activity_set_nickname_edit_clear).setOnClickListener(this);
        rightButton.setText(R.string.save);
        rightButton.setTextColor(getResources().getColor(R.color.white));
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_set_nickname_edit_clear) {
            nicknameEdit.setText("");
            return;
        }
        final String nickname = nicknameEdit.getText().toString();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.show(context, R.string.input_nickname_not_empty);
            return;
        }
        RequestHeader header = new RequestHeader(this, RequestType.Module.USER_MANAGER, RequestType.Action.DEVICE_NICKNAME_MODIFY);
        GuardianModifyRequest request = new GuardianModifyRequest(header, pupil.getPhone(), nickname);
        HttpClient.post(this, getString(R.string.url_user_manager), new ByteArrayEntity(request.build().toByteArray()), null,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        try {
                            int state = JsonParser.fromJson(response, CommonResponse.class).getState();
                            if (state != 1) {
                                StateErrorHandler.showStateError(context, TAG, state);
                                return;
                            }
                            pupil.setNickName(nickname);
                            PupilInfoDaoImpl.getInstance().modifyPupil(pupil);
                            if (Accounts.messageHandler != null) {
                                Accounts.messageHandler.sendMessage(Message.obtain(null, 4));
                            }
                            if (Main.weakHandler != null) {
                                Main.weakHandler.sendMessage(Message.obtain(null, 4));
                            }
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                        StateErrorHandler.showStateError(context, TAG, -555);
                    }
                });
    }
}
