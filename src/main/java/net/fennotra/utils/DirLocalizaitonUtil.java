/*
 * Keeps records of downloaded courses in an on-device SQLite database named "download", which
 * holds two tables: download, one row per course entry, and keyTasks, a plain list of key strings.
 * init opens the database and creates both tables, and it must run before anything else because
 * every other method uses the static handle it sets. insert writes six columns, and update later
 * fills occupation and chapter_num by row id. Reads turn rows back into DirInfo objects, and
 * deletes match on keyTask. Nothing links the two tables except equal key strings, so callers must
 * keep them in step.
 */
package net.fennotra.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.fennotra.domains.DirInfo;

public class DirLocalizaitonUtil {

    /**
     * Set only by init. Until then it is null, so calling any other method first throws a
     * NullPointerException.
     */
    private static SQLiteDatabase downloadDb;

    /**
     * getDirInfo and selectDirInfoByKey read columns by position: 0 id, 1 title, 2 image_url, 3
     * teacher_name, 4 classification, 5 lessonId, 6 keyTask. Adding or reordering columns shifts
     * those indexes. chapter_num and occupation come last and are set only by update.
     */
    private static final String createSql = "CREATE TABLE IF NOT EXISTS download " +
            "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "title VARCHAR(50)," +
            "image_url VARCHAR(50)," +
            "teacher_name VARCHAR(50)," +
            "classification VARCHAR(20)," +
            "lessonId LONG," +
            "keyTask VARCHAR(200)," +
            "chapter_num INTEGER," +
            "occupation VARCHAR(50))";

    private static final String CreateKeyTasks = "CREATE TABLE IF NOT EXISTS keyTasks (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "keyTask VARCHAR(200))";

    private static final String updateSql = "UPDATE download "
            + "SET occupation = ? ," +
            "chapter_num = ? WHERE id = ? ";

    private static final String insertSql = "INSERT INTO download " +
            "(title," +
            "image_url," +
            "teacher_name," +
            "classification," +
            "lessonId," +
            "keyTask)" +
            " VALUES (?,?,?,?,?,?)";

    private static final String insertKeyTask = "INSERT INTO keyTasks (keyTask) VALUES (?)";

    /**
     * selectAudio and selectText differ only in this classification value, so rows with any other
     * classification are returned by neither.
     */
    private static final String selectAudioSql = "SELECT * FROM download WHERE classification = \"audio\"";

    private static final String selectTextSql = "SELECT * FROM download WHERE classification = \"text\"";

    /**
     * Removes every download row with the given keyTask, not just one, because keyTask has no
     * unique constraint.
     */
    private static final String deleteSql = "DELETE FROM download WHERE keyTask = ?";

    private static final String seleceKeyTasks = "SELECT * FROM keyTasks";

    /**
     * Deletes all keyTasks rows equal to the value; duplicates can exist because insertKeyTask
     * does not check for them.
     */
    private static final String removeKeyTask = "DELETE FROM keyTasks WHERE keyTask = ?";

    private static final String selectDirInfoByDownloadingKey =
            "SELECT * FROM download WHERE keyTask = ?";

    private static Context context;

    public static void init(Context context) {
        // openOrCreateDatabase reuses the existing file when present. CREATE TABLE IF NOT EXISTS
        // makes repeated init calls harmless, but an existing table keeps its old columns.
        downloadDb = context.openOrCreateDatabase("download", Context.MODE_PRIVATE, null);
        downloadDb.execSQL(createSql);
        downloadDb.execSQL(CreateKeyTasks);
    }

    /**
     * 保存一个下载课程的信息
     *
     * @param dirInfo 下载课程的信息
     */
    public static void insert(DirInfo dirInfo) {
        // Values bind in the order of insertSql's column list. id is assigned automatically, and
        // chapter_num and occupation stay NULL until update is called.
        downloadDb.execSQL(insertSql, new Object[]{dirInfo.getTitle(),
                dirInfo.getImageUrl(),
                dirInfo.getTeacherName(),
                dirInfo.getClassification(),
                dirInfo.getLessonId(),
                dirInfo.getKeyTasks()
        });
    }

    /**
     * 读取所有的音频信息
     *
     * @return 所有的音频信息
     */
    public static List<DirInfo> selectAudio() {
        Cursor cursor = downloadDb.rawQuery(selectAudioSql, null);
        return getDirInfo(cursor);
    }

    /**
     * 读取所有的文本信息
     *
     * @return 所有的文本dirInfo信息
     */
    public static List<DirInfo> selectText() {
        Cursor cursor = downloadDb.rawQuery(selectTextSql, null);
        return getDirInfo(cursor);
    }

    /**
     * The cursor starts before the first row, and each moveToNext yields one DirInfo. The id,
     * chapter_num and occupation columns are not copied. An empty result gives an empty list, and
     * the cursor is always closed before returning.
     */
    private static List<DirInfo> getDirInfo(Cursor cursor) {
        List<DirInfo> dirInfos = new ArrayList<>();
        while (cursor.moveToNext()) {
            DirInfo dirInfo = new DirInfo();
            dirInfo.setTitle(cursor.getString(1));
            dirInfo.setImageUrl(cursor.getString(2));
            dirInfo.setTeacherName(cursor.getString(3));
            dirInfo.setClassification(cursor.getString(4));
            dirInfo.setLessonId(cursor.getLong(5));
            dirInfo.setKeyTasks(cursor.getString(6));
            dirInfos.add(dirInfo);
        }
        cursor.close();
        return dirInfos;
    }

    /**
     * 更新一个下载课程的信息
     *
     * @param num        章节数量
     * @param occupation 占用信息
     * @param dirId      数据库中唯一的id
     */
    public static void update(Integer num, String occupation, Integer dirId) {
        // Arguments are reordered to match the placeholders: occupation, then num for SET, then
        // dirId for WHERE. An id that matches no row changes nothing and raises no error.
        downloadDb.execSQL(updateSql, new Object[]{occupation, num, dirId});
    }

    /**
     * 根据下载的key删除一个下载课程的信息
     *
     * @param keyTaks 下载的key
     */
    public static void delete(String keyTaks) {
        downloadDb.execSQL(deleteSql, new Object[]{keyTaks});
    }

    /**
     * 保存一个下载的关键属性
     *
     * @param keyTasks 下载的关键属性
     */
    public static void insertKeyTask(String keyTasks) {
        downloadDb.execSQL(insertKeyTask, new Object[]{keyTasks});
    }

    /**
     * 删除一个下载的关键属性
     *
     * @param keyTasks 下载的关键属性
     */
    public static void removeKeyTask(String keyTasks) {
        downloadDb.execSQL(removeKeyTask, new Object[]{keyTasks});
    }


    /**
     * 获取所有下载的key的键值
     *
     * @return 所有key的键值
     */
    public static List<String> getKeyTasks() {
        List<String> keyTaks = new ArrayList<>();
        Cursor cursor = downloadDb.rawQuery(seleceKeyTasks, null);
        while (cursor.moveToNext()) {
            // Column 1 is keyTask and column 0 is the autoincrement id. With no ORDER BY, the list
            // follows whatever order SQLite returns.
            keyTaks.add(cursor.getString(1));
        }
        cursor.close();
        return keyTaks;
    }

    public static DirInfo selectDirInfoByKey(String Key) {
        Cursor cursor = downloadDb.rawQuery(selectDirInfoByDownloadingKey, new String[]{Key});
        DirInfo dirInfo = null;
        // Only the first matching row is read, even if several rows share the key. The method
        // returns null when nothing matches.
        if (cursor.moveToNext()) {
            dirInfo = new DirInfo();
            dirInfo.setTitle(cursor.getString(1));
            dirInfo.setImageUrl(cursor.getString(2));
            dirInfo.setTeacherName(cursor.getString(3));
            dirInfo.setClassification(cursor.getString(4));
            dirInfo.setLessonId(cursor.getLong(5));
            dirInfo.setKeyTasks(cursor.getString(6));
        }
        cursor.close();
        return dirInfo;
    }
}
