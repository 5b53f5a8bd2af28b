/*
 * Maps a battery percentage to one of six drawables, keeps the current device's head image in a
 * static bitmap, and launches the photo capture, gallery pick and crop screens. loadHeadImage
 * clears the bitmap at once and then fills it asynchronously through the shared ImageLoader. When
 * the load completes, it sends message 5 to PositionFragment's handler if that handler exists.
 * getBitmap only reads the field, so callers get null until a load completes. The three photo
 * methods all go through start, which sends the result to the fragment when one is given and
 * otherwise to the activity.
 */
package com.quamevia.alding2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quamevia.alding2.R;
import com.quamevia.alding2.view.activity.PositionFragment;

// Battery icon of a level, the current device's head image, and the photo capture/pick/crop intents
// (request codes 1, 2 and 3).
public class BatteryIcons {

    private static final int[] ICONS = {R.drawable.battery0, R.drawable.battery1, R.drawable.battery2,
            R.drawable.battery3, R.drawable.battery4, R.drawable.battery5};
    private static Bitmap headBitmap;

    // 0% -> battery0, 1-20% -> battery1, ... 81-100% -> battery5.
    public static int getBatteryIcon(Context context, int percent) {
        // (percent + 19) / 20 is a ceiling division by 20, clamped to 0..5: 45 gives 64 / 20 = 3,
        // so battery3; 150 gives 8, clamped to 5; -30 gives -11 / 20 = 0 by truncation.
        return ICONS[Math.max(0, Math.min(5, (percent + 19) / 20))];
    }

    // Loads the head image of the current device; once it is in, the position map shows it.
    public static void loadHeadImage(Context context, String url) {
        // Cleared before the url check, so an empty url leaves no stale image from the previous
        // device.
        headBitmap = null;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Set only in the success callback; a failed load never reaches here, so the field
                // stays null.
                headBitmap = loadedImage;
                // The handler is a static that may be null; the bitmap is kept either way for the
                // next getBitmap call.
                if (PositionFragment.positionHandler != null) {
                    PositionFragment.positionHandler.sendEmptyMessage(5);
                }
            }
        });
    }

    // The head bitmap loadHeadImage fetched; null until one is in.
    public static Bitmap getBitmap(Context context) {
        return headBitmap;
    }

    public static void capturePhoto(Activity activity, Fragment fragment, Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        start(activity, fragment, intent, 1);
    }

    public static void pickImage(Activity activity, Fragment fragment) {
        start(activity, fragment, new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
    }

    public static void cropImage(Activity activity, Fragment fragment, Uri src, Uri dst, int width, int height) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(src, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, dst);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        start(activity, fragment, intent, 3);
    }

    private static void start(Activity activity, Fragment fragment, Intent intent, int requestCode) {
        // A given fragment takes priority so that onActivityResult arrives there; activity must be
        // non-null whenever fragment is null.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
