/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: the balances a query
 * gives.
 */
package kd.ebg.aqap.business.balance.bank;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class EBBankBalanceResponse {
    private List<BalanceInfo> balanceInfos;
}
