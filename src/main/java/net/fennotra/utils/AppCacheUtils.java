/*
 * Saves and loads Java-serialized objects as one file per key inside a given directory, so values
 * survive restarts. getInstance creates the directory and returns a new instance on each call, and
 * instances over the same directory read and write the same files.
 */
package net.fennotra.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 把对象序列化保存到指定目录下的文件缓存，每个key一个文件，重启后仍然有效
 */
public class AppCacheUtils {

    private File cacheDir;

    private AppCacheUtils(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * @param cacheDir 缓存目录，不存在时创建
     * @return 该目录的缓存
     */
    public static AppCacheUtils getInstance(File cacheDir) {
        cacheDir.mkdirs();
        return new AppCacheUtils(cacheDir);
    }

    /**
     * 保存对象，value为null时删除该key
     *
     * @param key   key
     * @param value 要保存的对象
     */
    public void put(String key, Serializable value) {
        // The key is used directly as the file name, so saving under the same key again replaces
        // the earlier object.
        File file = new File(cacheDir, key);
        if (value == null) {
            file.delete();
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取对象
     *
     * @param key key
     * @return 保存的对象，没有时为null
     */
    public Object getObject(String key) {
        File file = new File(cacheDir, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            // Errors are printed and swallowed, so a read that throws returns null just like a key
            // that was never saved.
            e.printStackTrace();
            return null;
        }
    }
}
