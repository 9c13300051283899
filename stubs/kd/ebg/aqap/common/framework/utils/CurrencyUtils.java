/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: currency helpers. This
 * stand-in knows no bank's own currency table: the bank's code of an ISO currency is the ISO code.
 */
package kd.ebg.aqap.common.framework.utils;

import java.util.Currency;

public class CurrencyUtils {

    public static boolean isISOCurrency(String code) {
        try {
            return code != null && Currency.getInstance(code) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static String convert2Bank(String code) {
        return code;
    }
}
