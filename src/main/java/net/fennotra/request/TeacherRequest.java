package net.fennotra.request;

import java.util.List;
import net.fennotra.domains.Teacher;

/**
 * 老师列表，服务器返回的信息
 */
public class TeacherRequest {
    /**
     * Whether the server handled the request. Wrapper Boolean: it stays null when the server
     * omits the field, so unboxing it directly can throw.
     */
    private Boolean success;
    /**
     * Null until set. On failure, read data for the message instead.
     */
    private List<Teacher> list;
    /**
     * Message shown when the request failed.
     */
    private String data;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public List<Teacher> getList() {
        return list;
    }

    public void setList(List<Teacher> list) {
        this.list = list;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
