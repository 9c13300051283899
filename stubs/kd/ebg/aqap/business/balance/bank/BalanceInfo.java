/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: one balance of an account
 * in one currency.
 */
package kd.ebg.aqap.business.balance.bank;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.ebg.egf.common.model.bank.BankAcnt;
import lombok.Data;

@Data
public class BalanceInfo {
    private BankAcnt bankAcnt;
    private String currency;
    private BigDecimal currentBalance;
    private BigDecimal availableBalance;
    private BigDecimal lastDayAvlBalance;
    private LocalDateTime balanceDateTime;
}
