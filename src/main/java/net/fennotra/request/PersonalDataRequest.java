package net.fennotra.request;

import java.util.List;
import net.fennotra.domains.User;

/**
 * 个人资料，服务器返回的信息
 */
public class PersonalDataRequest {
    /**
     * The user; the first element is used.
     */
    private List<User> data;

    /**
     * No success flag here. A null or empty list means there is no user.
     */
    public List<User> getData() {
        return data;
    }

    public void setData(List<User> data) {
        this.data = data;
    }
}
