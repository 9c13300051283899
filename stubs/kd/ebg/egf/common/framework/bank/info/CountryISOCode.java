/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: a country's English name
 * and three-letter ISO code.
 */
package kd.ebg.egf.common.framework.bank.info;

public class CountryISOCode {
    private final String simpleEn;
    private final String eChart3;

    public CountryISOCode(String simpleEn, String eChart3) {
        this.simpleEn = simpleEn;
        this.eChart3 = eChart3;
    }

    public String getSimpleEn() {
        return simpleEn;
    }

    public String geteChart3() {
        return eChart3;
    }
}
