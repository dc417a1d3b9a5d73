package net.fennotra.request;

import java.util.List;
import net.fennotra.domains.Recommend;

/**
 * 首页推荐，服务器返回的信息
 */
public class IndexRecommendRequest {
    /**
     * Whether the server handled the request. Wrapper Boolean: it stays null when the server
     * omits the field, so unboxing it directly can throw.
     */
    private Boolean success;
    /**
     * Null until set, so callers must tell a missing list apart from an empty one before
     * iterating.
     */
    private List<Recommend> list;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public List<Recommend> getList() {
        return list;
    }

    public void setList(List<Recommend> list) {
        this.list = list;
    }
}
