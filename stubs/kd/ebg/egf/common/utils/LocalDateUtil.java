/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: the host's date helpers.
 */
package kd.ebg.egf.common.utils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class LocalDateUtil {

    public static String formatDate(LocalDate date) {
        return date.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }
}
