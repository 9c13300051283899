/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: payments from one account.
 */
package kd.ebg.aqap.business.payment.bank;

import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.model.bank.BankAcnt;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class BankPayRequest {
    private BankAcnt acnt;
    private List<PaymentInfo> paymentInfos;
}
