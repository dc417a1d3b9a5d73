package net.fennotra.request;

import java.util.List;
import net.fennotra.domains.Lesson;

/**
 * 已购买的课程，服务器返回的信息
 */
public class PayedCourseRequest {
    /**
     * Whether the server handled the request. Wrapper Boolean: it stays null when the server
     * omits the field, so unboxing it directly can throw.
     */
    private Boolean success;
    /**
     * Null until set, so callers must tell a missing list apart from an empty one before
     * iterating.
     */
    private List<Lesson> list;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public List<Lesson> getList() {
        return list;
    }

    public void setList(List<Lesson> list) {
        this.list = list;
    }
}
