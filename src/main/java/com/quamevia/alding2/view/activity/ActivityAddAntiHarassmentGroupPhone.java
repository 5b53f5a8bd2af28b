/*
 * Validates a new phone entry and sends it to be added to one anti-harassment group, then closes.
 * The group and every group's white list arrive as intent extras read in onCreate. A click checks
 * fields in a fixed order and, if they pass, calls GroupsPhonesActivity.requestPhoneChange with a
 * Handler. When that handler gets a success message, it forwards the phone and name to
 * GroupsPhonesActivity's static handler and finishes this screen.
 */
package com.quamevia.alding2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.entity.AppConfigration;
import com.quamevia.alding2.utils.MaxLengthWatcher;
import com.quamevia.alding2.utils.ToastUtils;

import java.util.ArrayList;

public class ActivityAddAntiHarassmentGroupPhone extends BaseSwipeBackActivity {
    private EditText phoneEdit = null;
    private EditText nameEdit = null;
    private Button addButton = null;

    private static String TAG = "ActivityAddAntiHarassmentGroupPhone";

    private Context context = null;
    /**
     * Filled from intent extras in loadIntentData; groupItem's title is sent with the add request,
     * and whiteLists is searched for duplicates.
     */
    private AppConfigration.JsonWhiteList groupItem = null;
    private ArrayList<AppConfigration.JsonWhiteList> whiteLists = null;

    /**
     * Scans the phone items of every group in whiteLists, not only groupItem, for an exact string
     * match. Returns false when either extra is missing. Once a match sets result to true, later
     * iterations never reset it.
     */
    private boolean isPhoneExist(String phone) {
        boolean result = false;
        if (null != this.whiteLists && null != this.groupItem) {
            for (int i = 0; i < this.whiteLists.size(); i++) {
                for (int j = 0; j < this.whiteLists.get(i).getPhoneItems().size(); j++) {
                    if (this.whiteLists.get(i).getPhoneItems().get(j).getPhone().equals(phone)) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    private void initViews() {
        nameEdit = (EditText) this.findViewById(R.id.ET_name);
        phoneEdit = (EditText) this.findViewById(R.id.ET_phone);
        addButton = (Button) this.findViewById(R.id.phone_add_btn);
    }

    /**
     * 监听输入框的字符改变
     */
    private void initListeners() {
        // The watcher limits are 11 for the phone and 10 for the name; the click handler checks
        // the phone length again separately.
        phoneEdit.addTextChangedListener(new MaxLengthWatcher(11, phoneEdit));
        nameEdit.addTextChangedListener(new MaxLengthWatcher(10, nameEdit));

        addButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                final String phone = phoneEdit.getText().toString();
                final String name = nameEdit.getText().toString();

                // Rules are checked in order: empty field, then phone length, then duplicate, so
                // only the first failing rule shows a toast.
                if (phone.equals("") || name.equals("")) {
                    ToastUtils.show(context, context.getString(R.string.input_text_not_empty), Toast.LENGTH_SHORT);
                }
                else if (phone.length() > 11) {
                    ToastUtils.show(context, context.getString(R.string.input_phone_numberlenth_error), Toast.LENGTH_SHORT);
                } else if (isPhoneExist(phone)) {
                    ToastUtils.show(context, context.getString(R.string.input_phone_number_exist), Toast.LENGTH_SHORT);
                } else {
                    // groupItem must be non-null here. It is read in onCreate, before any click
                    // can reach this point.
                    GroupsPhonesActivity.requestPhoneChange(
                            context,
                            1,
                            1, groupItem.title, "", phone, name, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    // Only a reply whose what is 1 forwards data and closes the
                                    // screen; any other reply leaves the form open for another
                                    // try.
                                    if (msg.what == 1) {
                                        Message message = new Message();
                                        message.what = 1;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("phone", phone);
                                        bundle.putString("phoneName", name);
                                        message.setData(bundle);
                                        // The new entry reaches the list screen as a what = 1
                                        // message whose Bundle carries the keys "phone" and
                                        // "phoneName".
                                        GroupsPhonesActivity.handler.sendMessage(message);
                                        ActivityAddAntiHarassmentGroupPhone.this.finish();
                                    }
                                }
                            });
                }

            }
        });
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        groupItem = (AppConfigration.JsonWhiteList) intent.getSerializableExtra(GroupsSetActivity.EXTRA_GROUP_ITEM);
        whiteLists = (ArrayList<AppConfigration.JsonWhiteList>) intent.getSerializableExtra(GroupsSetActivity.EXTRA_WHITE_LISTS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_add_antiharassment_groupphone);
        context = this;
        initViews();
        initListeners();
        // The listeners read groupItem and whiteLists only when clicked, so loading them after
        // setting the listeners still fills them before first use.
        loadIntentData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

}
