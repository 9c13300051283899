/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: sets a bank reply's state,
 * reference, code and message on each payment.
 */
package kd.ebg.aqap.business.payment.utils;

import java.util.List;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

public class EBGBusinessUtils {

    public static void setPaymentState(List<PaymentInfo> paymentInfos, PaymentState state, String bankRefID, String code, String msg) {
        for (PaymentInfo paymentInfo : paymentInfos) {
            paymentInfo.setPaymentState(state);
            paymentInfo.setBankRefID(bankRefID);
            paymentInfo.setBankResponseCode(code);
            paymentInfo.setBankResponseMsg(msg);
        }
    }
}
