/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: the host's receipt-number
 * rule. This stand-in's rule joins the account, the transaction date and the bank's serial number.
 */
package kd.ebg.aqap.common.framework.match;

import com.alibaba.fastjson.JSON;

public class MatchRule {
    private static final MatchRule INSTANCE = new MatchRule();

    public static MatchRule getInstance() {
        return INSTANCE;
    }

    public String getReceiptNo(String accNo, String transDate, String json) {
        return accNo + "_" + transDate + "_" + JSON.parseObject(json).getString("serialNo");
    }
}
