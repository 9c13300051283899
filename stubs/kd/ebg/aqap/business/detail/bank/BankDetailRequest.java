/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: a transaction-detail query
 * of one account over a date range.
 */
package kd.ebg.aqap.business.detail.bank;

import java.time.LocalDate;

import kd.ebg.egf.common.model.bank.BankAcnt;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class BankDetailRequest {
    private BankAcnt acnt;
    private LocalDate startDate;
    private LocalDate endDate;
    private String bankCurrency;
}
