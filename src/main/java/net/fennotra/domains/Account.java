package net.fennotra.domains;

import java.math.BigDecimal;

/**
 * 账户信息，随 accountDetail.action 的回复返回。
 */
public class Account {
    /**
     * Account balance. BigDecimal, so the caller's doubleValue can carry binary rounding
     * digits.
     */
    private BigDecimal accountMoney;

    /**
     * May be null when the reply lacks the field. Compare amounts with compareTo, not equals.
     */
    public BigDecimal getAccountMoney() {
        return accountMoney;
    }

    public void setAccountMoney(BigDecimal accountMoney) {
        this.accountMoney = accountMoney;
    }
}
