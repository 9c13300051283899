/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: the base of a bank's
 * transaction-detail service.
 */
package kd.ebg.aqap.business.detail.atomic;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;

public abstract class AbstractDetailImpl {

    public abstract EBBankDetailResponse detail(BankDetailRequest request);

    public abstract EBBankDetailResponse hisDetail(BankDetailRequest request);

    public abstract String pack(BankDetailRequest request);

    public abstract EBBankDetailResponse parse(BankDetailRequest request, String rspStr);

    public abstract String getDeveloper();

    public abstract String getBizCode();

    public abstract String getBizDesc();
}
