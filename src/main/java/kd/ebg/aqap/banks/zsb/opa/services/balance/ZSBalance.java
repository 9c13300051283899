/*
 * Holds one balance entry and parses the bank's balance body. Its bal, availableBal, yestodayBal
 * and currency fields each carry comma-separated values in matching positions. into walks those
 * positions in step and builds one entry per position, and intoBigDecimal turns each amount text
 * into a number or null.
 */
package kd.ebg.aqap.banks.zsb.opa.services.balance;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class ZSBalance {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ZSBalance.class);


    private BigDecimal bal;
    private BigDecimal availBalance;
    private BigDecimal yesterdayBalance;
    private String currency;

    public ZSBalance(BigDecimal bal, BigDecimal availBalance, BigDecimal yesterdayBalance, String currency) {
        this.bal = bal;
        this.availBalance = availBalance;
        this.yesterdayBalance = yesterdayBalance;
        this.currency = currency;
    }

    public BigDecimal getBal() {
        return bal;
    }

    public BigDecimal getAvailBalance() {
        return availBalance;
    }

    public BigDecimal getYesterdayBalance() {
        return yesterdayBalance;
    }

    public String getCurrency() {
        return currency;
    }

    public static List<ZSBalance> into(JSONObject json) {
        List<ZSBalance> zsBalances = Lists.newArrayListWithCapacity(1);
        String bal = json.getString("bal");

        String availableBal = json.getString("availableBal");

        String yestodayBal = json.getString("yestodayBal");

        String currency = json.getString("currency");
        // Position i is taken from each non-empty field, and the first field with no i-th value
        // throws IndexOutOfBoundsException, which ends the loop. For example, bal "100.00,200.00"
        // with currency "CNY,USD" gives (100.00, CNY) and (200.00, USD), then stops at i = 2. An
        // empty field leaves that value null, or the currency empty, in every entry; when all four
        // are empty there is no entry.
        if (StringUtils.isEmpty(bal) && StringUtils.isEmpty(availableBal) && StringUtils.isEmpty(yestodayBal) && StringUtils.isEmpty(currency)) {
            return zsBalances;
        }
        for(int i=0;i < 197;i++) {
            try {
                BigDecimal b = null;
                BigDecimal ab = null;
                BigDecimal yb = null;
                String c = "";
                if (StringUtils.isNotEmpty(bal)) {
                    b = intoBigDecimal(extract(bal, i));
                }
                if (StringUtils.isNotEmpty(availableBal)) {
                    ab = intoBigDecimal(extract(availableBal, i));
                }
                if (StringUtils.isNotEmpty(yestodayBal)) {
                    yb = intoBigDecimal(extract(yestodayBal, i));
                }
                if (StringUtils.isNotEmpty(currency)) {
                    c = extract(currency, i);
                }
                zsBalances.add(new ZSBalance(b, ab, yb, c));
            }catch (IndexOutOfBoundsException e) {
                break;
            }
        }
        return zsBalances;
    }

    /**
     * Re-splits the whole string on every call and indexes the result, so an index past the last
     * value throws, which into relies on.
     */
    private static String extract(String s,int index) {
        String[] split = StringUtils.split(s, ",");
        return split[index];
    }

    /**
     * Text that is not a valid number is logged and yields null instead of failing the whole
     * balance.
     */
    public static BigDecimal intoBigDecimal(String s) {
        try {
            return new BigDecimal(s);
        } catch (Exception e) {
            logger.info("非金额单位，返回{}", s);
            return null;
        }
    }
}
