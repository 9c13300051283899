/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: finds a country by its
 * English or Chinese name, or by its two- or three-letter ISO code, from java.util.Locale.
 */
package kd.ebg.aqap.common.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.ebg.egf.common.framework.bank.info.CountryISOCode;

public class ISOCountryUtils {
    private static final ISOCountryUtils INSTANCE = new ISOCountryUtils();

    private final Map<String, CountryISOCode> byName = new HashMap<>();
    private final Map<String, CountryISOCode> byCode = new HashMap<>();

    private ISOCountryUtils() {
        for (String code : Locale.getISOCountries()) {
            Locale locale = new Locale("", code);
            String english = locale.getDisplayCountry(Locale.ENGLISH);
            CountryISOCode country = new CountryISOCode(english, locale.getISO3Country());
            byName.put(english.toUpperCase(Locale.ENGLISH), country);
            byName.put(locale.getDisplayCountry(Locale.CHINA), country);
            byCode.put(code, country);
            byCode.put(locale.getISO3Country(), country);
        }
    }

    public static ISOCountryUtils getInstance() {
        return INSTANCE;
    }

    public CountryISOCode getCountryInfoByName(String name) {
        return name == null ? null : byName.get(name.trim().toUpperCase(Locale.ENGLISH));
    }

    public CountryISOCode getCountryInfo(String code) {
        return code == null ? null : byCode.get(code.trim().toUpperCase(Locale.ENGLISH));
    }
}
