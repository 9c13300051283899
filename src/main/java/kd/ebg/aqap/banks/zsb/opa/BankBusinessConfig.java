/*
 * Business settings of a ZSB open-API bank login, read from its bank parameters.
 */
package kd.ebg.aqap.banks.zsb.opa;

import com.google.common.base.Splitter;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

public class BankBusinessConfig {

    /**
     * The bank's customer id for foreign-currency payments from the account, from the
     * customerIDForWBPay parameter's account=customer-id pairs; "" for an account not listed.
     */
    public static String getCustomerIDForWBPay(String accNo) {
        String pairs = RequestContextUtils.getBankParameterValue(ZsbOpaMetaDataImpl.customerIDForWBPay);
        if (StringUtils.isEmpty(pairs)) {
            return "";
        }
        return Splitter.on(',').omitEmptyStrings().trimResults().withKeyValueSeparator('=').split(pairs).getOrDefault(accNo, "");
    }
}
