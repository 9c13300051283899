/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: the service the host polls
 * a payment's status with, after the payment was sent.
 */
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;

public interface IQueryPay {

    EBBankPayResponse query(BankPayRequest request);
}
