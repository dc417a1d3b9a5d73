package net.fennotra.request;

import java.util.List;
import net.fennotra.domains.Text;

/**
 * 课程的文本资料列表，服务器返回的信息
 */
public class TextDownloadRequest {
    /**
     * Whether the server handled the request. Wrapper Boolean: it stays null when the server
     * omits the field, so unboxing it directly can throw.
     */
    private Boolean success;
    /**
     * Null until set, so callers must tell a missing list apart from an empty one before
     * iterating.
     */
    private List<Text> list;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public List<Text> getList() {
        return list;
    }

    public void setList(List<Text> list) {
        this.list = list;
    }
}
