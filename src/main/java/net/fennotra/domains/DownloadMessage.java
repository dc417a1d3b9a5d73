package net.fennotra.domains;

import java.io.Serializable;

/**
 * 一个下载任务的信息，以下载的 key 为键存入缓存文件。
 * Serializable, because the cache stores it as a serialized object; equals is left as identity,
 * so indexOf finds only the same instance.
 */
public class DownloadMessage implements Serializable {
    /**
     * Fixed so objects serialized into the cache earlier still read back. Changing it makes old
     * cache entries fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String teacherName;
    /**
     * Lesson name; also names the folder the files of the lesson are saved in.
     */
    private String title;
    /**
     * File name of the download, with its extension.
     */
    private String catalogName;
    /**
     * Absolute path of the saved file. TextDownloadedAdapter opens it and shows a toast when it no
     * longer exists.
     */
    private String localPath;
    /**
     * Key of the download task, also the key of this entry in the cache.
     */
    private String keyTasks;
    /**
     * "audio" or "text".
     */
    private String classification;
    /**
     * Absolute URL, stored as such.
     */
    private String imageUrl;
    /**
     * Boxed Long: compare with equals, since == on two Longs compares references outside the small
     * cached range.
     */
    private Long lessonId;
    /**
     * Catalog id for audio, file id for text.
     */
    private Long catalogId;

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getKeyTasks() {
        return keyTasks;
    }

    public void setKeyTasks(String keyTasks) {
        this.keyTasks = keyTasks;
    }

    public String getClassification() {
        return classification;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Long getLessonId() {
        return lessonId;
    }

    public void setLessonId(Long lessonId) {
        this.lessonId = lessonId;
    }

    public Long getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(Long catalogId) {
        this.catalogId = catalogId;
    }
}
