/*
 * Runs the app's DownloadService on a Wi-Fi connection and checks two things. It downloads the
 * newer app package through the okserver DownloadManager, yet it sends no VERSIONUPDATEREADY
 * broadcast for that file. The test server provides the package, and the manager's task for
 * version "2" is polled until it finishes.
 */
package net.fennotra.services;

import static net.fennotra.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;

import java.io.File;
import java.nio.file.Files;

import net.fennotra.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Test
    public void onWifiTheNewerVersionIsDownloadedButAnUnsignedFileIsNotAnnounced() throws Exception {
        TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // Marks the active network as connected Wi-Fi, the network type under which this download
        // is tested.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // startCommand runs onStartCommand with flags 0 and start id 1, which sets off the
        // download polled below.
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);

        // The manager belongs to the okserver library's own DownloadService, not the app's class
        // of the same name, hence the full name.
        DownloadManager manager = com.lzy.okserver.download.DownloadService.getDownloadManager();
        // Task tag "2" is the version 2 package; waitFor polls until the task exists and its state
        // is FINISH.
        waitFor(() -> manager.getDownloadInfo("2") != null && manager.getDownloadInfo("2").getState() == DownloadManager.FINISH);
        // Idles the main looper so that any broadcast posted after the download finished has been
        // sent before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        DownloadInfo info = manager.getDownloadInfo("2");
        // The file lands as Download/lessonapp2.apk under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Download/lessonapp2.apk").getPath(), info.getTargetPath());
        assertTrue(Files.readString(new File(info.getTargetPath()).toPath()).startsWith("Placeholder update package, version 2"));
        // The server's placeholder is no package signed like the app, so it is never offered.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertTrue(!"VERSIONUPDATEREADY".equals(sent.getAction()));
        }
    }
}
