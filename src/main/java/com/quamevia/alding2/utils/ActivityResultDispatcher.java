/*
 * The constructor keeps neither the context nor the image loader, and onActivityResult returns at
 * once whatever it is given.
 */
package com.quamevia.alding2.utils;

import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;

// Receives the activity results of the account screen. That screen starts nothing for a result
// today, so there is nothing to hand on yet.
public class ActivityResultDispatcher {

    public ActivityResultDispatcher(Context context, ImageLoader imageLoader) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
