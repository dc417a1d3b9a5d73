/*
 * Describes one downloaded lesson as DirLocalizaitonUtil stores it in and reads it from the local
 * database: title, cover image, teacher, kind, lesson id and task key. Every field is a String or
 * a boxed Long, so any of them is null when it was never set.
 */
package net.fennotra.domains;

/**
 * 下载课程的信息，由 DirLocalizaitonUtil 存入和读出本地数据库。
 */
public class DirInfo {
    private String title;
    private String imageUrl;
    private String teacherName;
    /**
     * "audio" or "text"; rows with any other value are returned by neither select.
     */
    private String classification;
    /**
     * Boxed Long, so compare ids with equals rather than ==, which compares references.
     */
    private Long lessonId;
    private String keyTasks;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getClassification() {
        return classification;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    public Long getLessonId() {
        return lessonId;
    }

    public void setLessonId(Long lessonId) {
        this.lessonId = lessonId;
    }

    public String getKeyTasks() {
        return keyTasks;
    }

    public void setKeyTasks(String keyTasks) {
        this.keyTasks = keyTasks;
    }
}
