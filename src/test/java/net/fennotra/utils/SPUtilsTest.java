/*
 * Pins what SPUtils returns for the token and the download folders, both for a logged-out user and
 * after setUID, with every path rooted at external storage.
 */
package net.fennotra.utils;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SPUtilsTest {

    @Test
    public void loggedOutHasAnEmptyTokenAndNoUserFolder() {
        String root = Environment.getExternalStorageDirectory().getPath();
        // With no user the token is empty, and so is the user folder part, which leaves a double
        // slash.
        assertEquals("", SPUtils.getToken());
        assertEquals(root + "/fennotra/.download//刑法/audio/", SPUtils.getAudioDownloadPath("刑法"));
    }

    @Test
    public void downloadPathsAreUnderTheMd5OfTheUserId() {
        String root = Environment.getExternalStorageDirectory().getPath();
        String md5 = "900150983cd24fb0d6963f7d28e17f72";
        // setUID stores the MD5 hex of the id, which getUID returns; the audio and info folders
        // sit under .download, the text folder under download.
        SPUtils.setUID("abc");
        assertEquals(md5, SPUtils.getUID());
        assertEquals(root + "/fennotra/.download/" + md5 + "/刑法/audio/", SPUtils.getAudioDownloadPath("刑法"));
        assertEquals(root + "/fennotra/download/" + md5 + "/刑法/text/", SPUtils.getTextDownloadPath("刑法"));
        assertEquals(root + "/fennotra/.download/" + md5 + "/downloadinfo/", SPUtils.getDownloadInfoPath());
    }
}
