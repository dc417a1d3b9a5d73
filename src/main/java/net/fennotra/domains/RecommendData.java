/*
 * Plain holder for one recommended item: a lesson id, a picture path and a nested Lesson.
 */
package net.fennotra.domains;

/**
 * 推荐中的一项。
 */
public class RecommendData {
    private Long lessonId;
    /**
     * Image path relative to the server root.
     */
    private String recommendPic;
    /**
     * Separate from lessonId; this class does not keep the two consistent with each other.
     */
    private Lesson lesson;

    public Long getLessonId() {
        return lessonId;
    }

    public void setLessonId(Long lessonId) {
        this.lessonId = lessonId;
    }

    public String getRecommendPic() {
        return recommendPic;
    }

    public void setRecommendPic(String recommendPic) {
        this.recommendPic = recommendPic;
    }

    public Lesson getLesson() {
        return lesson;
    }

    public void setLesson(Lesson lesson) {
        this.lesson = lesson;
    }
}
