/*
 * init registers completeReceiver for download-complete broadcasts. download enqueues the file
 * with the system DownloadManager and remembers its id. When a broadcast for that id arrives, the
 * receiver looks up the file's uri and opens the package installer. release unregisters the
 * receiver, so each init must be paired with one release on the same context.
 */
package com.quamevia.alding2.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.quamevia.alding2.R;

// Downloads the new version the update check names (through the system DownloadManager) and,
// once it is in, starts its installation. init/release register and drop the completion receiver.
public class UpdateManager {

    private final Context context;
    private final DownloadManager downloads;
    /**
     * Holds -1 before any download; only the latest enqueued id is kept, so an earlier download
     * that finishes later is ignored.
     */
    private long downloadId = -1;

    private final BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // The -2 default keeps a broadcast without an id from matching, even before any
            // download while downloadId is still -1.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -2) != downloadId) {
                return;
            }
            Uri apk = downloads.getUriForDownloadedFile(downloadId);
            // Null when the download did not succeed or its file is gone.
            if (apk == null) {
                Toast.makeText(context, R.string.loading_error, Toast.LENGTH_LONG).show();
                return;
            }
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(apk, "application/vnd.android.package-archive");
            // NEW_TASK is needed because context need not be an activity; the grant lets the
            // installer read the content uri.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(install);
        }
    };

    public UpdateManager(Context context) {
        this.context = context;
        downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void init() {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From API 33 a registration must state whether the receiver is exported; exported lets
        // the download provider's broadcast reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(completeReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(completeReceiver, filter);
        }
    }

    // fileName may start with '/', as the update check gives it.
    public void download(String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(context.getString(R.string.app_name));
        request.setMimeType("application/vnd.android.package-archive");
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadId = downloads.enqueue(request);
        Toast.makeText(context, R.string.down_process, Toast.LENGTH_SHORT).show();
    }

    public void release() {
        context.unregisterReceiver(completeReceiver);
    }
}
