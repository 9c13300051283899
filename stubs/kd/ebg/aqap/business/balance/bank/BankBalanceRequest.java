/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: a balance query of one
 * account as at an end date.
 */
package kd.ebg.aqap.business.balance.bank;

import java.time.LocalDate;

import kd.ebg.egf.common.model.bank.BankAcnt;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class BankBalanceRequest {
    private BankAcnt acnt;
    private LocalDate endDate;
    private String bankCurrency;
}
