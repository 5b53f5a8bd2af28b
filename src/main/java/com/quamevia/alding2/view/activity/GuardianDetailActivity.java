/*
 * Shows one guardian passed in by the launching intent (head image, nickname, phone), lets a main
 * guardian rename or delete it, and lets the user replace its head image. Changing the image is a
 * chain: handler message 1 sets imageUri and tempImageUri, then the camera or gallery result
 * (request codes 1 and 2) starts a crop into imageUri, and the crop result (code 3) runs
 * uploadHeadImage. The upload is two requests: one that obtains an upload URL, then a multipart
 * post of the file. Deleting asks for confirmation, applies the main-guardian rule, posts the
 * delete, updates the shared guardian list in GalbsAllData and closes the screen.
 */
package com.quamevia.alding2.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.request.GuardianDeleteRequest;
import com.quamevia.alding2.request.HeadImageRequest;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.dao.impl.GuardianDaoImpl;
import com.quamevia.alding2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.alding2.entity.CommonResponse;
import com.quamevia.alding2.entity.CommonUploadResponseInfo;
import com.quamevia.alding2.entity.GalbsAllData;
import com.quamevia.alding2.entity.GuardianEntity;
import com.quamevia.alding2.entity.UploadHeadImgResponse;
import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.alding2.utils.BatteryIcons;
import com.quamevia.alding2.utils.DensityUtils;
import com.quamevia.alding2.utils.GAlHttp;
import com.quamevia.alding2.utils.HealthRequestBuilder;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.alding2.utils.UpdateDialog;
import com.quamevia.alding2.view.DialogHelper;
import com.quamevia.alding2.view.RoundedImageView;
import com.quamevia.alding2.view.adapter.PhotoPopupWindow;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.commons.util.NetworkChecker;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class GuardianDetailActivity extends BaseSwipeBackActivity {
    private String tag = GuardianDetailActivity.class.getSimpleName();
    /**
     * Set to this activity in onCreate; several calls cast it back to Activity, so it must not be
     * replaced with an application context.
     */
    private Context context = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in onCreate with memory and disk caching off, so a URI whose file has changed is read
     * afresh on every display.
     */
    private DisplayImageOptions imageOptions;

    private RoundedImageView headImage;
    /**
     * Crop output and final head image file, built in handler message 1; camera, gallery and crop
     * results all use it, so that message must run before either picker.
     */
    private Uri imageUri;
    /**
     * Crop source: the camera target from handler message 1, or the chosen gallery file after a
     * request-code-2 result.
     */
    private Uri tempImageUri;
    /**
     * String form of imageUri once a crop has been started; a non-empty value means an image is
     * waiting for upload, and it is cleared once the upload URL arrives.
     */
    private String pickedImageUri;
    private String imagePath;
    private RelativeLayout headImageLayout;
    private RelativeLayout nicknameLayout;
    private RelativeLayout numberLayout;
    private Button deleteButton;
    private String userId = "";
    private GuardianEntity guardian;
    /**
     * Guardian count from the intent, 0 when absent; with 0, neither delete path (dialog or delete
     * check) removes anything.
     */
    private int guardianCount;
    private TextView nicknameHint;
    private TextView numberHint;
    private PhotoPopupWindow photoPopup;
    private AppSettings session = AppSettings.getInstance();

    private PupilInfoDaoImpl pupilInfoDao = PupilInfoDaoImpl.getInstance();
    private GuardianDaoImpl guardianDao = GuardianDaoImpl.getInstance();

    /**
     * Handles the server's answer to a delete check. With state 1 and directDelete 1 the guardian
     * is removed at once; otherwise the delete button's rule applies, so a main guardian cannot be
     * removed while other guardians remain. A reply that cannot be read is a failed request.
     */
    private TextHttpResponseHandler deleteCheckHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Every transport failure, and any reply that fails to parse, is shown as error code
            // -555.
            StateErrorHandler.showStateError(context, tag, -555);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                DeleteResponse deleteResponse = JsonParser.fromJson(responseString, DeleteResponse.class);
                // Trace: state 1, directDelete 0, isMain 1, guardianCount 3 shows the "delete
                // deputy first" toast; the same reply with guardianCount 1, or with isMain 0,
                // deletes the guardian.
                if (deleteResponse.state == 1) {
                    if (deleteResponse.directDelete == 1) {
                        deleteGuardian(guardian.getPhone());
                    } else if (guardianCount != 0) {
                        if ((guardian.getIsMain() == 1) && (guardianCount > 1)) {
                            ToastUtils.show(context, getString(R.string.please_delete_deputy_guardian), Toast.LENGTH_SHORT);
                        } else {
                            deleteGuardian(guardian.getPhone());
                        }
                    }
                }
            } catch (Exception e) {
                // Routes a parse or processing exception to the same error display as a network
                // failure.
                onFailure(statusCode, headers, responseString, e);
            }
        }
    };

    /**
     * Static so code outside this activity can post to it; each onCreate replaces it, so messages
     * reach the most recently created instance, and onDestroy clears it.
     */
    public static Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;

        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory(false).cacheOnDisk(false).build();

        Intent intent = getIntent();
        // Later code uses guardian without null checks, so the launcher must supply this extra.
        guardian = (GuardianEntity) intent.getSerializableExtra(GuardianListActivity.EXTRA_GUARDIAN);
        guardianCount = intent.getIntExtra(GuardianListActivity.EXTRA_GUARDIAN_COUNT, 0);

        // The layout must be set before initViews, which looks up every view from it.
        setContentView(R.layout.activity_del_guardian);
        initViews();
        // Runs after initViews because it writes into the views that initViews looks up.
        showGuardianInfo();

        // Read before the handler exists because message 1 uses it to name the image files.
        userId = session.getUserId();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // Without mounted external storage, only a notice is shown; the URIs stay
                        // unset and no picker starts.
                        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            UpdateDialog.showConfirm(context, context.getString(R.string.get_photo), context.getString(R.string.no_sdcard),
                                    (Activity) context, new UpdateDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                }

                            });
                        } else {
                            String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                            Log.i(tag, sdPath);
                            File appDir = new File(sdPath + "/galbs/");
                            if (!appDir.exists()) {
                                // If the folder cannot be created, the handler stops before
                                // setting the URIs, so no picker starts.
                                if (!appDir.mkdirs()) {
                                    Log.i(tag, context.getString(R.string.create_path_failure));
                                    return;
                                }
                            }
                            // For a userId of "42" this gives "42.jpg" as the crop output and
                            // "temp_42.jpg" as the camera target, both in the galbs folder.
                            String imageFile = userId + ".jpg";
                            Log.i(tag, "imageFile:" + imageFile);
                            imageUri = Uri.fromFile(new File(appDir.getAbsolutePath() + "/" + imageFile));
                            tempImageUri = Uri.fromFile(new File(appDir.getAbsolutePath() + "/temp_" + imageFile));
                            Log.i(tag, "imageUri:" + imageUri.toString() + "\n imageUriTemp:" + tempImageUri);
                            // arg1 chooses the source: 1 for the camera, 2 for the gallery; any
                            // other value only sets the URIs.
                            if (msg.arg1 == 1) {
                                //拍照
                                takePhoto();
                            } else if (msg.arg1 == 2) {
                                //从相册选择
                                pickImageFromGallery();
                            }
                        }
                        break;
                    case 4:
                        // Message 4 carries the new nickname under the "modify_guardian_nickname"
                        // key; it updates the label, the in-memory guardian and the stored copy.
                        String nickname = msg.getData().getString("modify_guardian_nickname");
                        nicknameHint.setText(nickname);
                        guardian.setNickName(nickname);
                        guardianDao.modifyGuardian(guardian);
                        break;
                    default:
                        break;
                }
            }
        };
        // Created after the handler so the popup holds the current static handler instance.
        photoPopup = new PhotoPopupWindow(context, handler);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so posts from elsewhere stop once this screen is gone;
        // callers must check it for null.
        handler = null;
    }

    private void initViews() {
        headImage = (RoundedImageView) findViewById(R.id.head_image);
        headImageLayout = (RelativeLayout) findViewById(R.id.RL_head_image);
        headImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the head image over the window's decor view.
                photoPopup.show(headImage, getWindow().getDecorView());
            }
        });
        nicknameLayout = (RelativeLayout) findViewById(R.id.RL_nickname);
        nicknameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a main guardian can open the nickname screen; for others the tap does
                // nothing.
                if (AppSettings.getInstance().isMainGuardian()) {
                    Intent intent = new Intent();
                    intent.putExtra(GuardianListActivity.EXTRA_GUARDIAN, guardian);
                    intent.setClass(GuardianDetailActivity.this, SetGuardianNicknameActivity.class);
                    startActivity(intent);
                }
            }
        });
        numberLayout = (RelativeLayout) findViewById(R.id.RL_number);
        numberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        deleteButton = (Button) findViewById(R.id.BT_del);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View.OnClickListener positiveBt = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.dismiss();
                        // Same rule as deleteCheckHandler: with count 0 nothing happens, and a
                        // main guardian with other guardians still present gets a toast instead of
                        // a delete.
                        if (guardianCount != 0) {
                            if ((guardian.getIsMain() == 1) && (guardianCount > 1)) {
                                ToastUtils.show(context, getString(R.string.please_delete_deputy_guardian), Toast.LENGTH_SHORT);
                                return;
                            } else {
                                deleteGuardian(guardian.getPhone());
                            }
                        }
                    }
                };

                View.OnClickListener negativeBt = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.dismiss();
                    }
                };

                // The dialog helper is static, so each button dismisses it through
                // DialogHelper.dismiss rather than through a dialog reference.
                DialogHelper.showDialog(GuardianDetailActivity.this,
                        getResources().getString(R.string.del_guardian),
                        R.string.confirm_del_guardian, positiveBt, negativeBt);
            }

        });

        nicknameHint = (TextView) findViewById(R.id.nickname_hint);
        // Cleared here and filled by showGuardianInfo, which runs right after initViews.
        nicknameHint.setText("");
        numberHint = (TextView) findViewById(R.id.number_hint);
        TextView phone = (TextView) findViewById(R.id.TV_phone);
        // Shows the current pupil's phone, not the guardian's; the guardian's number goes into
        // numberHint.
        phone.setText(pupilInfoDao.getCurrPupil().getPhone());

    }

    private void showGuardianInfo() {
        // Relies on initViews having run, since headImage, the hints and deleteButton are set
        // there.
        imageLoader.displayImage(guardian.getHeadUrl(), headImage, imageOptions);
        nicknameHint.setText(guardian.getNickName());
        numberHint.setText(guardian.getPhone());
        // The delete button is shown only when the signed-in user is a main guardian, so other
        // users cannot reach the delete dialog.
        if (session.isMainGuardian()) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a delete for the guardian with this phone, then removes that phone from the shared
     * guardian list and closes the screen; any failure also closes it.
     */
    private void deleteGuardian(final String phone) {
        NetworkChecker networkChecker = new NetworkChecker(context);
        boolean isWifiConnected = networkChecker.isWifiConnected();
        boolean isMobileConnected = networkChecker.isMobileConnected();

        // With neither Wi-Fi nor mobile data, only a toast is shown and nothing is sent.
        if (!isWifiConnected && !isMobileConnected) {
            ToastUtils.show(context, getString(R.string.network_exception), Toast.LENGTH_SHORT);
            return;
        } else {
            String jsonContent = HealthRequestBuilder.buildGuardianDeleteBody(phone);
            RequestHeader header = new RequestHeader(context, RequestType.Module.USER_MANAGER, RequestType.Action.GUARDIAN_DELETE);
            GuardianDeleteRequest deleteRequest = new GuardianDeleteRequest(2, phone, header);
            String url = context.getResources().getString(R.string.url_user_manager);
            GAlHttp http = new GAlHttp(url, deleteRequest);
            http.post(context, jsonContent, new GAlHttp.RequestCallBack() {
                @Override
                public void onRequestFailed(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                    // A failed request still closes the screen after showing -555.
                    StateErrorHandler.showStateError(context, tag, -555);
                    finish();
                }

                @Override
                public void onRequestSucceeded(String response) {
                    try {
                        CommonResponse bodyResult = JsonParser.fromJson(response, CommonResponse.class);
                        int state = bodyResult.getState();
                        if (state == 1) {
                            // With no app config or guardian list, the method returns without
                            // finish, so the screen stays open even though the server accepted the
                            // delete.
                            if ((GalbsAllData.getAppConfig() == null) || (GalbsAllData.getAppConfig().guardianItems == null)) {
                                return;
                            }
                            // Compares each listed guardian field with the deleted phone and
                            // removes matches from the shared list in place.
                            for (int i = 0; i < GalbsAllData.getAppConfig().guardianItems.size(); i++) {
                                if (GalbsAllData.getAppConfig().guardianItems.get(i).guardian.equals(phone)) {
                                    GalbsAllData.getAppConfig().guardianItems.remove(i);
                                }
                            }
                            // Passes the reduced list on so the main-guardian state matches the
                            // server.
                            Activity_login.updateMainGuardian(GalbsAllData.getAppConfig().guardianItems);
                        } else {
                            StateErrorHandler.showStateError(context, tag, state);
                        }
                        // Reached for both state 1 and error states; only the missing-config case
                        // above skips it.
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure is handled like a network failure, so it also shows -555
                        // and finishes.
                        onRequestFailed(0, null, response, e);
                    }
                }
            });
        }
    }

    /**
     * Parse target for the delete-check reply, read by deleteCheckHandler.
     */
    private class DeleteResponse {
        private int state;
        private int directDelete;
    }

    /**
     * First asks the user-manager service for an upload URL for this guardian, then posts the
     * cropped file there and saves the returned avatar URL.
     */
    private void uploadHeadImage() {
        NetworkChecker networkChecker = new NetworkChecker(context);
        boolean isWifiConnected = networkChecker.isWifiConnected();
        boolean isMobileConnected = networkChecker.isMobileConnected();

        if (!isWifiConnected && !isMobileConnected) {
            ToastUtils.show(context, getString(R.string.network_exception), Toast.LENGTH_SHORT);
            return;
        } else {
            if (pickedImageUri != null && !"".equals(pickedImageUri)) {
                // strip the "file://" scheme
                imagePath = pickedImageUri.substring(7, pickedImageUri.length());
            } else {
                imagePath = null;
            }

            // With nothing picked, no request is sent and no loading dialog is shown.
            if (!TextUtils.isEmpty(pickedImageUri)) {
                String phone = guardian.getPhone();

                // The loading dialog is hidden in both onSuccess and onFailure of the first
                // request, not after the file upload.
                UpdateDialog.showLoading(context, 5);
                RequestHeader header = new RequestHeader(context, RequestType.Module.USER_MANAGER, RequestType.Action.GUARDIAN_HEAD_IMAGE_REQUEST);
                HeadImageRequest headImgRequest = new HeadImageRequest(header, guardian.getPhone());

                // The request body is the raw bytes from HeadImageRequest.build(), sent as a
                // byte-array entity.
                byte[] content = headImgRequest.build().toByteArray();
                ByteArrayEntity entity = new ByteArrayEntity(content);
                HttpClient.post(context, context.getResources().getString(R.string.url_user_manager), entity, null, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] result) {
                        UpdateDialog.hideLoading();
                        try {
                            // An empty body, or one that fails to parse, is a failed request.
                            String response = new String(result, "UTF-8");
                            if (!TextUtils.isEmpty(response)) {
                                UploadHeadImgResponse uploadHeadImgResponse = JsonParser.fromJson(response, UploadHeadImgResponse.class);
                                int state = uploadHeadImgResponse.getState();
                                // Only state 1 carries the upload URL; other states are shown
                                // through StateErrorHandler.
                                if (state == 1) {
                                    Log.i(tag, imagePath);
                                    String sn = uploadHeadImgResponse.getSn();
                                    String upLoadUrl = uploadHeadImgResponse.getUpLoadUrl();
                                    //取消图片上传
                                    pickedImageUri = null;
                                    File file = new File(imagePath);
                                    // The file goes as multipart field "img" to the URL returned
                                    // by the first request.
                                    OkHttpUtils
                                            .post()
                                            .addFile("img", file.getName(), file)
                                            .url(upLoadUrl)
                                            .build()
                                            .execute(new Callback<CommonUploadResponseInfo>() {
                                                @Override
                                                public CommonUploadResponseInfo parseNetworkResponse(Response response, int id) throws IOException {
                                                    // The reply body is read as a string and parsed into
                                                    // the upload result that onResponse receives.
                                                    return JsonParser.fromJson(response.body().string(), CommonUploadResponseInfo.class);
                                                }

                                                @Override
                                                public void onError(Call call, Exception e, int id) {
                                                    // Any transport or parse error of the file upload is
                                                    // shown as code -1006.
                                                    StateErrorHandler.showStateError(context, tag, -1006);
                                                }

                                                @Override
                                                public void onResponse(CommonUploadResponseInfo response, int id) {
                                                    int state = response.getState();
                                                    if (state == 1) {
                                                        // Stores the server's avatar URL on the guardian and
                                                        // saves it.
                                                        guardian.setHeadUrl(response.getAvatorUrl());
                                                        guardianDao.modifyGuardian(guardian);
                                                        // Displays the local cropped file; with caching off
                                                        // it is reloaded even though the URI is unchanged.
                                                        imageLoader.displayImage(imageUri.toString(), headImage, imageOptions);
                                                    } else {
                                                        StateErrorHandler.showStateError(context, tag, state);
                                                    }
                                                }
                                            });
                                } else {
                                    StateErrorHandler.showStateError(context, tag, state);
                                }
                            } else {
                                StateErrorHandler.showStateError(context, tag, -555);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            StateErrorHandler.showStateError(context, tag, -555);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] result, Throwable throwable) {
                        UpdateDialog.hideLoading();
                        StateErrorHandler.showStateError(context, tag, -555);
                    }
                });
            }
        }
    }

    /**
     * 拍照获取头像
     */
    @AfterPermissionGranted(125)
    public void takePhoto() {
        // With the camera permission granted, starts capture with tempImageUri, the URI that the
        // request-code-1 result later crops from. Otherwise EasyPermissions shows the rationale
        // and, once permission is granted for request 125, calls this method again.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            BatteryIcons.capturePhoto((Activity) context, null, tempImageUri);
        } else {
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.rationale_camera),
                    125,
                    new String[]{Manifest.permission.CAMERA});
        }
    }

    /**
     * 从相册获取图片
     */
    @AfterPermissionGranted(128)
    private void pickImageFromGallery() {
        // The gallery path needs both read and write storage permission; after a grant for request
        // 128, EasyPermissions calls this method again.
        String[] mPerms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, mPerms)) {
            BatteryIcons.pickImage(GuardianDetailActivity.this, null);
        } else {
            EasyPermissions.requestPermissions(
                    GuardianDetailActivity.this,
                    getString(R.string.rationale_storage),
                    128,
                    mPerms);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.print("resultCode:" + resultCode + " data:" + data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Log.i(tag, context.getString(R.string.photographs_success));
                    // The crop output is a square 60 dp on each side, converted to pixels for this
                    // screen.
                    int avatorSize = DensityUtils.dpToPx(context, 60.0F);
                    BatteryIcons.cropImage((Activity) context, null, tempImageUri, imageUri, avatorSize, avatorSize);
                    // Set when the crop starts, before its result arrives; the upload runs only
                    // when the crop result (code 3) comes back OK.
                    pickedImageUri = imageUri.toString();
                } else {
                    pickedImageUri = null;
                    Log.i(tag, context.getString(R.string.photographs_failure));
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri uri = data.getData();
                        String filePath = null;
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        // Resolves the chosen content URI to a file path through the MediaStore
                        // DATA column.
                        Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                filePath = cursor.getString(columnIndex);
                                cursor.close();
                                // Replaces the camera target with the gallery file, so the crop
                                // reads the picked image and writes into imageUri.
                                tempImageUri = Uri.fromFile(new File(filePath));
                                int avatorSize = DensityUtils.dpToPx(context, 60.0F);
                                BatteryIcons.cropImage((Activity) context, null, tempImageUri, imageUri, avatorSize, avatorSize);
                                pickedImageUri = imageUri.toString();
                            } else {
                                cursor.close();
                            }
                        }
                    }
                } else {
                    pickedImageUri = null;
                    Log.i(tag, context.getString(R.string.get_photo_from_gallery_failure));
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    // Request code 3 is the crop result; a cancelled crop does not upload.
                    uploadHeadImage();
                }
                break;
            default:
                break;
        }
    }
}
