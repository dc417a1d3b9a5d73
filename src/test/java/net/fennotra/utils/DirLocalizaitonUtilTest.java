/*
 * Checks DirLocalizaitonUtil's SQLite store of downloaded lessons and its separate list of task
 * keys in one pass. Two rows go in, one audio and one text, and are read back through selectAudio,
 * selectText and selectDirInfoByKey. The update is then checked with raw SQL on the static
 * downloadDb, and delete and the key list are tested on the same data.
 */
package net.fennotra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.List;

import net.fennotra.domains.DirInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The store is opened by FennotraApplication at start-up; nothing here calls init.
 */
@RunWith(RobolectricTestRunner.class)
public class DirLocalizaitonUtilTest {

    /**
     * Rows built here differ only in title, classification and task key, so each select can be
     * told apart by those fields.
     */
    private static DirInfo dirInfo(String title, String classification, String key) {
        DirInfo dirInfo = new DirInfo();
        dirInfo.setTitle(title);
        dirInfo.setImageUrl("http://www.courses.example:88/img/lesson4.png");
        dirInfo.setTeacherName("张老师");
        dirInfo.setClassification(classification);
        dirInfo.setLessonId(4L);
        dirInfo.setKeyTasks(key);
        return dirInfo;
    }

    @Test
    public void storeKeepsDownloadRowsAndKeys() {
        DirLocalizaitonUtil.insert(dirInfo("刑法精讲", "audio", "key-a"));
        DirLocalizaitonUtil.insert(dirInfo("刑法讲义", "text", "key-t"));

        // selectAudio returns only the row classified audio; the text row is left out.
        List<DirInfo> audio = DirLocalizaitonUtil.selectAudio();
        assertEquals(1, audio.size());
        assertEquals("刑法精讲", audio.get(0).getTitle());
        assertEquals("http://www.courses.example:88/img/lesson4.png", audio.get(0).getImageUrl());
        assertEquals("张老师", audio.get(0).getTeacherName());
        assertEquals(Long.valueOf(4), audio.get(0).getLessonId());
        assertEquals("key-a", audio.get(0).getKeyTasks());
        assertEquals("key-t", DirLocalizaitonUtil.selectText().get(0).getKeyTasks());
        assertEquals("刑法讲义", DirLocalizaitonUtil.selectDirInfoByKey("key-t").getTitle());

        // update sets the chapter count and the occupation of the row with that id.
        SQLiteDatabase db = ReflectionHelpers.getStaticField(DirLocalizaitonUtil.class, "downloadDb");
        // update takes a row id, so the id is looked up by the text row's task key.
        Cursor row = db.rawQuery("SELECT id FROM download WHERE keyTask = 'key-t'", null);
        row.moveToNext();
        // Sets 12 chapters and 35MB on the text row only.
        DirLocalizaitonUtil.update(12, "35MB", row.getInt(0));
        row.close();
        row = db.rawQuery("SELECT chapter_num, occupation FROM download WHERE keyTask = 'key-t'", null);
        row.moveToNext();
        assertEquals(12, row.getInt(0));
        assertEquals("35MB", row.getString(1));
        row.close();

        // Deleting by key removes only the audio row; the text row stays.
        DirLocalizaitonUtil.delete("key-a");
        assertTrue(DirLocalizaitonUtil.selectAudio().isEmpty());
        assertNull(DirLocalizaitonUtil.selectDirInfoByKey("key-a"));
        assertEquals(1, DirLocalizaitonUtil.selectText().size());

        // The key list is apart from the rows: key-a can be added even after its row was deleted.
        DirLocalizaitonUtil.insertKeyTask("key-a");
        DirLocalizaitonUtil.insertKeyTask("key-b");
        // Keys come back in insertion order, and removeKeyTask drops only the one named.
        assertEquals(Arrays.asList("key-a", "key-b"), DirLocalizaitonUtil.getKeyTasks());
        DirLocalizaitonUtil.removeKeyTask("key-a");
        assertEquals(Arrays.asList("key-b"), DirLocalizaitonUtil.getKeyTasks());
    }
}
