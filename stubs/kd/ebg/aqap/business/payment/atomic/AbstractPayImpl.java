/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: the base of a bank's
 * payment service.
 */
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

public abstract class AbstractPayImpl {

    public abstract int getBatchSize();

    public abstract Class<? extends IQueryPay> defaultQueryClass();

    public abstract EBBankPayResponse pay(BankPayRequest request);

    public abstract String pack(BankPayRequest request);

    public abstract EBBankPayResponse parse(BankPayRequest request, String rspStr);

    public abstract String getDeveloper();

    public abstract String getBizCode();

    public abstract String getBizDesc();

    public abstract boolean match(PaymentInfo paymentInfo);
}
