package net.fennotra.domains;

/**
 * 推送消息的附加字段，由 JPushReceiver 从 JSON 转换而来。
 */
public class Notification {
    /**
     * 0 opens the lesson, any other value the teacher.
     */
    private Long type;
    /**
     * Read when type is 0. teacherId and teacherPortrait serve the other types.
     */
    private Long lessonId;
    private Long teacherId;
    /**
     * Image path relative to the server root.
     */
    private String teacherPortrait;

    /**
     * Boxed Long: a test against 0 unboxes it, and a null type then throws NullPointerException.
     */
    public Long getType() {
        return type;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public Long getLessonId() {
        return lessonId;
    }

    public void setLessonId(Long lessonId) {
        this.lessonId = lessonId;
    }

    public Long getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(Long teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherPortrait() {
        return teacherPortrait;
    }

    public void setTeacherPortrait(String teacherPortrait) {
        this.teacherPortrait = teacherPortrait;
    }
}
