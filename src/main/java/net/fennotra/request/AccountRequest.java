package net.fennotra.request;

import java.util.List;
import net.fennotra.domains.Account;

/**
 * 支付前查询账户余额时，服务器返回的信息
 */
public class AccountRequest {
    /**
     * Whether the server handled the request. Wrapper Boolean: it stays null when the server
     * omits the field, so unboxing it directly can throw.
     */
    private Boolean success;
    /**
     * The account; the first element is used.
     */
    private List<Account> data;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    /**
     * May be null or empty. Check both before reading the first element, or get(0) throws.
     */
    public List<Account> getData() {
        return data;
    }

    public void setData(List<Account> data) {
        this.data = data;
    }
}
