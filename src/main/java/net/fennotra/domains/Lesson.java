package net.fennotra.domains;

import java.math.BigDecimal;
import java.util.List;

/**
 * 课程。Plain data holder with boxed fields, so every getter may return null when a value was
 * never set.
 */
public class Lesson {
    /**
     * Boxed Long: compare ids with equals or longValue, not ==.
     */
    private Long id;
    private String name;
    /**
     * "base", "strength", "raise" or "rush".
     */
    private String lessonType;
    /**
     * BigDecimal, so compare it with compareTo; equals also weighs scale.
     */
    private BigDecimal price;
    /**
     * End of validity in seconds; callers multiply by 1000 for a date.
     */
    private Long deadTime;
    /**
     * Boxed Integer: unboxing a missing count throws NullPointerException.
     */
    private Integer studyNum;
    private String desc;
    private String xuanchuanImg;
    /**
     * Whether the user has joined the lesson. Boxed Boolean: unboxing throws
     * NullPointerException when the value was never set.
     */
    private Boolean canComment;
    private Teacher teacherDetail;
    /**
     * May be null when unset. LessonCatalog equality by id lets indexOf find an entry in this
     * list.
     */
    private List<LessonCatalog> lessonCatalogs;
    /**
     * Boxed Boolean like canComment: unboxing an unset value throws.
     */
    private Boolean expires;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLessonType() {
        return lessonType;
    }

    public void setLessonType(String lessonType) {
        this.lessonType = lessonType;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    /**
     * For example, 1500000000 seconds times 1000 gives 1500000000000 ms, beyond int range, so keep
     * the product a long.
     */
    public Long getDeadTime() {
        return deadTime;
    }

    public void setDeadTime(Long deadTime) {
        this.deadTime = deadTime;
    }

    public Integer getStudyNum() {
        return studyNum;
    }

    public void setStudyNum(Integer studyNum) {
        this.studyNum = studyNum;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getXuanchuanImg() {
        return xuanchuanImg;
    }

    public void setXuanchuanImg(String xuanchuanImg) {
        this.xuanchuanImg = xuanchuanImg;
    }

    public Boolean getCanComment() {
        return canComment;
    }

    public void setCanComment(Boolean canComment) {
        this.canComment = canComment;
    }

    public Teacher getTeacherDetail() {
        return teacherDetail;
    }

    public void setTeacherDetail(Teacher teacherDetail) {
        this.teacherDetail = teacherDetail;
    }

    public List<LessonCatalog> getLessonCatalogs() {
        return lessonCatalogs;
    }

    public void setLessonCatalogs(List<LessonCatalog> lessonCatalogs) {
        this.lessonCatalogs = lessonCatalogs;
    }

    public Boolean getExpires() {
        return expires;
    }

    public void setExpires(Boolean expires) {
        this.expires = expires;
    }
}
