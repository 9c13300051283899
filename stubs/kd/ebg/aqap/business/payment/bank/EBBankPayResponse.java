/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: the payments with the
 * states the bank's reply gave them.
 */
package kd.ebg.aqap.business.payment.bank;

import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class EBBankPayResponse {
    private List<PaymentInfo> paymentInfos;
}
