/*
 * Records one playback for statistics: the catalog and lesson ids and names, plus a formatted
 * time. The four-argument constructor fills the time from the current clock through
 * FormatUtil.formatTime. The no-argument constructor leaves every field null for the setters to
 * fill, for example when a record is rebuilt from the local cache.
 */
package net.fennotra.domains;

import net.fennotra.utils.FormatUtil;

/**
 * 一次播放的统计信息，在本地缓存，启动时上报。
 */
public class UmengData {
    private Long catalogId;
    private String catalogName;
    private Long lessonId;
    private String lessonName;
    /**
     * When the record was made, set by the four-argument constructor.
     */
    private String date;

    /**
     * Leaves every field, date included, null until the setters run.
     */
    public UmengData() {
    }

    public UmengData(Long catalogId, String catalogName, Long lessonId, String lessonName) {
        this.catalogId = catalogId;
        this.catalogName = catalogName;
        this.lessonId = lessonId;
        this.lessonName = lessonName;
        // Taken once here, so the date is when the object was built, not when it is reported.
        this.date = FormatUtil.formatTime(System.currentTimeMillis());
    }

    public Long getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(Long catalogId) {
        this.catalogId = catalogId;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public Long getLessonId() {
        return lessonId;
    }

    public void setLessonId(Long lessonId) {
        this.lessonId = lessonId;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
