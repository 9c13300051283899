/*
 * Queries an account's balance through the bank SDK and turns the reply into balance records.
 * doBiz initialises the SDK and sends the account number under the balance service name, adding a
 * request date only when the end date is in the past. It rejects any result code other than
 * 000000. ZSBalance then splits the reply body into one entry per position in its comma-separated
 * lists. Each entry becomes a BalanceInfo stamped with the current time, or with 23:59:59 of the
 * end date for past queries.
 */
package kd.ebg.aqap.banks.zsb.opa.services.balance;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.banks.zsb.opa.services.utils.SdkInit;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.util.ShowTipUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * <p>账户余额查询
 **/
public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance, IHisBalance {

    @Override
    public EBBankBalanceResponse doBiz(BankBalanceRequest request) {
        SdkInit.init();
        List<BalanceInfo> balanceInfos = Lists.newArrayListWithCapacity(1);
        Map<String, Object> body = new HashMap<>(1);
        body.put("accNo", request.getAcnt().getAccNo());
        // 查询当天余额时不送日期
        LocalDateTime balanceDateTime = LocalDateTime.now();

        // An end date before today makes this a historical query: the date goes out as yyyyMMdd
        // and the balance time is pinned to the last second of that day. An end date of today or
        // later sends no date and keeps the current time.
        if (request.getEndDate().isBefore(LocalDate.now())) {
            body.put("reqDate", request.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE));
            balanceDateTime = request.getEndDate().atTime(23,59,59);
        }

        String rspStr = SdkInit.send("yqwfw_qryAccBalance",  Sequence.genSequence(), body);
        JSONObject root = JSON.parseObject(rspStr);
        String statusCode = root.getString("resultcode");
        String statusDesc = root.getString("resultdesc");
        // Any result code other than 000000, compared case-insensitively, stops the query with an
        // error built from the bank's code and description.
        if(!"000000".equalsIgnoreCase(statusCode)) {
            throw EBExceiptionUtil.serviceException(
                    ShowTipUtil.getResponseErrorTips(statusCode,statusDesc));
        }
        JSONObject jsonBody = root.getJSONObject("body");
        // One BalanceInfo is built per parsed entry, so a reply listing several currencies yields
        // several records for the same account.
        List<ZSBalance> zsBalances = ZSBalance.into(jsonBody);
        for(ZSBalance zsBalance : zsBalances) {
            BalanceInfo balanceInfo = new BalanceInfo();
            balanceInfo.setBankAcnt(request.getAcnt());
            balanceInfo.setCurrentBalance(zsBalance.getBal());
            balanceInfo.setAvailableBalance(zsBalance.getAvailBalance());
            balanceInfo.setLastDayAvlBalance(zsBalance.getYesterdayBalance());

            //时间
            balanceInfo.setBalanceDateTime(LocalDateTime.now());

            //处理币种
            setBankCurrency(balanceInfo,request.getBankCurrency(),zsBalance.getCurrency());

            // For historical queries this replaces the current time set above with the end-of-day
            // time computed before the call.
            if (request.getEndDate().isBefore(LocalDate.now())) {
                balanceInfo.setBalanceDateTime(balanceDateTime);
            }

            balanceInfos.add(balanceInfo);
        }
        return new EBBankBalanceResponse(balanceInfos);
    }

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        return null;
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String rspStr) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public LocalDate limitDate() {
        return null;
    }

    @Override
    public int queryDays() {
        return 1;
    }

    @Override
    public boolean async() {
        return false;
    }
}
