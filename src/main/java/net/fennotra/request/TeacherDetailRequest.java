package net.fennotra.request;

import java.util.List;
import net.fennotra.domains.Teacher;

/**
 * 老师详情，服务器返回的信息
 */
public class TeacherDetailRequest {
    /**
     * The teacher; the first element is used.
     */
    private List<Teacher> data;

    /**
     * Returns the list itself. A null or empty list means there is no teacher.
     */
    public List<Teacher> getData() {
        return data;
    }

    public void setData(List<Teacher> data) {
        this.data = data;
    }
}
