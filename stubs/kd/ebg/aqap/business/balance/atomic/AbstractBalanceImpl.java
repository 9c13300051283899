/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: the base of a bank's
 * balance service. The currency of a balance is the bank's, or the requested one when the bank
 * gives none.
 */
package kd.ebg.aqap.business.balance.atomic;

import java.time.LocalDate;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.utils.string.StringUtils;

public abstract class AbstractBalanceImpl {

    public abstract EBBankBalanceResponse doBiz(BankBalanceRequest request);

    public abstract String pack(BankBalanceRequest request);

    public abstract EBBankBalanceResponse parse(BankBalanceRequest request, String rspStr);

    public abstract String getDeveloper();

    public abstract String getBizCode();

    public abstract String getBizDesc();

    public abstract LocalDate limitDate();

    public abstract int queryDays();

    public abstract boolean async();

    protected void setBankCurrency(BalanceInfo balanceInfo, String requestCurrency, String bankCurrency) {
        balanceInfo.setCurrency(StringUtils.isEmpty(bankCurrency) ? requestCurrency : bankCurrency);
    }
}
