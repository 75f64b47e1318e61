/*
 * Drives a background download the way the app's caller would, under Robolectric, and prints what
 * landed on the simulated SD card and in the progress notification. download sets the URL on the
 * application, starts the service, waits for its worker thread, then idles the main looper before
 * inflating notification 0x77's view. text reads a TextView from that view.
 * DownloadFileServiceTest reuses both helpers.
 */
package com.dalsalin.phonegap.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app's start in its host, Robolectric: does what the app's caller does for a background download.
 * Run: mvn -q test -Dtest=DownloadExample -Durl=URL
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadExample {

    /** Sets the URL on MyApplication, starts DownloadFileService and returns notification 0x77's view once the download thread ends. */
    static View download(String url) throws Exception {
        ((MyApplication) RuntimeEnvironment.getApplication()).setFileDownloadUrl(url);
        // startCommand(0, 1) passes no flags and start id 1. It stays after setFileDownloadUrl so
        // that the URL is already set when the service starts.
        DownloadFileService service = Robolectric.buildService(DownloadFileService.class).create().startCommand(0, 1).get();
        ((Thread) service.dfThread).join();
        // Runs whatever the download left queued on the main looper before the notification is
        // read. Joining the thread alone does not run those tasks.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // apply inflates the notification's RemoteViews against the service with no parent. If no
        // notification with id 0x77 was posted, getNotification gives nothing to apply.
        return shadowOf(manager).getNotification(0x77).contentView.apply(service, null);
    }

    /**
     * Fails with a cast or null error if id is missing from the view or is not a TextView.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void run() throws Exception {
        // the device's SD card, kept in target/sdcard
        ShadowEnvironment.setExternalStorageDirectory(Files.createDirectories(Paths.get("target", "sdcard").toAbsolutePath()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The URL comes from the url system property, as in the Run line above.
        String url = System.getProperty("url", "");
        View view = download(url);
        String[] tmp = url.split("/");
        File file = new File(Environment.getExternalStorageDirectory() + "/download", tmp[tmp.length - 1]);
        System.out.println(file.isFile() ? "saved " + file + " (" + file.length() + " bytes)" : "no file saved");
        System.out.println("notification 0x77: " + text(view, R.id.tv_custom_progress_title) + " | "
                + text(view, R.id.tv_custom_progress_status) + " | progress bar "
                + (view.findViewById(R.id.custom_progressbar).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
    }
}
