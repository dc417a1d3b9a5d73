package net.fennotra.request;

import java.util.List;
import net.fennotra.domains.Lesson;

/**
 * 课程详情，服务器返回的信息
 */
public class LessonDetailRequest {
    /**
     * Whether the server handled the request. Wrapper Boolean: it stays null when the server
     * omits the field, so unboxing it directly can throw.
     */
    private Boolean success;
    /**
     * The lesson; the first element is used.
     */
    private List<Lesson> data;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    /**
     * Returns the list itself. The lesson is element 0, so a null or empty list means there is no
     * lesson to show.
     */
    public List<Lesson> getData() {
        return data;
    }

    public void setData(List<Lesson> data) {
        this.data = data;
    }
}
